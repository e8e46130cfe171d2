/*
 * Sends one HTTP GET or POST with an optional JSON body to a caller-given URL on a background
 * thread and passes the response text to a callback on the main thread. Every request overload
 * forwards to a replaceable RequestHandler. The default handler checks the URL and connectivity,
 * stores the URL in the static mUrl, shows a progress dialog and starts a Client task. Client
 * copies mUrl in its constructor, so the URL has to be stored before the task is built. The task
 * then builds and sends the request, and onPostExecute closes the dialog before calling the
 * ResponseHandler.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.Helper;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.lib.DialogManager;

import java.net.URI;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;

public class AbriizRequest {

	private static final String TAG = AbriizRequest.class.getName();
	/**
	 * Shared by every request. Client copies it when it is created, so it holds the URL of the
	 * request started most recently.
	 */
	private static String mUrl;
	/**
	 * Two cases end without a callback. An empty or null url only logs and returns. When offline,
	 * it shows the offline dialog and starts no Client, so the runner is never called.
	 */
	private static final RequestHandler defaultRequestHandler = new RequestHandler() {
		public void onRequest(Context context,String json, ResponseHandler runner, String url, String request_method) {

			
			if (runner == null) {
				Log.e("patientMobileId: ", "null");
			}
			if(TextUtils.isEmpty(url)){
				Log.e(TAG,"request url is not allowed empty");
				return;
			}
			if(AbriizUrl.isOnline(context)){

				// The URL reaches Client only through this static field, which the Client
				// constructor reads. That makes this assignment the only thing that hands the URL
				// over, and it must come before new Client.
				mUrl = url;
				Helper.showProgressDialog(context);
				new Client(context,json, runner,request_method).execute();
			}else{

				DialogManager.show(context, Helper.getResources().getString(R.string.not_online_message));
				
			}
		}
	};
	/**
	 * Every request overload dispatches through this field. setRequestHandler swaps it, and
	 * passing null restores the default.
	 */
	private static RequestHandler currentRequestHandler = defaultRequestHandler;

	private AbriizRequest() {
	}

	public interface RequestHandler {
		public void onRequest(Context context, String json, ResponseHandler runner, String url, String request_method);
	}

	
	public interface ResponseHandler {
		public void onResponse(String responseString, boolean isOnline);
	}


	/**
	 * Uses REQUEST_METHOD_GET. The json is still handed on, but a GET request carries no body.
	 */
	public static void request(Context context, String json, ResponseHandler runner,String url) {
		request(context,json, runner, url, REQUEST_METHOD_GET);
	}


	/**
	 * Does the same as the overload below; only the parameter order differs.
	 */
	public static synchronized void request(Context context, String json,String url,
			String request_method, ResponseHandler runner) {

		currentRequestHandler.onRequest(context, json, runner, url, request_method);
	}

	
	public static synchronized void request(Context context, String json, ResponseHandler runner,
			String url, String request_method) {
		currentRequestHandler.onRequest(context, json, runner, url, request_method);
	}

	
	private static class Client extends AsyncTask<Void, Void, String> {
		private boolean mIsOnline;
		private int mTimeout;
		private String mErrorMessage;
		private String mBasicAuthKey;
		private ResponseHandler mRunner;
		private String json;
		private String mRequestMethod;
		private String mContentType;
		private Context mContext;
		private String mRequestUrl;
		public Client(Context context, String json, ResponseHandler runner, String request_method) {
			if (context == null) {
				throw new IllegalArgumentException("context cannot be null");
			}
			

			// Connectivity is checked again here, and this flag, not the handler's earlier check,
			// decides what doInBackground and onPostExecute do.
			mIsOnline = AbriizUrl.isOnline(context);
			if (runner == null) {
				Log.e("Client: ", "null");
			}
	
			// One value sets both the connect timeout and the socket read timeout.
			// HttpConnectionParams reads it as milliseconds.
			mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
			mBasicAuthKey = CurrentEnv.getAuthToken(context);
			mRunner = runner;
			mRequestMethod = request_method;
			mContentType = CONTENT_TYPE_JSON;
			mContext = context;
			mRequestUrl = mUrl;
			this.json = json;
			
		}
		
		private HttpRequestBase initGetRequest() {
			HttpGet request = new HttpGet();
			return request;
		}
		
		/**
		 * If the entity cannot be built, the stack trace is printed and the POST is returned
		 * without a body.
		 */
		private HttpRequestBase initPostRequest(String json) {
			HttpPost request = new HttpPost();
			try {
				StringEntity testEntity = new StringEntity(json, "UTF-8");
				request.setEntity(testEntity);
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
			}
			
			return request;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null when offline. Any exception sets it to "", so a runner can tell a skipped
			// request (null) from a failed one ("").
			String result = null;


			if (!mIsOnline) {
				Log.e(TAG, "Skipped auth check, not online");
			} else {			
				AndroidHttpClient client = AndroidHttpClient.newInstance(null);
				try {
					HttpConnectionParams
							.setConnectionTimeout(client.getParams(), mTimeout);
					HttpConnectionParams.setSoTimeout(client.getParams(),
							mTimeout);
					HttpRequestBase request = null;
					// Only the exact string "GET" gives a GET. Anything else, including "POST" or
					// null, is sent as a POST with json as the body.
					if(REQUEST_METHOD_GET.equals(mRequestMethod)){

						request = initGetRequest();
						
					}else{
						request = initPostRequest(json);
						
					}

					// A malformed or null URL makes URI.create throw here. The catch below turns
					// that into an empty result.
					request.setURI(URI.create(mRequestUrl));
					request.setHeader("Authorization", mBasicAuthKey);
					request.setHeader("Content-Type", mContentType);
					
					Log.i(TAG, "Request-Url\t\t:" + mRequestUrl);
					Log.i(TAG, "Request-Method\t:" + mRequestMethod);
					Log.i(TAG, "Authorization\t:[hidden]");
					Log.i(TAG, "Content-Type\t:" + mContentType);
					Log.i(TAG, "Entity\t\t\t:" + json);
					
					// BasicResponseHandler returns the body only for status codes below 300. Any
					// other status throws HttpResponseException, which also ends in result "".
					BasicResponseHandler h = new BasicResponseHandler();
					result = client.execute(request, h);
					Log.i(TAG, "Response:" + result);
				} catch (Exception e) {
					Log.e(TAG, "Auth Check Error", e);
					mErrorMessage = e.getMessage();
					result = "";
				} finally {
					// Each task creates its own AndroidHttpClient, and this closes it whether or
					// not the request succeeded.
					client.close();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Matches the showProgressDialog call in the default handler and runs before the
			// callback, whatever the outcome.
			Helper.closeProgressDialog();
			if (!mIsOnline) {
				Helper.showInfo(mContext, Helper.getResources().getString(R.string.not_online_message));
			} else if(!TextUtils.isEmpty(result)){

			}
			// The runner receives null when offline, "" on failure, and the response body
			// otherwise.
			if (mRunner != null ) { 
				mRunner.onResponse(result, mIsOnline);
			}
		}
	}

	
	public synchronized static void setRequestHandler(RequestHandler handler) {
		if (handler == null) {
			currentRequestHandler = defaultRequestHandler;
		} else {
			currentRequestHandler = handler;
		}
	}

	public static final String REQUEST_METHOD_GET = "GET";
	public static final String REQUEST_METHOD_POST = "POST";
	public static final String CONTENT_TYPE_JSON = "application/json";
	public static final String CONTENT_TYPE_XML = "application/xml";
	public static final String RESPONSE_STATE_SUCCESS = "success";

}
