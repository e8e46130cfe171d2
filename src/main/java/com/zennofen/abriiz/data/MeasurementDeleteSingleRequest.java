/*
 * Requests deletion of a single measurement through an asynchronous authenticated HTTP POST and
 * passes the raw response to a callback. The json argument only feeds URL construction; the POST
 * itself carries no body. request dispatches through a replaceable RequestHandler whose default
 * starts a Client task. The task resolves connectivity, URL, timeout and auth token when it is
 * built, sends the POST in doInBackground and reports from onPostExecute.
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
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;

public class MeasurementDeleteSingleRequest {

	public static interface ResponseHandler {
		public void onMeasurementDeleteListResponse(String result, boolean isOnline);
	}

	public static interface RequestHandler {
		public void onMeasurementDeleteListRequest(Context context, String json, ResponseHandler runner);
	}

	private static final RequestHandler defaultRequestHandler = new RequestHandler() {
		@Override 
		public void onMeasurementDeleteListRequest(Context context, String json, ResponseHandler runner) {
			// A null runner is logged but not rejected; the delete still goes out and its result
			// is dropped.
			if(runner ==null){
				Log.e("patientMobileId: ", "null");
			}
			new Client(context, json, runner).execute();
		}
	};
	private static RequestHandler currentRequestHandler = defaultRequestHandler;

	private static final String TAG = "MeasurementDeleteSingleRequest";

	private MeasurementDeleteSingleRequest() {
		// do nothing
	}

	public synchronized static void request(Context context, String json, ResponseHandler runner) {
		currentRequestHandler.onMeasurementDeleteListRequest(context, json, runner);
	}

	/**
	 * Null falls back to the default handler, so request never dispatches to null.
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
		private String json;

		/**
		 * Throws IllegalArgumentException only for a null context; json and runner are not checked
		 * here.
		 */
		public Client(Context context, String json, ResponseHandler runner) {

			if (null == context) {
				throw new IllegalArgumentException("context cannot be null");
			} 

			mIsOnline = AbriizUrl.isOnline(context);
			if(runner ==null){
				Log.e("Client: ", "null");
			}
			try {
				// The URL is derived from json; an encoding failure leaves mUrl null and the
				// request is skipped.
				mUrl = AbriizUrl.getMeasurementDeleteSingleUrl(context, json);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, null, e);
			}
			
			mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
			mBasicAuthKey=CurrentEnv.getAuthToken(context);
			mRunner = runner;
			this.json = json;
		}

		@Override
		protected String doInBackground(Void... v) {
			String response = null;

			// Uses connectivity as sampled in the constructor, so a change in between is not seen.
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
					Log.e("MeasurementAddListRequestUrl", mUrl.toString());
					request.setHeader("Authorization",mBasicAuthKey);
					request.setHeader("Content-Type","application/xml");
					// No entity is set, so the POST goes out without a body; status codes of 300
					// and above make BasicResponseHandler throw, and the catch handles them.
					response = client.execute(request, new BasicResponseHandler());
				}
				catch (Exception e) {
					Log.e(TAG, "Auth Check Error", e);
					mErrorMessage = e.getMessage();
				}
				finally {
					// Released in finally on every path through the try.
					client.close();
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, with null on any skip or failure; isOnline false marks the
			// offline case.
			if (null != mRunner) {
				mRunner.onMeasurementDeleteListResponse(result, mIsOnline);
			}
		}
	}
}
