/*
 * Runs a login check for a username and code and exposes the parsed XML reply. request passes each
 * call to the current RequestHandler, and the default handler builds a Client task. The Client
 * constructor checks the arguments, records online status and builds the validation URL, and the
 * task then sends a GET in the background. AbriizXStream parses the reply body into this class,
 * and the ResponseHandler receives it on the main thread with the online flag and the original
 * credentials. The handler gets null instead when offline, when no URL was built, when the body is
 * empty, or on any error.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.content.res.Resources;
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

@XStreamAlias("response")
public class AbriizLogin {

    private static final String TAG = "AbriizLogin";
    
    /**
     * The default handler builds a new Client for each request, so each call makes its own network
     * round trip.
     */
    private static final RequestHandler defaultRequestHandler = new RequestHandler() {
        @Override
        public void onAbriizLoginRequest(Context context, String username, String userCode, ResponseHandler runner) {
            Client client = new Client(context, username, userCode, runner);
            client.execute();
        }
    };
    /**
     * Can be replaced through setRequestHandler, letting another handler answer requests instead
     * of the default Client.
     */
    private static RequestHandler currentRequestHandler = defaultRequestHandler;

    public interface RequestHandler {
        void onAbriizLoginRequest(Context context, String username, String userCode, ResponseHandler runner);
    }
    
    public interface ResponseHandler {
        void onAbriizLoginResponse(AbriizLogin result, boolean isOnline, String username, String userCode);
    }
    
    
    /**
     * These fields are filled only by XStream from the reply's child elements named in the
     * aliases, and any element the reply lacks leaves its field null.
     */
    @XStreamAlias("result")
    private String mResult;
    public String getResult() {
        return this.mResult;
    }
 
    @XStreamAlias("condition")
    private String mCondition;
    public String getCondition() {
        return this.mCondition;
    }
    
    @XStreamAlias("first_name")
    private String mFirst_name;
    public String getmFirst_name() {
		return mFirst_name;
	}
    
    @XStreamAlias("last_name")
    private String mLast_name;
    public String getmLast_name() {
		return mLast_name;
	}
	
    @XStreamAlias("allow_change_i_will_i_may")
    private String mAllow_change_i_will_i_may;
    public String getmAllow_change_i_will_i_may() {
		return mAllow_change_i_will_i_may;
	}
    
    
    /**
     * True only when the result element was present and non-empty.
     */
    public boolean isPopulated() {
        return (this.mResult != null && this.mResult.length() > 0);
    }
    
    /**
     * Private, so instances come only from deserialization.
     */
    private AbriizLogin() {        
    }
    
    
    /**
     * Synchronized with setRequestHandler so a handler swap cannot interleave with a dispatch.
     * With the default handler, the Client constructor runs on the caller's thread, so its
     * IllegalArgumentException reaches whoever called request.
     */
    public static synchronized void request(Context context, String username, String userCode, ResponseHandler runner) {
        currentRequestHandler.onAbriizLoginRequest(context, username, userCode, runner);
    }
    
    /**
     * Passing null restores the default handler.
     */
    public static synchronized void setRequestHandler(RequestHandler handler) {
        currentRequestHandler = (handler == null ? defaultRequestHandler : handler);
    }
    
    
    private static class Client extends AsyncTask<Void, Void, AbriizLogin> {
        private String mUrl;
        private String mUsername;
        private String mUserCode;
        private ResponseHandler mRunner;
        private int mTimeout;
        private boolean mIsOnline;
        private String mBasicAuthKey;
        
        /**
         * Rejects a null context and a null or empty username or code before doing any work.
         * Online status is sampled here, when the request is made, not when the task later runs.
         */
        public Client(Context context, String username, String userCode, ResponseHandler runner) {
            if( context == null ) {
                throw new IllegalArgumentException("context cannot be null");
            }
            if( username == null || username.length() == 0 ) {
                throw new IllegalArgumentException("username cannot be empty");
            }
            if( userCode == null || userCode.length() == 0 ) {
                throw new IllegalArgumentException("userCode cannot be empty");
            }
            
            this.mIsOnline = AbriizUrl.isOnline(context);
            // If URL encoding fails, mUrl stays null and doInBackground skips the request.
            try {
                this.mUrl = AbriizUrl.getValidationUrl(context, username, userCode);
			
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, null, e);
            }
            final Resources res = context.getResources();
            this.mTimeout = res.getInteger(R.integer.http_client_timeout);
           
            this.mUsername = username;
            this.mUserCode = userCode;
            // Sent unchanged as the Authorization header of the GET.
            this.mBasicAuthKey= CurrentEnv.getAuthToken(context);
            this.mRunner = runner;
        }

        @Override
        protected AbriizLogin doInBackground(Void... params) {
        	
            // Offline or without a URL, the task returns null without creating a client.
            if( this.mIsOnline == false ) {
                Log.i(TAG, "Skipped auth check, not online");
            }
            else if( this.mUrl == null ) {
                Log.e(TAG, "Skipped auth check, url not valid: " + this.mUrl);
            }
            else {
      
                AbriizLogin abriizLogin = null;
                
                final AndroidHttpClient httpClient = AndroidHttpClient.newInstance(null);
                
                try {
                    
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), this.mTimeout );
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), this.mTimeout);
                
                    final HttpGet httpGet = new HttpGet( this.mUrl );
                    httpGet.setHeader("Authorization",this.mBasicAuthKey); // --> Authentication key
                    httpGet.setHeader("Content-Type","application/xml");
                    
                    // BasicResponseHandler throws for statuses of 300 and above. That, a timeout
                    // or an XML parse failure is caught below and yields null.
                    final String result = httpClient.execute(httpGet, new BasicResponseHandler());
                    if (result != null && result.length() > 0) {
                        // An empty body leaves abriizLogin null.
                        abriizLogin = (AbriizLogin) AbriizXStream.fromXML(result);
                    } 
                }
                catch(Exception e) {                                                
                    Log.e(TAG, "Auth Check Error", e);                    
                    abriizLogin = null;
                }
                finally {
                    //Release the client
                    httpClient.close();
                }
                
                return abriizLogin;
            }
            return null;
        }

        @Override
        protected void onPostExecute(AbriizLogin result) {
            // Runs on the main thread, and the username and code are passed back unchanged
            // alongside the result.
            if (this.mRunner != null) {
                this.mRunner.onAbriizLoginResponse(result, this.mIsOnline, this.mUsername, this.mUserCode);
            }
        }
        
    }
    
    
}
