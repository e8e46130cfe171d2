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
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;

/**
 * Holds the result and condition of a delete-prescriptions reply and sends that request through a
 * replaceable handler.
 */
public class DeletePrescriptionsResponse {
	@XStreamAlias("result")
	private String mResult;

	@XStreamAlias("condition")
	private String mCondition;

	private static final String TAG = "DeletePrescriptionsResponse";

	/**
	 * Not publicly constructible. Instances are filled from response XML through the XStream
	 * aliases.
	 */
	private DeletePrescriptionsResponse() {
	}

	/**
	 * Get the result field from the response
	 * 
	 * @return the response result
	 */
	public String getResult() {
		return mResult;
	}

	/**
	 * Get the condition field from the response
	 * 
	 * @return the response condition
	 */
	public String getCondition() {
		return mCondition;
	}

	/**
	 * Gets a value indicating whether the response payload has been populated
	 * 
	 * @return true if the payload is populated, false otherwise
	 */
	public boolean isPopulated() {
		// An empty result counts the same as a missing one.
		return mResult != null && mResult.length() > 0;
	}

	/**
	 * Interface for external components to provide a request handler
	 */
	public interface RequestHandler {
		/**
		 * Called to handle a new request
		 * 
		 * @param context
		 *            the application context from which the request was made
		 * @param runner
		 *            the caller's response handler
		 * @param guid
		 *            the ID of the prescription to delete
		 */
		public void deletePrescriptionsRequest(Context context,
				String guid, ResponseHandler runner);
	}

	/**
	 * Interface for receiving the response
	 */
	public interface ResponseHandler {
		/**
		 * Called when a response is received
		 * 
		 * @param xmlResponse
		 *            the raw XML response payload or null on error
		 * @param isOnline
		 *            true if the device is online; false otherwise
		 */
		public void deletePrescriptionsResponse(String xmlResponse,
				boolean isOnline);
	}

	/**
	 * AsyncTask helper class for sending the delete prescriptions request
	 */
	private static class Client extends AsyncTask<Void, Void, String> {
		/**
		 * Everything taken from the Context is read in the constructor on the calling thread, so
		 * doInBackground never touches the Context.
		 */
		private boolean mIsOnline;
		private String mUrl;
		private int mTimeout;
		private String mBasicAuthKey;
		private ResponseHandler mRunner;

		/**
		 * Constructor
		 * 
		 * @param context
		 *            the application context
		 * @param runner
		 *            the response handler to use
		 */
		public Client(Context context, String deletePrescriptionsURLFormat,
				ResponseHandler runner) {
			if (context == null) {
				throw new IllegalArgumentException("context cannot be null");
			}

			// Connectivity is sampled once, here, and passed to the handler unchanged even if it
			// changes before the request runs.
			mIsOnline = AbriizUrl.isOnline(context);
			try {
				mUrl = AbriizUrl.deletePrescriptionsPathUrl(context,
						deletePrescriptionsURLFormat);
			} catch (UnsupportedEncodingException e) {
				// On failure mUrl stays null, so doInBackground skips the call and returns null.
				Log.e(TAG, null, e);
			}
			mTimeout = context.getResources().getInteger(
					R.integer.http_client_timeout);
			// The token depends on the build environment and is sent as-is in the Authorization
			// header.
			mBasicAuthKey = CurrentEnv.getAuthToken(context);
			mRunner = runner;
		}

		@Override
		protected String doInBackground(Void... params) {
			String xmlResult = null;
			// Offline or without a URL there is no network call. The handler is still called, with
			// a null result.
			if (!mIsOnline) {
				Log.i(TAG, "Skipped auth check, not online");
			} else if (mUrl == null) {
				Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
			} else {
				AndroidHttpClient httpClient = AndroidHttpClient
						.newInstance(null);

				// Connect and read timeouts share one resource value. Any failure, including a
				// status of 300 or above rejected by BasicResponseHandler, is logged and gives a
				// null result.
				try {
					HttpConnectionParams.setConnectionTimeout(
							httpClient.getParams(), mTimeout);
					HttpConnectionParams.setSoTimeout(httpClient.getParams(),
							mTimeout);

					HttpPost request = new HttpPost(mUrl);
					request.setHeader("Authorization", mBasicAuthKey);
					request.setHeader("Content-Type", "application/json");

					xmlResult = httpClient.execute(request,
							new BasicResponseHandler());
				} catch (Exception e) {
					Log.e(TAG, "Auth Check Error", e);
				} finally {
					// Closing in finally releases the client on success and on failure alike.
					httpClient.close();
				}
			}
			return xmlResult;
		}

		@Override
		protected void onPostExecute(String xmlResult) {
			// Runs on the UI thread. With no runner the request is fire-and-forget.
			if (mRunner != null) {
				mRunner.deletePrescriptionsResponse(xmlResult, mIsOnline);
			}
		}
	}

	// Request handler stuff

	private final static RequestHandler defaultRequestHandler = new RequestHandler() {
		@Override
		public void deletePrescriptionsRequest(Context context,
				String deletePrescriptionsURLFormat, ResponseHandler runner) {
			// The second argument is handed to AbriizUrl as the URL format for the delete path.
			new Client(context, deletePrescriptionsURLFormat, runner)
					.execute();
		}
	};

	/**
	 * Replaced through setRequestHandler. It is never null, because null restores the default.
	 */
	private static RequestHandler currentRequestHandler = defaultRequestHandler;

	/**
	 * Calls the current request handler's request method
	 * 
	 * @param context
	 *            the application context from which the request was made
	 * @param deletePrescriptionsURLFormat
	 *            the ID of the prescription to delete
	 * @param runner
	 *            the caller's response handler
	 */
	public synchronized static void request(Context context,
			String deletePrescriptionsURLFormat, ResponseHandler runner) {
		// Synchronized with setRequestHandler so each request uses one consistent handler. The
		// default only starts an AsyncTask, so the lock is held briefly.
		currentRequestHandler.deletePrescriptionsRequest(context,
				deletePrescriptionsURLFormat, runner);
	}

	/**
	 * Set the current request handler to be used for all requests
	 * 
	 * @param handler
	 *            the handler to use; null tells the response class to use its
	 *            built-in default
	 */
	public synchronized static void setRequestHandler(RequestHandler handler) {
		currentRequestHandler = (handler != null) ? handler
				: defaultRequestHandler;
	}
}
