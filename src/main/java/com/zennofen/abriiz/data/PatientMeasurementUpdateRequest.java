/*
 * Posts a JSON body to a server URL built from the context, the JSON and an id, then hands the
 * response text to a callback. `request` goes through a static, swappable RequestHandler. The
 * default handler builds a `Client` AsyncTask and starts it. `Client` reads the URL, timeout, auth
 * token and online state from the Context in its constructor, sends the POST in `doInBackground`,
 * and passes the result to the callback in `onPostExecute`. The result is null when the device was
 * offline, the URL could not be built, or the request threw.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;

public class PatientMeasurementUpdateRequest
{
    private static final String TAG = "MeasurementDeleteSingleRequest.java";

    /**
     * Starts a new Client for every call; a null runner is only logged, so the request is still
     * sent and its response is dropped.
     */
    private static final RequestHandler defaultRequestHandler = new RequestHandler()
    {
        @Override
        public void onPatientMeasurementUpdateRequest(Context context, String json, ResponseHandler runner, String id)
        {
            if (runner == null){
                Log.e("patientMobileId: ","null");
            }
            new Client(context, json, runner, id).execute();
        }
    };
    /**
     * Static state shared by every caller; reads and writes go through the synchronized static
     * methods below.
     */
    private static RequestHandler currentRequestHandler = defaultRequestHandler;

    public interface RequestHandler
    {
        public void onPatientMeasurementUpdateRequest(Context context, String json, ResponseHandler runner, String id);
    }

    /**
     * Gets the response body, which is null on any failure, and the online state captured when the
     * Client was created.
     */
    public interface ResponseHandler
    {
        public void onPatientMeasurementUpdateResponse(String patientResponseXml, boolean online);
    }

    private PatientMeasurementUpdateRequest()
    {
    }

    /**
     * The lock covers only the dispatch; the network work finishes after this returns.
     */
    public synchronized static void request(Context context, String json, ResponseHandler runner, String id)
    {
        currentRequestHandler.onPatientMeasurementUpdateRequest(context, json, runner, id);
    }

    /**
     * A null handler restores the default instead of being stored, so request never calls a null
     * handler.
     */
    public static synchronized void setRequestHandler(RequestHandler handler)
    {
        if (handler == null)
        {
            currentRequestHandler = defaultRequestHandler;
        }
        else
        {
            currentRequestHandler = handler;
        }
    }

    private static class Client extends AsyncTask<Void, Void, String>{
        private String mUrl;
        private int mTimeout;
        private String mBasicAuthKey;
        private ResponseHandler mRunner;
        private boolean mIsOnline;
        private String mErrorMessage;
        private String json;

        /**
         * All Context lookups happen here; doInBackground uses only these captured fields.
         */
        public Client(Context context, String json, ResponseHandler runner, String id){
            if (context == null){
                throw new IllegalArgumentException("context cannot be null");
            }

            mIsOnline = AbriizUrl.isOnline(context);
            if (runner == null){
                Log.e("Client: ","null");
            }
            // On an encoding failure mUrl stays null, and doInBackground then skips the request.
            try{
                mUrl = AbriizUrl.getPatientMeasurementUpdateRequest(context, json, id);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, null, e);
            }

            mTimeout = context.getResources().getInteger(R.integer.http_client_timeout);
            mBasicAuthKey = CurrentEnv.getAuthToken(context);
            mRunner = runner;
            this.json = json;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String xmlReturn = null;

            // Offline: no network call is made and the result is null.
            if (!mIsOnline){
                Log.e(TAG, "Skipped auth check, not online");
            }
            else if (mUrl == null){
                Log.e(TAG, "Skipped auth check, url not valid: " + mUrl);
                mErrorMessage = "Skipped auth check, url not valid.";
            }
            else {
                // A fresh client for each request, closed in the finally block.
                AndroidHttpClient httpClient = AndroidHttpClient.newInstance(null);

                try{
                    // The one configured value serves as both the connect and the read timeout, in
                    // milliseconds.
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), mTimeout);
					HttpConnectionParams.setSoTimeout(httpClient.getParams(), mTimeout);

                    HttpPost request = new HttpPost(mUrl);
                    request.setHeader("Authorization", mBasicAuthKey);
                    request.setHeader("Content-Type", "application/json");
                    // The body is always UTF-8, whatever the platform default is.
                    StringEntity stringEntity = new StringEntity(json, "UTF-8");
                    request.setEntity(stringEntity);

                    Log.i(TAG, "MeasurementRequestUrl:"+mUrl);
                    Log.i(TAG, "Authorization:"+"<hidden>");
                    Log.i(TAG, "Content-Type:"+"application/json");
                    Log.i(TAG, "Entity:"+ json);

                    // BasicResponseHandler returns the body as text and throws for any status of
                    // 300 or above, which lands in the catch with a null result.
                    xmlReturn = httpClient.execute(request, new BasicResponseHandler());
                }
                catch (Exception ex){
                    Log.e(TAG, "Auth Check Error", ex);
                    mErrorMessage = ex.getMessage();
                }
                finally{
                    httpClient.close();
                }
            }

            return xmlReturn;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // With no runner the result is dropped; otherwise a null result plus the online flag
            // tells an offline case apart from a failed request.
            if (mRunner != null){
                mRunner.onPatientMeasurementUpdateResponse(result, mIsOnline);
            }
        }

    }
}
