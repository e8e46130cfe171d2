/*
 * Sends a lock-down request for a user code as an asynchronous HTTP POST with a JSON body, and
 * hands the raw response text to a callback. Calls go through the static request method to a
 * swappable RequestHandler. The default handler builds a Client task that captures connectivity,
 * URL, timeout and auth token when it is created, posts in doInBackground and reports from
 * onPostExecute. A null result means the device was offline, no URL could be built, or the call
 * failed.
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

public class LockDownDeviceRequest {

	public static interface ResponseHandler {
		/**
		 * result is null when the call was skipped or failed; deviceMobileId receives the same
		 * string that was sent as the request body.
		 */
		public void onLockDownDeviceResponse(String result, boolean isOnline,String userCode, String deviceMobileId);
	}

	public static interface RequestHandler {
		public void onLockDownDeviceRequest(Context context, String userCode,String deviceMobileId, ResponseHandler runner);
	}

	/**
	 * A new Client is made for each call, and AsyncTask requires execute on the main thread, so
	 * request must be called from there while this handler is active.
	 */
	private static final RequestHandler defaultRequestHandler = new RequestHandler() {
		@Override
		public void onLockDownDeviceRequest(Context context,String userCode, String json, ResponseHandler runner) {
			new Client(context,userCode, json, runner).execute();
		}
	};
	private static RequestHandler currentRequestHandler = defaultRequestHandler;

	private static final String TAG = "LockDownDeviceRequest";

	@XStreamAlias("result")
	private String mResult;

	private LockDownDeviceRequest() {
		// do nothing
	}

	public String getResult() {
		return mResult;
	}

	public boolean isPopulated() {
		return mResult != null && mResult.length() > 0;
	}

	public synchronized static void request(Context context, String userCode,String json, ResponseHandler runner) {
		currentRequestHandler.onLockDownDeviceRequest(context,userCode, json, runner);
	}

	public synchronized static void setRequestHandler(RequestHandler handler) {
		// Null restores the default network handler, so the field is never null.
		currentRequestHandler = handler == null ? defaultRequestHandler : handler;
	}

	@SuppressWarnings("deprecation")
	private static class Client extends AsyncTask<Void, Void, String> {

		private String mUserCode;
		private boolean mIsOnline;
		private String mUrl;
		private String mjson;
		private ResponseHandler mRunner;

		private int mTimeout;
		private String mBasicAuthKey;

		/**
		 * Throws IllegalArgumentException for a null context or for a null or empty userCode.
		 */
		public Client(Context context, String userCode,String json, ResponseHandler runner) {

			if (null == context) {
				throw new IllegalArgumentException("context cannot be null");
			} else if (null == userCode || 0 == userCode.length()) {
				throw new IllegalArgumentException("accessCode cannot be empty");
			}

			mIsOnline = AbriizUrl.isOnline(context);

			try {
				// If encoding fails, mUrl stays null and doInBackground skips the network call.
				mUrl = AbriizUrl.getLockDownUrl(context, userCode);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, null, e);
			}

			mUserCode = userCode;
			mjson = json;

			mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
			mBasicAuthKey=CurrentEnv.getAuthToken(context);
			mRunner = runner;
		}

		@Override
		protected String doInBackground(Void... v) {
			String response = null;

			if (!mIsOnline) {
				Log.i(TAG, "Skipped auth check, not online");
			} else if (null == mUrl) {
				Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
			} else {
				AndroidHttpClient client = AndroidHttpClient.newInstance(null);
				HttpPost request;

				try {
					// One resource timeout bounds both the connection attempt and each socket
					// read.
					HttpConnectionParams.setConnectionTimeout(client.getParams(), mTimeout);
					HttpConnectionParams.setSoTimeout(client.getParams(), mTimeout);

					request = new HttpPost(mUrl);
					request.setHeader("Authorization",mBasicAuthKey);
					request.setHeader("Content-Type","application/json");
					request.setEntity(new StringEntity(mjson, "UTF-8"));
					// BasicResponseHandler throws for status codes of 300 and above, and the catch
					// turns that into a null response.
					response = client.execute(request, new BasicResponseHandler());
				}
				catch (Exception e) {
					Log.e(TAG, "Auth Check Error", e);
				}
				finally {
					client.close();
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != mRunner) {
				// Runs on the main thread; with a null mRunner the result is dropped.
				mRunner.onLockDownDeviceResponse(result, mIsOnline,mUserCode,mjson);
			}
		}
	}
}
