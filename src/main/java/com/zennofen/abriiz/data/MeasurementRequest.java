package com.zennofen.abriiz.data;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.Helper;
import com.zennofen.abriiz.R;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Posts measurement data to a given server address
 *
 */
public class MeasurementRequest {
	
	private static final String TAG = "MeasurementRequest";
	
	public static final String RESPONSE_STATE_SUCCESS = "success";
	public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_XML = "application/xml";
	
	private MeasurementRequest() {
	}
	
	/**
	 * Posts the given JSON content through the current request handler.
	 * @param context
	 * @param json content to post to server
	 * @param runner onMeasurementRequest handler
	 * @param uriStr HTTP(s) address to submit measurement data
	 */
	public static void request(final Context context, String json, final ResponseHandler runner, final String uriStr) {
		request(context, json, runner, uriStr, CONTENT_TYPE_JSON);
	}
	
	/**
	 * Posts the given content through the current request handler.
	 * @param context
	 * @param json content to post to server
	 * @param runner onMeasurementRequest handler
	 * @param uriStr HTTP(s) address to submit measurement data
	 * @param contentType content type of the posted data
	 */
	public static synchronized void request(final Context context, String json, final ResponseHandler runner, final String uriStr, final String contentType) {	
		currentRequestHandler.onMeasurementRequest(context, json, runner, uriStr, contentType);
	}
	
	public static synchronized void setRequestHandler(RequestHandler handler) {
		currentRequestHandler = (handler == null) ? defaultRequestHandler : handler;
	}
	
	
	private static String mUrl;
	private static String mContentType;
		
    private final static RequestHandler defaultRequestHandler = new RequestHandler() {
       public void onMeasurementRequest(final Context context, String json, final ResponseHandler runner, final String uriStr, final String contentType) {
			if (runner == null) {
				Log.e("patientMobileId: ", "null");
			}
			// The URL must be valid
			if (TextUtils.isEmpty(uriStr)) {
				Log.e(TAG, "request url is not allowed empty");
				return;				
			}
			
			if (!AbriizUrl.isOnline(context)) {
		 		Helper.showInfo(context, Helper.getResources().getString(R.string.not_online_message));
		 		return;
			}
			    	
	    	mUrl = uriStr;
	    	mContentType = contentType;
	    	
	    	// Show modal progress dialog
            Helper.showProgressDialog(context);

	    	// Perform the operation
	    	new Client(context, json, runner).execute();
	    	
		}
    };
	
	private static RequestHandler currentRequestHandler = defaultRequestHandler; 

	
	
	/**
	 * Post a measurement request to current selected end point 
	 * 
	 *
	 */
	private static class Client extends AsyncTask<Void, Void, String>  {
		private boolean mIsOnline;		
		private ResponseHandler mRunner;
		private Context mContext;
		private int mTimeout;
		private String mErrorMessage;
		private String mBasicAuthKey;
		private String json;
		private String mUrl = MeasurementRequest.mUrl;
		private String mContentType = MeasurementRequest.mContentType;
		  		
		/**
		 * 
		 * @param context
		 * @param json
		 * @param runner
		 */
		public Client(Context context, String json, ResponseHandler runner) {
			if (context == null) {
				throw new IllegalArgumentException("context cannot be null");
			}
			
			mContext = context;
			mIsOnline = AbriizUrl.isOnline(context);
			
			if (runner == null) {
				Log.e("Client: ", "null");
			}
			
			mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);	
			mBasicAuthKey = CurrentEnv.getAuthToken(context);
			
			mRunner = runner;
			this.json = json;
		}
		
		protected String doInBackground(Void... params) {
			String result = null;
			
			if (!mIsOnline) {
				Log.e(TAG, "Skipped auth check, not online");
				return result;
			}

			AndroidHttpClient httpClient = AndroidHttpClient.newInstance(null);
			try {
				// Do the post
				HttpParams p = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(p, mTimeout);
				HttpConnectionParams.setSoTimeout(p, mTimeout);
				
				HttpPost httpPost = new HttpPost(mUrl);
				httpPost.setHeader("Authorization", mBasicAuthKey);
				httpPost.setHeader("Content-Type", mContentType);
				httpPost.setEntity(new StringEntity(json, "UTF-8"));
				
            	Log.i(TAG, "MeasurementRequestUrl:" + mUrl);
            	Log.i(TAG, "Content-Type:" + mContentType);
            	Log.i(TAG, "Entity:" + json);

				result = httpClient.execute(httpPost, new BasicResponseHandler());
				
				Log.i(TAG, "Response:" + result);
			} catch (Exception e) {
			    Log.e(TAG, "Auth Check Error", e);
			    mErrorMessage = e.getMessage();
			} finally {
				httpClient.close();
			}
			
			return result;
		}
		
		protected void onPostExecute(String result) {
			// Turnoff any modal progress dialog if any existed
            Helper.closeProgressDialog();

			// If no longer online, then just pass null response data
			if (!mIsOnline) {
		    	Helper.showInfo(mContext, Helper.getResources().getString(R.string.not_online_message));
			}  else {
		    	// If it's online then a network error must've occurred
				if (TextUtils.isEmpty(result)) {
			    	Helper.showError(mContext, Helper.getResources().getString(R.string.error_http_reqeuest));
				}
			}
			
			if (mRunner != null) {
				mRunner.onMeasurementResponse(result, mIsOnline);
			}
		}


	}

	public static interface ResponseHandler {
		
		/**
		 * Called when the client request has finished
		 * @param result
		 * @param isOnline
		 */
		void onMeasurementResponse(String result, boolean isOnline);
		
	}
	
	public static interface RequestHandler {
		void onMeasurementRequest(final Context context, String json, final ResponseHandler runner, final String uriStr, final String contentType);
	}
}
