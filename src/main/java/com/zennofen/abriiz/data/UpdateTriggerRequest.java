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
 * Build and execute a request to the abriizure webservice that updates a trigger.
 */
public class UpdateTriggerRequest {
	/**
	 * Tag name for error messages.
	 */
	private static final String TAG = "UpdateTriggerRequest";

	/**
	 * XML result string from server. Used to return result to listener.
	 */
	@XStreamAlias("result")
	private String mResult;

	/**
	 * Condition required for request.
	 */
	@XStreamAlias("condition")
	private String mCondition;

	/**
	 * Listener for response from server.
	 */
	public static interface ResponseHandler {
		/**
		 * Handle the response from the server.
		 *
		 * @param xml      XML string response from server.
		 * @param isOnline Flag whether phone is online or not.
		 */
		public void onUpdateTriggerResponse(String xml, boolean isOnline);
	}

	/**
	 * Implementation of rest client request handler.
	 */
	public static interface RequestHandler {
		// execute client query
		public void onUpdateTriggerRequest(Context context, String triggerid, ResponseHandler runner);
	}

	/**
	 * Default request handler.
	 */
	private static final RequestHandler defaultRequestHandler = new RequestHandler() {
		public void onUpdateTriggerRequest(Context context, String triggerid, ResponseHandler runner) {
			// Builds a fresh Client for every request, because an AsyncTask instance can be
			// executed only once.
			Client client = new Client(context, triggerid,runner);
			client.execute();
		}
	};

	/**
	 * Current implementation of rest client request handler.
	 */
	private static RequestHandler currentRequestHandler = defaultRequestHandler;

	/**
	 * Nothing to construct.
	 */
	private UpdateTriggerRequest() {}

	/**
	 * Get result string from server.
	 *
	 * @return XML string or null if error or no data.
	 */
	public String getResult() {
		return mResult;
	}

	/**
	 * Condition of request.
	 *
	 * @return Condition of request.
	 */
	public String getCondition() {
		return mCondition;
	}

	/**
	 * Convenience method to check if result is populated.
	 *
	 * @return true if result is populated.
	 */
	public boolean isPopulated() {
		// An empty string counts as not populated, the same as null.
		return mResult != null && mResult.length() > 0;
	}

	/**
	 * Actually run the request and return results to listener.
	 *
	 * @param triggerid Id of the trigger to update.
	 * @param runner    Listener for result callback.
	 */
	public synchronized static void request(Context context, String triggerid, ResponseHandler runner) {
		// Synchronized with setRequestHandler, so dispatch never races a handler swap. The network
		// work happens later on the Client's background thread.
		currentRequestHandler.onUpdateTriggerRequest(context, triggerid, runner);
	}

	/**
	 * Set the request handler. If handler is null the restore to default request handler. Used mainly
	 * for unit testing.
	 *
	 * @param handler Request handler to set or null to restore to default handler.
	 */
	public synchronized static void setRequestHandler(RequestHandler handler) {
		// hold reference locally
		currentRequestHandler = handler == null ? defaultRequestHandler : handler;
	}

	/**
	 * Wrapper for the server call. Asynch because it needs to run on separate thread.
	 */
	private static class Client extends AsyncTask<Void, Void, String> {
		/**
		 * Flag whether phone is online when this request was started.
		 */
		private boolean mIsOnline;
		/**
		 * Url to post TriggerData to web service.
		 */
		private String mUrl;
		/**
		 * Timeout for server call.
		 */
		private int mTimeout;
		/**
		 * Basic authorisation.
		 */
		private String mBasicAuthKey;

		/**
		 * Listener to send response to.
		 */
		private ResponseHandler mRunner;

		/**
		 * Construct Client class.
		 *
		 * @param context   Context needed to process urls.
		 * @param triggerid Id of the trigger to update.
		 * @param runner    Runner to send result back to.
		 * @throws IllegalArgumentException If context is null or triggerid is empty.
		 */
		public Client(Context context, String triggerid, ResponseHandler runner) {
			if (context == null) {
				throw new IllegalArgumentException("context cannot be null");
			}
			// Rejects a null or empty id before the URL is built, so the request path always
			// contains a trigger id.
			if (triggerid == null || triggerid.length() == 0) {
				throw new IllegalArgumentException("username cannot be empty");
			}

			// Online state is sampled once, here. The listener gets this snapshot even if
			// connectivity changes before the call runs.
			mIsOnline = AbriizUrl.isOnline(context);
			try {
				// If encoding fails, mUrl stays null and doInBackground returns null without
				// calling the server.
				mUrl = AbriizUrl.getUpdateTriggerPathUrl(context, triggerid);
			} catch (UnsupportedEncodingException ex) {
				Log.e(TAG, null, ex);
			}
			// The same value is used as both the connect timeout and the socket read timeout, in
			// milliseconds.
			mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
			mBasicAuthKey = CurrentEnv.getAuthToken(context);
			mRunner = runner;
		}


		/**
		 * Call on separate thread to process actual calls. Performs the following checks
		 * <ul>
		 * <li>Are we online</li>
		 * <li>Is there a valid URL</li>
		 * </ul>
		 *
		 * @param paramArgs Not used. Needed to satisfy interface.
		 * @return Null if any problem occurs, or response XML string.
		 */
		@Override
		protected String doInBackground(Void... paramArgs) {
			String xml = null;
			// The offline check comes first, so an offline request returns null before the URL is
			// examined.
			if (!mIsOnline) {
				Log.i(TAG, "Skipped auth check, not online");
			} else if (mUrl == null) {
				Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
			} else {


				AndroidHttpClient client = AndroidHttpClient.newInstance(null);
				try {
					Log.i("URL", mUrl);
					HttpConnectionParams.setConnectionTimeout(client.getParams(), mTimeout);
					HttpConnectionParams.setSoTimeout(client.getParams(), mTimeout);
					// The POST carries no body; the trigger id travels only in the URL.
					HttpPost request = new HttpPost(mUrl);

					request.setHeader("Authorization", mBasicAuthKey);
					request.setHeader("Content-Type", "application/json");

					// BasicResponseHandler throws for status 300 or above, so xml stays null on
					// such responses.
					xml = client.execute(request, new BasicResponseHandler());
				} catch (Exception ex) {
					Log.e(TAG, "Auth Check Error", ex);
				} finally {
					// ALWAYS dispose client to avoid leak
					client.close();
				}
			}
			return xml;
		}

		/**
		 * Call listener on main thread with result.
		 *
		 * @param result XML result from server or null if any problem occurs.
		 */
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. With a null runner the result is dropped. isOnline
			// separates out the offline case from other null results.
			if (mRunner != null) {
				mRunner.onUpdateTriggerResponse(result, mIsOnline);
			}
		}
	}

}
