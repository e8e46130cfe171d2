package com.zennofen.abriiz.data;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;

/**
 * This class wraps the get journals web service call.
 */
public class GetJournalsRequest {
	@XStreamAlias("result")
	private String mResult;

	@XStreamAlias("condition")
	private String mCondition;

	private static final String TAG = "GetJournalsRequest";

	/**
	 * Not publicly constructible. Instances are filled from response XML through the XStream
	 * aliases.
	 */
	private GetJournalsRequest() {
		// no op constructor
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
		return ((mResult != null) && (mResult.length() > 0));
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
		 */
		public void onGetJournalsRequest(Context context, ResponseHandler runner);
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
		public void onGetJournalsResponse(String xmlResponse, boolean isOnline);
	}

	/**
	 * AsyncTask helper class for getting the journals
	 */
	private static class Client extends AsyncTask<Void, Void, String> {
		/**
		 * Values from the Context are read up front in the constructor, so the background thread
		 * needs no Context.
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
		public Client(Context context, ResponseHandler runner) {
			if (context == null) {
				throw new IllegalArgumentException("context cannot be null");
			}

			// Connectivity is captured once, here, and passed to the handler unchanged even if it
			// later changes.
			mIsOnline = AbriizUrl.isOnline(context);
			try {
				mUrl = AbriizUrl.getJournalsPathUrl(context);
			} catch (UnsupportedEncodingException e) {
				// mUrl then stays null, and doInBackground returns null without a network call.
				Log.e(TAG, null, e);
			}
			mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
			mBasicAuthKey = CurrentEnv.getAuthToken(context);
			mRunner = runner;
		}

		@Override
		protected String doInBackground(Void... params) {
			String xmlResult = null;
			// Offline or with no URL, the handler still runs, with a null payload.
			if (!mIsOnline) {
				Log.i(TAG, "Skipped auth check, not online");
			} else if (mUrl == null) {
				Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
			} else {
				AndroidHttpClient httpClient = AndroidHttpClient.newInstance(null);

				// Connect and read timeouts use the same resource value. Any error, including a
				// status of 300 or above rejected by BasicResponseHandler, is logged and gives
				// null.
				try {
					HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), mTimeout);
					HttpConnectionParams.setSoTimeout(httpClient.getParams(), mTimeout);

					HttpGet request = new HttpGet(mUrl);
					request.setHeader("Authorization", mBasicAuthKey);
					request.setHeader("Content-Type", "application/xml");

					// BasicResponseHandler returns the body as a string only for a success status.
					xmlResult = httpClient.execute(request, new BasicResponseHandler());
				} catch (Exception e) {
					Log.e(TAG, "Auth Check Error", e);
				} finally {
					// Closing in finally releases the client on every path.
					httpClient.close();
				}
			}
			return xmlResult;
		}

		@Override
		protected void onPostExecute(String xmlResult) {
			// Runs on the UI thread. A null runner discards the result.
			if (mRunner != null) {
				mRunner.onGetJournalsResponse(xmlResult, mIsOnline);
			}
		}
	}

	// Request handler stuff

	private final static RequestHandler defaultRequestHandler = new RequestHandler() {
		@Override
		public void onGetJournalsRequest(Context context, ResponseHandler runner) {
			new Client(context, runner).execute();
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
	 * @param runner
	 *            the caller's response handler
	 */
	public synchronized static void request(Context context, ResponseHandler runner) {
		// Synchronized with setRequestHandler so the handler cannot change mid-dispatch. The
		// default only starts an AsyncTask.
		currentRequestHandler.onGetJournalsRequest(context, runner);
	}

	/**
	 * Set the current request handler to be used for all requests
	 * 
	 * @param handler
	 *            the handler to use; null tells the response class to use its
	 *            built-in default
	 */
	public synchronized static void setRequestHandler(RequestHandler handler) {
		currentRequestHandler = (handler != null) ? handler : defaultRequestHandler;
	}
}
