/*
 * Fetches a response body from the invitations path URL on a background task and passes it, with
 * whether the device was online, to the caller's ResponseHandler on the UI thread. Every request
 * goes through one static RequestHandler. The default builds a new Client task per call, and
 * another handler can be installed in its place. Client captures the online state, URL, timeout
 * and auth value in its constructor on the calling thread, doInBackground performs the GET, and
 * onPostExecute delivers the string, which is null whenever the request was skipped or failed.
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

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;

public class GetShareInfoInvitationsRequest{
    private static final String TAG = "GetShareInfoInvitationsRequest";

    @XStreamAlias("result")
    private String mResult;

    @XStreamAlias("condition")
    private String mCondition;

    private GetShareInfoInvitationsRequest() {}

    public String getResult() {
        return mResult;
    }

    public String getCondition() {
        return mCondition;
    }

    /**
     * An empty string counts as not populated, the same as null.
     */
    public boolean isPopulated() {
        return mResult != null && mResult.length() > 0;
    }

    public interface ResponseHandler {
        public void onGetShareInfoInvitationsResponse( String result, boolean isOnline);
    }

    public interface RequestHandler {
        public void onGetShareInfoInvitationsRequest(Context context, ResponseHandler responseHandler);
    }

    private static final RequestHandler defaultRequestHandler = new RequestHandler() {
        @Override
        public void onGetShareInfoInvitationsRequest(Context context, ResponseHandler responseHandler) {
            new Client(context, responseHandler).execute();
        }
    };

    /**
     * Shared by all callers; request and setRequestHandler are both static synchronized, so they
     * lock the same class monitor while reading or replacing it.
     */
    private static RequestHandler currentRequestHandler = defaultRequestHandler;

    public synchronized static void request(Context context, ResponseHandler runner) {
        // With the default handler this constructs a Client here, on the calling thread, so a null
        // context throws IllegalArgumentException before anything runs in the background.
        currentRequestHandler.onGetShareInfoInvitationsRequest(context, runner);
    }

    public synchronized static void setRequestHandler(RequestHandler handler) {
        // Passing null restores the default handler rather than leaving none installed.
        currentRequestHandler = handler == null ? defaultRequestHandler : handler;
    }

    private static class Client extends AsyncTask<Void, Void, String> {

        private boolean mIsOnline;
        private String mUrl;
        private int mTimeout;
        private String mBasicAuthKey;
        private GetShareInfoInvitationsRequest.ResponseHandler mRunner;

        public Client(Context context, GetShareInfoInvitationsRequest.ResponseHandler runner) {
            if (context == null) {
                throw new IllegalArgumentException("context cannot be null");
            }

            // Online state and URL are sampled now, not when the task runs, so the background step
            // uses these values even if connectivity changes in between.
            mIsOnline = AbriizUrl.isOnline(context);

            try {
                mUrl = AbriizUrl.getInvitationsPathUrl(context);
            } catch (UnsupportedEncodingException e) {
                // On failure mUrl stays null, and doInBackground then returns null without making
                // a request.
                Log.e(TAG, null, e);
            }

            mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
            mBasicAuthKey = CurrentEnv.getAuthToken(context);
            mRunner = runner;
        }

        @Override
        protected String doInBackground(Void... params)  {

            // The callback still fires, with a null result and isOnline false.
            if (!mIsOnline) {
                Log.i(TAG, "Skipped auth check, not online");
                return null;
            }

            if (mUrl == null) {
                Log.e(TAG, "Skipped auth check, url not valid: "+mUrl);
                return null;
            }

            AndroidHttpClient client = AndroidHttpClient.newInstance(null);
            String result = null;

            try {
                HttpConnectionParams.setConnectionTimeout(client.getParams(), mTimeout);
                HttpConnectionParams.setSoTimeout(client.getParams(), mTimeout);

                HttpGet get = new HttpGet(mUrl);
                get.setHeader("Authorization", mBasicAuthKey);
                get.setHeader("Content-Type", "application/xml");

                BasicResponseHandler handler = new BasicResponseHandler();

                // BasicResponseHandler returns the body as a string and throws for status codes of
                // 300 and above; that throw is caught below and leaves result null.
                result = client.execute(get, handler);

            } catch (Exception e) {
                Log.e(TAG, "Auth Check Error", e);
            } finally {
                client.close();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mRunner != null) {
                mRunner.onGetShareInfoInvitationsResponse(result, mIsOnline);
            }
        }
    }
}
