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

/**
 * Build and execute a request to the abriizure webservice that posts prescription data for a patient.
 */
public class UpdatePrescriptionsRequest {
    /**
     * Tag name for error messages.
     */
	private static final String TAG = "CreatePrescriptionsRequest";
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
    	 * @param xml XML string response from server.
    	 * @param isOnline Flag whether phone is online or not.
    	 */
        public void onUpdatePrescriptionsResponse(String xml, boolean isOnline);
    }

    /**
     * Implementation of rest client request handler.
     */
    public static interface RequestHandler {
        // execute client query
    	public void onUpdatePrescriptionsRequest(Context context, String patientId, String data, ResponseHandler runner);
    }

    /**
     * Default request handler.
     */
    private static final RequestHandler defaultRequestHandler = new RequestHandler() {
        // Builds a fresh Client for every request, because an AsyncTask instance can be executed
        // only once.
        public void onUpdatePrescriptionsRequest(Context context, String patientId, String data, ResponseHandler runner) {
            Client client = new Client(context, patientId, data, runner);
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
    private UpdatePrescriptionsRequest() { }

    /**
     * Get result string from server.
     * @return XML string or null if error or no data.
     */
    public String getResult() {
        return mResult;
    }

    /**
     * Condition of request.
     * @return Condition of request.
     */
    public String getCondition() {
    	return mCondition;
    }

    /**
     * Convenience method to check if result is populated.
     * @return true if result is populated.
     */
    public boolean isPopulated() {
    	// An empty string counts as not populated, the same as null.
    	return mResult != null && mResult.length() > 0;
    }

    /**
     * Actually run the request and return results to listener.
     * @param patientId Id of the patient whose prescriptions are updated.
     * @param data Prescription data that is posted.
     * @param runner Listener for result callback.
     */
    public synchronized static void request(Context context, String patientId, String data, ResponseHandler runner) {
        // Synchronized with setRequestHandler, so a request never dispatches to a handler that is
        // being swapped. The network work itself runs on the Client's background thread.
        currentRequestHandler.onUpdatePrescriptionsRequest(context, patientId, data, runner);
    }

    /**
     * Set the request handler. If handler is null the restore to default request handler. Used mainly
     * for unit testing.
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
         * Url to post PrescriptionsData to web service.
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
         * PrescriptionsData string to send to server.
         */
        private String triggersDataString;
        /**
         * Listener to send response to.
         */
        private ResponseHandler mRunner;

        /**
         * Construct Client class.
         * @param context Context needed to process urls.
         * @param patientId Id of the patient whose prescriptions are updated.
         * @param data Prescription data to post.
         * @param runner Runner to send result back to.
         * @throws IllegalArgumentException If context is null.
         */
        public Client(Context context, String patientId, String data, ResponseHandler runner) {
            // Fails on the caller's thread before any task is queued. patientId is not checked
            // here.
            if (context == null) {
                throw new IllegalArgumentException("context cannot be null");
            }
            // Online state is sampled once, at construction. doInBackground and the listener both
            // use this snapshot, not the state when the call actually runs.
            mIsOnline = AbriizUrl.isOnline(context);
            try {
                // If encoding fails, mUrl stays null, doInBackground skips the call and the
                // listener receives a null result.
                mUrl = AbriizUrl.getUpdatePrescriptionsPathUrl(context, patientId);
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, null, ex);
            }
            // The same value is used as both the connect timeout and the socket read timeout, in
            // milliseconds as HttpConnectionParams expects.
            mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
            mBasicAuthKey = CurrentEnv.getAuthToken(context);
            mRunner = runner;
            triggersDataString = data;
        }

        /**
         * Call on separate thread to process actual calls. Performs the following checks
         * <ul>
         * <li>Are we online</li>
         * <li>Is there a valid URL</li>
         * </ul>
         * @param paramArgs Not used. Needed to satisfy interface.
         * @return Null if any problem occurs, or response XML string.
         */
        @Override
        protected String doInBackground(Void... paramArgs) {
            // Stays null unless the POST succeeds. BasicResponseHandler throws for status 300 or
            // above, and the catch below logs that.
            String xml = null;
            // The offline check comes first, so an offline request returns null without looking at
            // the URL.
            if (!mIsOnline) {
                Log.i(TAG, "Skipped auth check, not online");
            } else if (mUrl == null) {
                Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
            } else {
                AndroidHttpClient client = AndroidHttpClient.newInstance(null);
                try {
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), mTimeout);
                    HttpConnectionParams.setSoTimeout(client.getParams(), mTimeout);
                    HttpPost request = new HttpPost(mUrl);

                    // The stored token is sent as the header value exactly as it is; no scheme
                    // prefix is added here.
                    request.setHeader("Authorization", mBasicAuthKey);
                    // The body is sent as JSON, while the response is passed on to the listener as
                    // an XML string.
                    request.setHeader("Content-Type", "application/json");

                    StringEntity query;
                    // The text is encoded as UTF-8, the default charset for JSON.
                    query = new StringEntity(triggersDataString, "UTF-8");

                    request.setEntity(query);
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
         * @param result XML result from server or null if any problem occurs.
         */
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. With a null runner the result is dropped. A null result
            // means offline, a bad URL or a failed call; isOnline separates out the offline case.
            if (mRunner != null) {
                mRunner.onUpdatePrescriptionsResponse(result, mIsOnline);
            }
        }
    }

}
