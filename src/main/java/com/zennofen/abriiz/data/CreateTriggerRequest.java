/*
 * POSTs a JSON body holding a trigger name to a URL built from para and reports back with the
 * response text, the online flag and an error message. request forwards to a replaceable
 * RequestHandler, whose default starts a Client AsyncTask. The task resolves the URL and
 * connectivity in its constructor, sends the POST in doInBackground and calls the runner in
 * onPostExecute. mErrorMessage collects the failure reason at each stage, and it stays null after
 * a successful call.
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
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTriggerRequest {

	private static final String TAG = "Account Register";
	

	/**
	 * Starts a Client with no connectivity or URL check of its own. Those checks happen inside the
	 * task.
	 */
	private static final RequestHandler defaultRequestHandler = new RequestHandler() {
		public void onCreateRequest(Context context, String para, String triggerName, ResponseHandler runner) {
			new Client(context, para, triggerName, runner).execute();
		}
	};

	private static RequestHandler currentRequestHandler = defaultRequestHandler;

	private CreateTriggerRequest() {
	}

	public interface RequestHandler {
		public void onCreateRequest(Context context, String para, String triggerName, ResponseHandler runner);
	}

	
	public interface ResponseHandler {
		public void onCreateResponse(String responseString, boolean isOnline, String message);
	}


	public static synchronized void request(Context context, String para, String triggerName, ResponseHandler runner) {

		currentRequestHandler.onCreateRequest(context, para, triggerName, runner);
	}

	
	private static class Client extends AsyncTask<Void, Void, String> {

		private boolean mIsOnline;

		private int mTimeout;
		
		private String mBasicAuthKey;
		
		private String mUrl;
		
		private String triggerName;
		
		/**
		 * Stays null after a successful response. It is set when the URL cannot be encoded, when
		 * the URL is null, or to the exception message when the request fails.
		 */
		private String mErrorMessage;
		private ResponseHandler mRunner;

		public Client(Context context, String para, String triggerName, ResponseHandler runner) {

			if (context == null) {
				throw new IllegalArgumentException("context cannot be null");
			}
			this.mIsOnline = AbriizUrl.isOnline(context);
			// An encoding failure leaves mUrl null. doInBackground then sets the same message
			// again.
			try {
				this.mUrl = AbriizUrl.getCreateTriggerUrl(context,para);
				Log.i("mUrl==account register==============",mUrl + "");
			} catch(UnsupportedEncodingException e) {
    			mErrorMessage = "Skipped auth check, url not valid.";
			}
			this.mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
			this.mBasicAuthKey = CurrentEnv.getAuthToken(context);
			this.triggerName = triggerName;
			this.mRunner = runner;
		}
		

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			
			// When offline, result stays null, and mErrorMessage stays null unless the constructor
			// already set it.
			if (!mIsOnline) {
				Log.e(TAG, "Skipped auth check, not online");
			} else if (mUrl == null) {
				Log.e(TAG,
						"Skipped auth check, url not valid: " + mUrl);
				mErrorMessage = "Skipped auth check, url not valid.";
			} else {
				AndroidHttpClient client = AndroidHttpClient.newInstance(null);
				try {
					HttpConnectionParams
							.setConnectionTimeout(client.getParams(), mTimeout);
					HttpConnectionParams.setSoTimeout(client.getParams(),
							mTimeout);
					HttpPost request = new HttpPost(mUrl);
					request.setHeader("Authorization", mBasicAuthKey);
					request.setHeader("Content-Type","application/json");
					
					// A JSONException from getData is caught by the catch below and becomes the
					// error message.
					String testData = getData(triggerName);
			    	StringEntity testEntity = new StringEntity(testData, "UTF-8");
			    	request.setEntity(testEntity);
					
					BasicResponseHandler h = new BasicResponseHandler();
					result = client.execute(request, h);
					
				} catch (Exception e) {
					Log.e(TAG, "Auth Check Error", e);
					mErrorMessage = e.getMessage();
				} finally {
					client.close();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Passes the result, which is null on any failure, together with mErrorMessage.
			if (mRunner != null ) {
                mRunner.onCreateResponse(result, mIsOnline, mErrorMessage);
			}
		}
	}
	
	/**
	 * Builds the JSON request body holding the trigger name.
	 */
	private static String getData(String name) throws JSONException {
		// For the name "Headache" this gives {"trigger_name":"Headache"}. With Android's org.json,
		// putting a null value removes the key, so a null name gives "{}".
		JSONObject obj = new JSONObject();
		obj.put("trigger_name", name);
		return obj.toString();
	}
}
