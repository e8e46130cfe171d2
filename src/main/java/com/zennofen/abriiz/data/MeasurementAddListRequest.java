/*
 * Fetches the list of measurements available to add through an asynchronous authenticated HTTP GET
 * and returns the raw response text to a callback. The static request method forwards to a
 * replaceable RequestHandler. The default handler starts a Client task that reads connectivity,
 * URL, timeout and auth token on the calling thread, runs the GET in the background and reports
 * from onPostExecute. A null result covers being offline, an unresolved URL and any exception.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;

public class MeasurementAddListRequest {

	public static interface ResponseHandler {
		public void onMeasurementAddListResponse(String result, boolean isOnline);
	}

	public static interface RequestHandler {
		public void onMeasurementAddListRequest(Context context, ResponseHandler runner);
	}

	private static final RequestHandler defaultRequestHandler = new RequestHandler() {
		@Override 
		public void onMeasurementAddListRequest(Context context, ResponseHandler runner) {
			// A null runner is only logged; the request still runs and onPostExecute discards its
			// result.
			if(runner ==null){
				Log.e("patientMobileId: ", "null");
			}
			new Client(context, runner).execute();
		}
	};
	private static RequestHandler currentRequestHandler = defaultRequestHandler;

	private static final String TAG = "MeasurementAddListRequest";

	private MeasurementAddListRequest() {
		// do nothing
	}

	public synchronized static void request(Context context, ResponseHandler runner) {
		currentRequestHandler.onMeasurementAddListRequest(context, runner);
	}

	/**
	 * Null resets to the default handler, keeping currentRequestHandler non-null for request.
	 */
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

		/**
		 * Only the context is validated; a null context throws IllegalArgumentException.
		 */
		public Client(Context context, ResponseHandler runner) {

			if (null == context) {
				throw new IllegalArgumentException("context cannot be null");
			} 

			mIsOnline = AbriizUrl.isOnline(context);
			if(runner ==null){
				Log.e("Client: ", "null");
			}
			try {
				// An encoding failure leaves mUrl null, which makes doInBackground skip the
				// network call.
				mUrl = AbriizUrl.getMeasurementAddListUrl(context);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, null, e);
			}
			
			mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
			mBasicAuthKey=CurrentEnv.getAuthToken(context);
			mRunner = runner;
		}

		@Override
		protected String doInBackground(Void... v) {
			String response = null;

			// Connectivity was sampled when the task was built, not when it runs.
			if (!mIsOnline) {
				Log.e(TAG, "Skipped auth check, not online");
			} else if (null == mUrl) {
				Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
				mErrorMessage = "Skipped auth check, url not valid.";
			} else {
				AndroidHttpClient client = AndroidHttpClient.newInstance(null);
				HttpGet request;

				try {
					HttpConnectionParams.setConnectionTimeout(client.getParams(), mTimeout);
					HttpConnectionParams.setSoTimeout(client.getParams(), mTimeout);

					request = new HttpGet(mUrl);
					Log.e("MeasurementAddListRequestUrl", mUrl.toString());
					request.setHeader("Authorization",mBasicAuthKey);
					request.setHeader("Content-Type","application/xml");
					// Status codes of 300 and above make BasicResponseHandler throw, so they end
					// in the catch with response null.
					response = client.execute(request, new BasicResponseHandler());
				}
				catch (Exception e) {
					Log.e(TAG, "Auth Check Error", e);
					mErrorMessage = e.getMessage();
				}
				finally {
					// Runs whether or not execute succeeded, which releases the client.
					client.close();
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != mRunner) {
				mRunner.onMeasurementAddListResponse(result, mIsOnline);
			}
		}
	}
}
