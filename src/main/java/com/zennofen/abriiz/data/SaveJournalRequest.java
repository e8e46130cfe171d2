/*
 * Saves a journal entry by posting a JSON body, with the stored auth token, to either a create
 * endpoint or an update endpoint for a given entry id. The response string comes back to a
 * callback on the main thread. request() forwards to a replaceable RequestHandler whose default
 * starts a Client AsyncTask. The Client chooses the URL and reads its online flag, timeout and
 * token from the Context when it is built. Being offline, failing to build the URL or any request
 * error gives the callback null. The condition and result fields with their getters are an
 * unrelated data holder.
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

public class SaveJournalRequest {
    private static final String TAG = "SaveJournalRequest";
    /**
     * Not assigned in this class; the alias names the XStream element condition.
     */
    @XStreamAlias("condition")
    private String mCondition;
    
    @XStreamAlias("result")
    private String mResult;
    
    private SaveJournalRequest() {
    }
    
    public String getResult() {
        return mResult;
    }
    
    public String getCondition() {
        return mCondition;
    }
    
    /**
     * True only for a non-null, non-empty result; "" gives false.
     */
    public boolean isPopulated() {
        return (mResult != null && mResult.length() > 0);
    }
    
    /**
     * Gets the response body, or null when nothing was sent or the call failed; isOnline tells an
     * offline skip from a failure.
     */
    public static interface ResponseHandler {
        void onSaveJournalResponse(String jsonStr, boolean isOnline);
    }
    
    /**
     * journalEntryId selects create versus update; the default implementation forwards all
     * arguments to a new Client.
     */
    public static interface RequestHandler {
        void onSaveJournalRequest(Context context, String triggersData, String journalEntryId, ResponseHandler runner);
    }
    
    /**
     * One-shot task; the endpoint choice and all Context reads happen in the constructor on the
     * calling thread.
     */
    private static class Client extends AsyncTask<Void, Void, String> {
        
        private String triggersDataString;

        private ResponseHandler mRunner;
        private boolean mIsOnline;
        private String mUrl;
        private int mTimeout;
        private String mBasicAuthKey;
        
        public Client(Context context, String triggersDataString, String journalEntryId, ResponseHandler runner) {
            if (context == null) {
                throw new IllegalArgumentException("context cannot be null");
            }
            
            // Read once here and handed to the callback unchanged, even if connectivity changes
            // before the POST runs.
            mIsOnline = AbriizUrl.isOnline(context);
            
            try {
                // No entry id means a new journal entry; otherwise update the existing one
                if (journalEntryId==null) {
                    mUrl = AbriizUrl.getCreateJournalPathUrl(context);
                }else {
                    // For example, an id of "42" goes into the update URL, while the same body
                    // with a null id is sent to the create URL.
                    mUrl = AbriizUrl.getUpdateJournalPathUrl(context, journalEntryId);
                }
                
            } catch (UnsupportedEncodingException e) {
                // Whichever builder throws, mUrl stays null and the task later returns null
                // without sending.
                Log.e(TAG, null, e);
            }
            Log.e("SaveShareInfoRequest mUrl=====", ""+mUrl);
            mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
            mBasicAuthKey = CurrentEnv.getAuthToken(context);
            
            mRunner = runner;
            this.triggersDataString=triggersDataString;
        }
        
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            
            // Both skip branches leave response null for the callback.
            if (!mIsOnline) {
                Log.i(TAG, "Skipped auth check, not online");
                
            } else if (mUrl == null) {
                Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
                
            } else {
                AndroidHttpClient http = AndroidHttpClient.newInstance(null);
                    
                try {
                    
                    // One configured value limits both connecting and reading, in milliseconds.
                    HttpConnectionParams.setConnectionTimeout(http.getParams(), mTimeout);
                    HttpConnectionParams.setSoTimeout(http.getParams(), mTimeout);
                    
                    
                    HttpPost httpPost = new HttpPost(mUrl);
                    // The auth token is used directly as the header value.
                    httpPost.setHeader("Authorization", mBasicAuthKey);
                    httpPost.setHeader("Content-Type", "application/json");
                    StringEntity stringEntity=new StringEntity(triggersDataString, "UTF-8");
                    httpPost.setEntity(stringEntity);
                    
                    // Non-success statuses (300 and above) make BasicResponseHandler throw, so
                    // they reach the catch and the response stays null.
                    response = http.execute(httpPost, new BasicResponseHandler());
                    
                } catch (Exception e) {
                    Log.e(TAG, "Auth Check Error", e);
                    
                } finally {
                    // Always releases the client, including after an exception.
                    http.close();
                }
            }
            return response;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground finishes; a null runner drops the
            // result.
            if (mRunner != null) {
                mRunner.onSaveJournalResponse(result, mIsOnline);
            }
        }
    };
    
    /** Default handler: sends the request with an HTTP client task. */
    private static final RequestHandler defaultRequestHandler = new RequestHandler() {
        @Override
        public void onSaveJournalRequest(Context context, String triggersDataString, String journalEntryId, ResponseHandler runner) {
            new Client(context, triggersDataString, journalEntryId, runner).execute();
        }
    };
    
    
    /**
     * Shared by every call to request; only setRequestHandler replaces it.
     */
    private static RequestHandler currentRequestHandler = defaultRequestHandler;
    
    /** One at a time please. */
    public static synchronized void request(Context context, String triggersDataString, String journalEntryId, ResponseHandler runner) {
        // The lock is released once the handler returns, which with the default is right after the
        // task is queued.
        currentRequestHandler.onSaveJournalRequest(context, triggersDataString, journalEntryId, runner);
    }
    
    public static synchronized void setRequestHandler(RequestHandler requestHandler) {
        // A null argument restores the default handler rather than leaving none.
        currentRequestHandler = (requestHandler != null) ? requestHandler : defaultRequestHandler;
    }
}
