/*
 * Posts a JSON body to the save-trigger endpoint with the stored auth token and passes the
 * response string to a callback on the main thread. Calls flow from request() through a
 * replaceable RequestHandler into a Client AsyncTask, which reads its online state, URL, timeout
 * and token in its constructor. Offline, URL failure and request errors each yield null. The
 * condition and result fields with their getters are an independent data holder.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;

public class SaveTriggerRequest {
	private static final String TAG = "ReorderTriggerRequest";
	/**
	 * Not assigned here; the alias condition applies when XStream handles the object.
	 */
	@XStreamAlias("condition")
	private String mCondition;

	@XStreamAlias("result")
	private String mResult;

	private SaveTriggerRequest() {
	}

	public String getResult() {
		return mResult;
	}

	public String getCondition() {
		return mCondition;
	}

	/**
	 * Only a non-null, non-empty result counts; "" returns false.
	 */
	public boolean isPopulated() {
		return (mResult != null && mResult.length() > 0);
	}

	/**
	 * Receives null whenever no body was read; isOnline is the flag captured when the task was
	 * built.
	 */
	public static interface ResponseHandler {
		void onSaveTriggerResponse(String jsonStr, boolean isOnline);
	}

	public static interface RequestHandler {
		void onSaveTriggerRequest(Context context, String triggersData,
				ResponseHandler runner);
	}

	/**
	 * One-shot task; everything that needs a Context is read in the constructor on the calling
	 * thread.
	 */
	private static class Client extends AsyncTask<Void, Void, String> {

		private String triggersDataString;

		private ResponseHandler mRunner;
		private boolean mIsOnline;
		private String mUrl;
		private int mTimeout;
		private String mBasicAuthKey;

		public Client(Context context, String triggersDataString,
				ResponseHandler runner) {
			if (context == null) {
				throw new IllegalArgumentException("context cannot be null");
			}

			mIsOnline = AbriizUrl.isOnline(context);

			try {

				mUrl = AbriizUrl.getSaveTriggerUrl(context);
				Log.e("mUrl==========", "" + mUrl);
			} catch (UnsupportedEncodingException e) {
				// A failed URL build leaves mUrl null, so no request is sent and the callback gets
				// null.
				Log.e(TAG, null, e);
			}
			mTimeout = context.getResources().getInteger(
					R.integer.http_client_timeout);
			mBasicAuthKey = CurrentEnv.getAuthToken(context);

			mRunner = runner;
			this.triggersDataString = triggersDataString;
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;

			// Either skip leaves response null.
			if (!mIsOnline) {
				Log.i(TAG, "Skipped auth check, not online");

			} else if (mUrl == null) {
				Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);

			} else {
				AndroidHttpClient http = AndroidHttpClient.newInstance(null);

				try {

					// One value bounds both connecting and reading, in milliseconds.
					HttpConnectionParams.setConnectionTimeout(http.getParams(),
							mTimeout);
					HttpConnectionParams.setSoTimeout(http.getParams(), mTimeout);

					HttpPost httpPost = new HttpPost(mUrl);
					httpPost.setHeader("Authorization", mBasicAuthKey);
					httpPost.setHeader("Content-Type", "application/json");
					// Encoded as UTF-8; the Content-Type header names no charset.
					StringEntity stringEntity = new StringEntity(
							triggersDataString, "UTF-8");
					httpPost.setEntity(stringEntity);

					// Statuses of 300 and above throw from BasicResponseHandler, so the response
					// stays null via the catch.
					response = http.execute(httpPost,
							new BasicResponseHandler());

				} catch (Exception e) {
					Log.e(TAG, "Auth Check Error", e);

				} finally {
					// Releases the client on success and on failure alike.
					http.close();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mRunner != null) {
				// Delivered on the main thread; no runner means the result is ignored.
				mRunner.onSaveTriggerResponse(result, mIsOnline);
			}
		}
	};

	/** Default handler: sends the request with an HTTP client task. */
	private static final RequestHandler defaultRequestHandler = new RequestHandler() {
		@Override
		public void onSaveTriggerRequest(Context context,
				String triggersDataString, ResponseHandler runner) {
			new Client(context, triggersDataString, runner).execute();
		}
	};

	private static RequestHandler currentRequestHandler = defaultRequestHandler;

	/** One at a time please. */
	public static synchronized void request(Context context,
			String triggersDataString, ResponseHandler runner) {
		// The lock covers only handing the call to the handler, not the network round trip.
		currentRequestHandler.onSaveTriggerRequest(context,
				triggersDataString, runner);
	}

	public static synchronized void setRequestHandler(
			RequestHandler requestHandler) {
		// Passing null restores the default handler.
		currentRequestHandler = (requestHandler != null) ? requestHandler
				: defaultRequestHandler;
	}

}
