/*
 * Posts a JSON body to the reorder-trigger endpoint with the stored auth token and passes the
 * response string to a callback on the main thread. request() goes through a replaceable
 * RequestHandler whose default starts a Client AsyncTask. The task takes its online flag, URL,
 * timeout and token from the Context when it is constructed. Offline, URL-building failure and any
 * request error all produce a null result. The condition and result fields with their getters are
 * a plain data holder that the request code does not use.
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

public class ReorderTriggerRequest {
    private static final String TAG = "ReorderTriggerRequest";
    /**
     * Set nowhere in this class; XStream maps it to a condition element through the alias.
     */
    @XStreamAlias("condition")
    private String mCondition;
    
    @XStreamAlias("result")
    private String mResult;
    
    private ReorderTriggerRequest() {
    }
    
    public String getResult() {
        return mResult;
    }
    
    public String getCondition() {
        return mCondition;
    }
    
    /**
     * Returns false for a null or zero-length result, so a result of "" is treated as absent.
     */
    public boolean isPopulated() {
        return (mResult != null && mResult.length() > 0);
    }
    
    /**
     * Called with null whenever no body was obtained; isOnline is the value read when the request
     * was created.
     */
    public static interface ResponseHandler {
        void onReorderTriggerResponse(String jsonStr, boolean isOnline);
    }
    
    /**
     * Lets callers replace how the request is sent; the default implementation starts a Client
     * task.
     */
    public static interface RequestHandler {
        void onReorderTriggerRequest(Context context, String triggersData, ResponseHandler runner);
    }
    
    /**
     * Runs once per request; the constructor's Context reads happen on the caller's thread, before
     * any background work.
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
            
            // Kept for the response callback as well as for the skip check, even if connectivity
            // changes before the POST runs.
            mIsOnline = AbriizUrl.isOnline(context);
            
            try {
                
                mUrl = AbriizUrl.getReorderTriggerPathUrl(context);
            } catch (UnsupportedEncodingException e) {
                // A failed URL build leaves mUrl null, and doInBackground then returns null
                // without sending.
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
            
            // Both skip branches return null without creating an HTTP client.
            if (!mIsOnline) {
                Log.i(TAG, "Skipped auth check, not online");
                
            } else if (mUrl == null) {
                Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
                
            } else {
                AndroidHttpClient http = AndroidHttpClient.newInstance(null);
                    
                try {
                    
                    // One resource value serves as both the connect and the read timeout, in
                    // milliseconds.
                    HttpConnectionParams.setConnectionTimeout(http.getParams(), mTimeout);
                    HttpConnectionParams.setSoTimeout(http.getParams(), mTimeout);
                    
                    
                    HttpPost httpPost = new HttpPost(mUrl);
                    // The token is passed through exactly as CurrentEnv returns it.
                    httpPost.setHeader("Authorization", mBasicAuthKey);
                    httpPost.setHeader("Content-Type", "application/json");
                    StringEntity stringEntity=new StringEntity(triggersDataString, "UTF-8");
                    httpPost.setEntity(stringEntity);
                    
                    // A status of 300 or above makes BasicResponseHandler throw, which the catch
                    // turns into a null response.
                    response = http.execute(httpPost, new BasicResponseHandler());
                    
                } catch (Exception e) {
                    Log.e(TAG, "Auth Check Error", e);
                    
                } finally {
                    // Closes the per-request client whether the call succeeded or threw.
                    http.close();
                }
            }
            return response;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Delivered on the main thread; without a runner the result is discarded.
            if (mRunner != null) {
                mRunner.onReorderTriggerResponse(result, mIsOnline);
            }
        }
    };
    
    /** Default handler: sends the request with an HTTP client task. */
    private static final RequestHandler defaultRequestHandler = new RequestHandler() {
        @Override
        public void onReorderTriggerRequest(Context context, String triggersDataString, ResponseHandler runner) {
            new Client(context, triggersDataString, runner).execute();
        }
    };
    
    /**
     * Static, so a replacement set here affects every later request in the process.
     */
    private static RequestHandler currentRequestHandler = defaultRequestHandler;
    
    /** One at a time please. */
    public static synchronized void request(Context context, String triggersDataString, ResponseHandler runner) {
        // Synchronized only around the hand-off to the handler; the default returns as soon as the
        // task is queued.
        currentRequestHandler.onReorderTriggerRequest(context, triggersDataString, runner);
    }
    
    public static synchronized void setRequestHandler(RequestHandler requestHandler) {
        // Passing null reinstates the default handler, so request always has a handler to call.
        currentRequestHandler = (requestHandler != null) ? requestHandler : defaultRequestHandler;
    }
    
}
