/*
 * POSTs a JSON string, with the stored auth token, to a prescriptions URL built from a patient
 * mobile id and returns the response text through a callback. request forwards to a replaceable
 * RequestHandler. The default handler starts a Client AsyncTask, which builds the URL and checks
 * connectivity in its constructor. doInBackground sends the POST and onPostExecute calls the
 * runner on the main thread. Unlike AbriizRequest, it shows no progress dialog and starts the task
 * even when offline. The class also declares XStream-mapped result and condition fields read
 * through getResult, getCondition and isPopulated.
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

public class CreatePrescriptionsRequest  {

	private static final String TAG = CreatePrescriptionsRequest.class.getSimpleName();
    @XStreamAlias("result")
	private String mResult;

	public String getResult() {
		return mResult;
	}
	
    @XStreamAlias("condition")
	private String mCondition;

	public String getCondition() {
		return mCondition;
	}


    /**
     * Starts a Client whatever the connectivity. A null runner is only logged, and the task still
     * runs without a callback.
     */
    private static final RequestHandler defaultRequestHandler = new RequestHandler() {
		public void onCreatePrescriptionsRequest(Context context, String patientMobileId, String data, ResponseHandler runner) {

			if (runner == null) {
    			Log.e("patientMobileId: ", "" + patientMobileId);
    		}
			new Client(context, patientMobileId, data,runner).execute();


		}
	};
	private static RequestHandler currentRequestHandler = defaultRequestHandler;

	private CreatePrescriptionsRequest() {
	}

	public interface RequestHandler {
		public void onCreatePrescriptionsRequest(Context context, String patientMobileId, String data, ResponseHandler runner);
	}

	
	public interface ResponseHandler {
		public void onCreatePrescriptionsResponse(String responseString, boolean isOnline);
	}

	/**
	 * True only when mResult is non-null and not empty.
	 */
	public boolean isPopulated() {
		return (getResult() != null && getResult().length() > 0);
	}

	/**
	 * Synchronized on the class, like setRequestHandler, so swapping the handler cannot overlap a
	 * dispatch.
	 */
	public static synchronized void request(Context context, String patientMobileId, String data, ResponseHandler runner) {

		currentRequestHandler.onCreatePrescriptionsRequest(context, patientMobileId, data, runner);
	}

	
	public synchronized static void setRequestHandler(RequestHandler handler) {
		if (handler == null) {
			currentRequestHandler = defaultRequestHandler;
		} else {
			currentRequestHandler = handler;
		}
	}

	
	private static class Client extends AsyncTask<Void, Void, String> {

		private boolean mIsOnline;

		private int mTimeout;
		
		private String mBasicAuthKey;
		
		private String triggersDataString;
		
		private String mUrl;
		private ResponseHandler mRunner;

		public Client(Context context, String patientMobileId, String data, ResponseHandler runner) {

			if (context == null) {
				throw new IllegalArgumentException("context cannot be null");
			}
			this.mIsOnline = AbriizUrl.isOnline(context);
			if (runner == null) {
    			Log.e("Client: ", "" + patientMobileId);
    		}
			// If encoding fails, mUrl stays null, which makes doInBackground skip the network
			// call.
			try {
				this.mUrl = AbriizUrl.getCreatePrescriptionsPathUrl(context, patientMobileId);
			} catch(UnsupportedEncodingException e) {
				Log.e(TAG, null, e);
			}
			this.mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
			this.mBasicAuthKey = CurrentEnv.getAuthToken(context);
			this.mRunner = runner;
			
			this.triggersDataString = data;
		}
		

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			
			// result stays null in each failure case: offline, no URL, or any exception. The
			// runner can tell offline apart only through the isOnline flag.
			if (!mIsOnline) {
				Log.i(TAG, "Skipped auth check, not online");
			} else if (mUrl == null) {
				Log.e(TAG,
						"Skipped auth check, url not valid: " + mUrl);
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
					
			    	// The body is encoded as UTF-8 and sent unchanged, with a Content-Type of
			    	// application/json.
			    	StringEntity testEntity = new StringEntity(this.triggersDataString, "UTF-8");
			    	request.setEntity(testEntity);
					
					// Any status of 300 or above makes this throw. The catch then leaves result
					// null.
					BasicResponseHandler h = new BasicResponseHandler();
					result = client.execute(request, h);
					
				} catch (Exception e) {
					Log.e(TAG, "Auth Check Error", e);
				} finally {
					client.close();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. There is no dialog to close, so the only thing done here is
			// the callback.
			if (mRunner != null ) {
                mRunner.onCreatePrescriptionsResponse(result, mIsOnline);
			}
		}
	}
}
