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

/**
 * Build and execute a request to the abriizure webservice that validates an e-mail address.
 */
public class ValidateAccountRequest {
	/**
	 * Tag name for error messages.
	 */
	private static final String TAG = "SignUp2";
	

	/**
	 * Listener for response from server.
	 */
	public static interface ResponseHandler {
		/**
		 * Handle the response from the server.
		 *
		 * @param xml        XML string response from server.
		 * @param isOnline   Flag whether phone is online or not.
		 * @param errMessage Error message or null if no error occurred.
		 */
		public void onEmailValidateResponse(String xml, boolean isOnline, String errMessage);
	}

	/**
	 * Implementation of rest client request handler.
	 */
	public static interface RequestHandler {
		// execute client query
		public void onEmailValidateRequest(Context context, String emailAddress, ResponseHandler runner);
	}

	/**
	 * Default request handler.
	 */
	private static final RequestHandler defaultRequestHandler = new RequestHandler() {
		public void onEmailValidateRequest(Context context, String emailAddress,  ResponseHandler runner) {
			// Builds a fresh Client for every request, because an AsyncTask instance can be
			// executed only once.
			Client client = new Client(context, emailAddress,  runner);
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
	private ValidateAccountRequest() {}


	/**
	 * Actually run the request and return results to listener.
	 *
	 * @param emailAddress E-mail address to validate.
	 * @param runner       Listener for result callback.
	 */
	public synchronized static void request(Context context, String emailAddress, ResponseHandler runner) {
		// Synchronized with setRequestHandler, so dispatch never races a handler swap.
		currentRequestHandler.onEmailValidateRequest(context, emailAddress, runner);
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
		 * Url to validate the e-mail address at the web service.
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
		 * Error message passed to the listener, null if no error occurred.
		 */
		private String mErrorMessage;

		/**
		 * Listener to send response to.
		 */
		private ResponseHandler mRunner;

		/**
		 * Construct Client class.
		 *
		 * @param context      Context needed to process urls.
		 * @param emailAddress E-mail address to validate.
		 * @param runner       Runner to send result back to.
		 * @throws IllegalArgumentException If context is null or emailAddress is empty.
		 */
		public Client(Context context, String emailAddress,  ResponseHandler runner) {
			if (context == null) {
				throw new IllegalArgumentException("context cannot be null");
			}
			// Rejects a null or empty address before the URL is built.
			if (emailAddress == null || emailAddress.length() == 0) {
				throw new IllegalArgumentException("username cannot be empty");
			}

			// Online state is sampled once, here, and later passed to the listener unchanged.
			mIsOnline = AbriizUrl.isOnline(context);
			try {
				mUrl = AbriizUrl.getEmailValidateUrl(context, emailAddress);
				Log.i("mUrl==validate account========", "" + mUrl);
			} catch (UnsupportedEncodingException ex) {
				// mUrl stays null here. If the device is online, doInBackground sets the same
				// message again. If offline, this message still reaches the listener.
				mErrorMessage = "Skipped auth check, url not valid.";
			}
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
			// Going offline sets no error message. The listener receives a null result, a null
			// errMessage unless URL building failed, and isOnline false.
			if (!mIsOnline) {
				Log.e(TAG, "Skipped auth check, not online");
			} else if (mUrl == null) {
				Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
				mErrorMessage = "Skipped auth check, url not valid.";
			} else {
				AndroidHttpClient client = AndroidHttpClient.newInstance(null);

				try {
					HttpConnectionParams.setConnectionTimeout(client.getParams(), mTimeout);
					HttpConnectionParams.setSoTimeout(client.getParams(), mTimeout);
					// A GET request; the address travels only in the URL.
					HttpGet request = new HttpGet(mUrl);

					request.setHeader("Authorization", mBasicAuthKey);
					request.setHeader("Content-Type", "application/xml");

					xml = client.execute(request, new BasicResponseHandler());
				} catch (Exception ex) {
					Log.e(TAG, "Auth Check Error: ===" + ex.getMessage(), ex);
					// The message can be null. For a non-2xx response it is the status reason
					// phrase from the HttpResponseException thrown by BasicResponseHandler.
					mErrorMessage = ex.getMessage();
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
			// mErrorMessage is written in doInBackground and read here. AsyncTask makes background
			// writes visible to onPostExecute on the main thread.
			if (mRunner != null) {
                mRunner.onEmailValidateResponse(result, mIsOnline, mErrorMessage);
			}
		}
	}

}
