/*
 * Sends a JSON body to the reorder-prescriptions endpoint in an authenticated POST and returns the
 * raw response string on the main thread. request() forwards to the current RequestHandler, and
 * the default handler starts a Client task. That task reads online state, URL, timeout and auth
 * token when it is built, posts in the background, and reports to the ResponseHandler in
 * onPostExecute. setRequestHandler installs a replacement handler, and passing null restores the
 * default. The mCondition and mResult fields and their getters form a separate data holder that
 * the request path never touches.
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

public class ReorderPrescriptionsRequest {
    private static final String TAG = "ReorderTriggerRequest";
    /**
     * Nothing in this class sets this field; the alias maps it to an element named condition when
     * XStream reads or writes the object.
     */
    @XStreamAlias("condition")
    private String mCondition;
    
    @XStreamAlias("result")
    private String mResult;
    
    private ReorderPrescriptionsRequest() {
    }
    
    public String getResult() {
        return mResult;
    }
    
    public String getCondition() {
        return mCondition;
    }
    
    /**
     * True only when mResult is non-null and non-empty, so an empty string counts as unpopulated.
     */
    public boolean isPopulated() {
        return (mResult != null && mResult.length() > 0);
    }
    
    /**
     * Receives the response body, or null when the device was offline, the URL could not be built
     * or the POST failed; isOnline separates an offline skip from a failed call.
     */
    public static interface ResponseHandler {
        void onReorderPrescriptionsResponse(String jsonStr, boolean isOnline);
    }
    
    /**
     * Decides how a request is carried out; the default starts a Client task, and a replacement
     * can answer without using the network.
     */
    public static interface RequestHandler {
        void onReorderPrescriptionsRequest(Context context, String triggersData, ResponseHandler runner);
    }
    
    /**
     * One-shot background task; the constructor reads everything it needs from the Context on the
     * calling thread, so doInBackground needs no Context.
     */
    private static class Client extends AsyncTask<Void, Void, String> {
        
        private String triggersDataString;

        private ResponseHandler mRunner;
        private boolean mIsOnline;
        private String mUrl;
        private int mTimeout;
        private String mBasicAuthKey;
        
        public Client(Context context, String triggersDataString, ResponseHandler runner) {
            if (context == null) {
                throw new IllegalArgumentException("context cannot be null");
            }
            
            // Read once here and passed unchanged to the response handler, even if connectivity
            // changes before the POST runs.
            mIsOnline = AbriizUrl.isOnline(context);
            
            try {
                
                mUrl = AbriizUrl.getReorderPrescriptionsPathUrl(context);
            } catch (UnsupportedEncodingException e) {
                // If this fails, mUrl stays null, so doInBackground skips the network and the
                // handler receives null.
                Log.e(TAG, null, e);
            }
            mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
            mBasicAuthKey = CurrentEnv.getAuthToken(context);
            
            mRunner = runner;
            this.triggersDataString=triggersDataString;
        }
        
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            
            // Both skip branches leave response null, and that null is what the handler receives.
            if (!mIsOnline) {
                Log.i(TAG, "Skipped auth check, not online");
                
            } else if (mUrl == null) {
                Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
                
            } else {
                AndroidHttpClient http = AndroidHttpClient.newInstance(null);
                    
                try {
                    
                    // The same value limits both connecting and waiting for data;
                    // HttpConnectionParams reads it as milliseconds.
                    HttpConnectionParams.setConnectionTimeout(http.getParams(), mTimeout);
                    HttpConnectionParams.setSoTimeout(http.getParams(), mTimeout);
                    
                    
                    HttpPost httpPost = new HttpPost(mUrl);
                    // The stored token is sent as the Authorization header value exactly as it is.
                    httpPost.setHeader("Authorization", mBasicAuthKey);
                    httpPost.setHeader("Content-Type", "application/json");
                    StringEntity stringEntity=new StringEntity(triggersDataString, "UTF-8");
                    httpPost.setEntity(stringEntity);
                    
                    // BasicResponseHandler returns the body as a string for successful replies and
                    // throws for status 300 or above, so an error status lands in the catch below
                    // with a null result.
                    response = http.execute(httpPost, new BasicResponseHandler());
                    
                } catch (Exception e) {
                    Log.e(TAG, "Auth Check Error", e);
                    
                } finally {
                    // Runs on every path through the try and releases the client created for this
                    // single request.
                    http.close();
                }
            }
            return response;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; if the runner is null, the result is dropped.
            if (mRunner != null) {
                mRunner.onReorderPrescriptionsResponse(result, mIsOnline);
            }
        }
    };
    
    /** Default handler: sends the request with an HTTP client task. */
    private static final RequestHandler defaultRequestHandler = new RequestHandler() {
        @Override
        public void onReorderPrescriptionsRequest(Context context, String triggersDataString, ResponseHandler runner) {
            new Client(context, triggersDataString, runner).execute();
        }
    };
    
    /**
     * Shared by all callers of request and changed only through setRequestHandler.
     */
    private static RequestHandler currentRequestHandler = defaultRequestHandler;
    
    /** One at a time please. */
    public static synchronized void request(Context context, String triggersDataString, ResponseHandler runner) {
        // The lock is held only while the handler is called; with the default handler that lasts
        // until the task is queued, not until the response arrives.
        currentRequestHandler.onReorderPrescriptionsRequest(context, triggersDataString, runner);
    }
    
    public static synchronized void setRequestHandler(RequestHandler requestHandler) {
        // A null argument falls back to the default, so currentRequestHandler is never null.
        currentRequestHandler = (requestHandler != null) ? requestHandler : defaultRequestHandler;
    }
    
}
