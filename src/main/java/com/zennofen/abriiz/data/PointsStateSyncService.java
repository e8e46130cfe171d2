/*
 * Loads the saved points state on a background thread, creating and saving a default one when none
 * can be read. When the device is online, it posts that state as JSON to the points-state URL and
 * replaces the local copy with the server's reply. The result of doInBackground is handed on the
 * UI thread to the PointsStateSyncResponse callback, together with the online flag set during the
 * background step. Local changes are written with saveToFile and then read back with readFromFile,
 * so the caller gets what the file holds rather than the in-memory object.
 */
package com.zennofen.abriiz.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PointsStateSyncService extends AsyncTask<Void, Void, PointsState> {

    private static final String TAG = "PointsStateSyncService";

    private Context mContext;
    /**
     * Written in doInBackground and read in onPostExecute, so the callback learns whether a sync
     * was attempted.
     */
    private boolean mIsOnline;
    /**
     * Optional callback; when null, the result of the task is dropped.
     */
    private PointsStateSyncResponse mRunner;

    public PointsStateSyncService(Context context, PointsStateSyncResponse runner) {
        this.mContext = context;
        this.mRunner = runner;
        this.mIsOnline = false;
    }

    @Override
    protected PointsState doInBackground(Void... params) {
        // A null read means there is no usable saved state; the default is saved and then read
        // back so the returned object matches the file.
        PointsState pointsState = PointsState.readFromFile(mContext);
        if (pointsState == null) {
            Log.d(TAG, "Will create default points state");
            pointsState = new PointsState();
            pointsState.saveToFile(mContext);
            pointsState = PointsState.readFromFile(mContext);
        }

        mIsOnline = AbriizUrl.isOnline(mContext);
        // The same resource value is used below for both the connection timeout and the socket
        // timeout.
        int timeout = mContext.getResources().getInteger(R.integer.http_client_timeout);
        if (!mIsOnline) {
            Log.i(TAG, "Skipped load points state, not online");
        } else {
            Gson gson = new Gson();

            String jsonPointsState = gson.toJson(pointsState, PointsState.class);
            AndroidHttpClient client = AndroidHttpClient.newInstance(null);

            try {

                String urlPointsState = AbriizUrl.getPointsStateUrl(mContext);
                if (urlPointsState == null) {
                    Log.e(TAG, "Skipping points sync, url not valid: " + urlPointsState);
                } else {
                    Log.d(TAG, "Points state url: " + urlPointsState);

                    HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
                    HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
                    HttpPost request = new HttpPost(urlPointsState);
                    request.setHeader("Authorization", CurrentEnv.getAuthToken(mContext));
                    request.setHeader("Content-Type", "application/json");

                    JSONObject holder = new JSONObject();
                    // The state JSON goes in as a string value under points_state, so the body is
                    // an object whose field holds escaped JSON text rather than a nested object.
                    holder.put("points_state", jsonPointsState);
                    StringEntity se = new StringEntity(holder.toString(), "UTF-8");
                    request.setEntity(se);

                    // BasicResponseHandler returns the body for 2xx statuses and throws
                    // HttpResponseException for any other status, which is handled by the first
                    // catch.
                    jsonPointsState = client.execute(request, new BasicResponseHandler());

                    pointsState = gson.fromJson(jsonPointsState, PointsState.class);
                    pointsState.saveToFile(mContext);

                    pointsState = PointsState.readFromFile(mContext);
                }
            } catch (HttpResponseException e) {
                Log.e(TAG, "Load points state via web-service failed!", e);
                Integer statusCode = e.getStatusCode();
                Log.e(TAG, "Status code: " + statusCode);
                // After a non-2xx reply the current state is saved and read back again; the null
                // check covers a case where an earlier readFromFile returned null.
                if (pointsState == null) {
                    Log.e(TAG, "Will create default points state", e);
                    pointsState = new PointsState();
                }
                pointsState.saveToFile(mContext);
                pointsState = PointsState.readFromFile(mContext);
            } catch (Exception e) {
                // Any other failure is only logged, and the method returns whatever pointsState
                // held when the exception was thrown.
                Log.e(TAG,"Load points state error", e);
            } finally {
                // Each task creates its own client, so it is closed here on every path.
                client.close();
            }

            Log.i(TAG, "Synced with server");
        }
        return pointsState;
    }

    @Override
    protected void onPostExecute(PointsState pointsState) {
        if (mRunner != null) {
            // Runs on the UI thread; isOnline tells the callback whether the returned state is
            // only the local copy.
            mRunner.onPointsStateSyncResponse(pointsState, mIsOnline);
        }
    }

    public interface PointsStateSyncResponse {
        public void onPointsStateSyncResponse(PointsState pointsState, boolean isOnline);
    }
}
