/*
 * Posts a JSON string to a single-measurement add endpoint asynchronously and hands the raw
 * response to a callback. The same json value is used twice: to build the URL and as the request
 * body. request dispatches through a replaceable RequestHandler whose default starts a Client
 * task. The task captures connectivity, URL, timeout and auth token when it is constructed, posts
 * in doInBackground and reports from onPostExecute, passing null on any skip or failure.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;

public class MeasurementAddSingleRequest {

	public static interface ResponseHandler {
		/**
		 * The callback gets only the response and the online flag sampled at construction; a null
		 * result with isOnline false means the call was skipped for lack of connectivity.
		 */
		public void onMeasurementAddListResponse(String result, boolean isOnline);
	}

	public static interface RequestHandler {
		public void onMeasurementAddListRequest(Context context, String json, ResponseHandler runner);
	}

	private static final RequestHandler defaultRequestHandler = new RequestHandler() {
		@Override 
		public void onMeasurementAddListRequest(Context context, String json, ResponseHandler runner) {
			if(runner ==null){
				Log.e("patientMobileId: ", "null");
			}
			new Client(context, json, runner).execute();
		}
	};
	private static RequestHandler currentRequestHandler = defaultRequestHandler;

	private static final String TAG = "MeasurementAddSingleRequest";

	private MeasurementAddSingleRequest() {
		// do nothing
	}

	/**
	 * Synchronized with setRequestHandler, so a handler swap and a dispatch cannot interleave.
	 */
	public synchronized static void request(Context context, String json, ResponseHandler runner) {
		currentRequestHandler.onMeasurementAddListRequest(context, json, runner);
	}

	public synchronized static void setRequestHandler(RequestHandler handler) {
		currentRequestHandler = handler == null ? defaultRequestHandler : handler;
	}

	@SuppressWarnings("deprecation")
	private static class Client extends AsyncTask<Void, Void, String> {

		private boolean mIsOnline;
		private String mUrl;
		private ResponseHandler mRunner;

		private String mErrorMessage;
		private int mTimeout;
		private String mBasicAuthKey;
		private String json;

		public Client(Context context, String json, ResponseHandler runner) {

			if (null == context) {
				throw new IllegalArgumentException("context cannot be null");
			} 

			mIsOnline = AbriizUrl.isOnline(context);
			if(runner ==null){
				Log.e("Client: ", "null");
			}
			try {
				// The URL is derived from json; if encoding fails, mUrl stays null and no request
				// is sent.
				mUrl = AbriizUrl.getMeasurementAddSingleUrl(context, json);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, null, e);
			}
			
			mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
			mBasicAuthKey=CurrentEnv.getAuthToken(context);
			mRunner = runner;
			// Kept for the POST body; the field has the same name as the constructor parameter, so
			// this is needed.
			this.json = json;
		}

		@Override
		protected String doInBackground(Void... v) {
			String response = null;

			if (!mIsOnline) {
				Log.e(TAG, "Skipped auth check, not online");
			} else if (null == mUrl) {
				Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
				mErrorMessage = "Skipped auth check, url not valid.";
			} else {
				AndroidHttpClient client = AndroidHttpClient.newInstance(null);
				HttpPost request;

				try {
					HttpConnectionParams.setConnectionTimeout(client.getParams(), mTimeout);
					HttpConnectionParams.setSoTimeout(client.getParams(), mTimeout);

					request = new HttpPost(mUrl);
					Log.e("MeasurementSingleRequestUrl", mUrl.toString());
					request.setHeader("Authorization",mBasicAuthKey);
					request.setHeader("Content-Type","application/json");
					// The body is encoded as UTF-8.
					request.setEntity(new StringEntity(this.json, "UTF-8"));
					// Any status of 300 or more makes BasicResponseHandler throw; the exception is
					// caught and response stays null.
					response = client.execute(request, new BasicResponseHandler());
				}
				catch (Exception e) {
					Log.e(TAG, "Auth Check Error", e);
					mErrorMessage = e.getMessage();
				}
				finally {
					// Closed in finally, so the client is released on both success and failure.
					client.close();
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Called on the main thread after doInBackground, and skipped when no runner was
			// given.
			if (null != mRunner) {
				mRunner.onMeasurementAddListResponse(result, mIsOnline);
			}
		}
	}
}
