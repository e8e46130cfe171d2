/*
 * Posts a JSON body to an invitations endpoint built for one patient mobile id, with the stored
 * auth token, and hands the response string to a callback on the main thread. request() goes
 * through a replaceable RequestHandler whose default starts a Client AsyncTask. The task fixes its
 * URL, online flag, timeout and token from the Context at construction. It returns null when
 * offline, when the URL cannot be built or when the POST fails. The condition and result fields
 * and their getters are a separate data holder.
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

public class SaveShareInfoRequest {

    private static final String TAG = "SaveShareInfoRequest";
	/**
	 * Set nowhere in this class; XStream uses the alias condition for it.
	 */
	@XStreamAlias("condition")
	private String mCondition;

	@XStreamAlias("result")
	private String mResult;

	private SaveShareInfoRequest() {
	}

	public String getResult() {
		return mResult;
	}

	public String getCondition() {
		return mCondition;
	}

	/**
	 * False for a null or empty result; "" is treated as missing.
	 */
	public boolean isPopulated() {
		return (mResult != null && mResult.length() > 0);
	}

	/**
	 * Called with null when no body was obtained; isOnline shows whether the request was skipped
	 * for being offline.
	 */
	public static interface ResponseHandler {
		void onSaveShareInfoResponse(String jsonStr, boolean isOnline);
	}

	public static interface RequestHandler {
		void onSaveShareInfoRequest(Context context, String triggersData,
				String patientMobileId, ResponseHandler runner);
	}

	/**
	 * Single-use task that takes all Context-derived values in its constructor, before any
	 * background work.
	 */
	private static class Client extends AsyncTask<Void, Void, String> {

		private String triggersDataString;

		private ResponseHandler mRunner;
		private boolean mIsOnline;
		private String mUrl;
		private int mTimeout;
		private String mBasicAuthKey;

		public Client(Context context, String triggersDataString,
				String patientMobileId, ResponseHandler runner) {
			if (context == null) {
				throw new IllegalArgumentException("context cannot be null");
			}

			mIsOnline = AbriizUrl.isOnline(context);

			try {

				// The patient id goes to the URL builder, so each Client targets one patient's
				// invitations endpoint; if the builder throws, mUrl stays null.
				mUrl = AbriizUrl.getCreateInvitationsPathUrl(context,
						patientMobileId);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, null, e);
			}
			Log.e("SaveShareInfoRequest mUrl=====", "" + mUrl);
			mTimeout = context.getResources().getInteger(
					R.integer.http_client_timeout);
			mBasicAuthKey = CurrentEnv.getAuthToken(context);

			mRunner = runner;
			this.triggersDataString = triggersDataString;
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;

			// Both skip branches return null without opening a connection.
			if (!mIsOnline) {
				Log.i(TAG, "Skipped auth check, not online");

			} else if (mUrl == null) {
				Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);

			} else {
				AndroidHttpClient http = AndroidHttpClient.newInstance(null);

				try {

					// Connect and read limits share one resource value, in milliseconds.
					HttpConnectionParams.setConnectionTimeout(http.getParams(),
							mTimeout);
					HttpConnectionParams.setSoTimeout(http.getParams(), mTimeout);

					HttpPost httpPost = new HttpPost(mUrl);
					httpPost.setHeader("Authorization", mBasicAuthKey);
					httpPost.setHeader("Content-Type", "application/json");
					StringEntity stringEntity = new StringEntity(
							triggersDataString, "UTF-8");
					httpPost.setEntity(stringEntity);

					// A status of 300 or above throws inside BasicResponseHandler and ends in the
					// catch with a null response.
					response = http.execute(httpPost,
							new BasicResponseHandler());

				} catch (Exception e) {
					Log.e(TAG, "Auth Check Error", e);

				} finally {
					// Closes the client on every path out of the try.
					http.close();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mRunner != null) {
				// Main-thread delivery; without a runner the result is dropped.
				mRunner.onSaveShareInfoResponse(result, mIsOnline);
			}
		}
	};

	/** Default handler: sends the request with an HTTP client task. */
	private static final RequestHandler defaultRequestHandler = new RequestHandler() {
		@Override
		public void onSaveShareInfoRequest(Context context,
				String triggersDataString, String patientMobileId,
				ResponseHandler runner) {
			new Client(context, triggersDataString, patientMobileId, runner)
					.execute();
		}
	};

	private static RequestHandler currentRequestHandler = defaultRequestHandler;

	/** One at a time please. */
	public static synchronized void request(Context context,
			String triggersDataString, String patientMobileId,
			ResponseHandler runner) {
		// Synchronized only for the dispatch; the default handler returns once its task is queued.
		currentRequestHandler.onSaveShareInfoRequest(context,
				triggersDataString, patientMobileId, runner);
	}

	public static synchronized void setRequestHandler(
			RequestHandler requestHandler) {
		// Null falls back to the default, so a handler is always present.
		currentRequestHandler = (requestHandler != null) ? requestHandler
				: defaultRequestHandler;
	}

}
