/*
 * Reconciles the locally saved game state with the server in the background and hands the result
 * to an optional callback on the UI thread. It reads the state from the file and calls the server
 * when the force flag is set, the file is missing or the state is dirty. When online, it first
 * pushes the local JSON to the save endpoint and then posts it again to the load endpoint. The
 * state the server returns is written to the file and read back, so the returned object matches
 * the file and its dirty flag is false. Offline, it only makes sure a default state exists on
 * disk.
 */
package com.zennofen.abriiz.game.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.CurrentEnv;
import com.zennofen.abriiz.data.Patient;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GameStateSyncService extends AsyncTask<Void, Void, GameState> {
    private final static String TAG = "GameStateSyncService";
    private Context mContext;
    private GameStateSyncResponse mRunner;
    /**
     * The flag stays false until doInBackground checks connectivity, so the callback sees false
     * after an offline run.
     */
    private boolean mIsOnline;
    private boolean mForceReload;

    public GameStateSyncService(Context context, GameStateSyncResponse runner, boolean forceReload) {
        mContext = context;
        mRunner = runner;
        mIsOnline = false;
        mForceReload = forceReload;
    }

    @Override
    protected GameState doInBackground(Void... params) {
        GameState state = GameState.readFromFile(mContext);

        // A call is needed when forced, when there is no local file or it could not be read, or
        // when the saved state is dirty.
        boolean doCall = mForceReload;
        if (state == null) {
            doCall = true;
        }
        else if (state.isDirty()) {
            doCall = true;
        }

        mIsOnline = AbriizUrl.isOnline(mContext);
        int timeout = mContext.getResources().getInteger(R.integer.http_client_timeout);

        if (!mIsOnline) {
            Log.i(TAG, "Skipped load game state, not online");

            // Offline, a missing state is replaced by a default that is saved and read back, so
            // the callback gets the on-disk copy. An existing state is returned unchanged, still
            // dirty if it was.
            if (state == null) {
                Log.d(TAG, "Will create default game state");
                state = new GameState();
                state.saveToFile(mContext);
                state = GameState.readFromFile(mContext);
            }
        }
        else if (!doCall) {
            Log.i(TAG, "Skipping sync, not dirty");
        }
        else {
            // Only @Expose fields go into the JSON, so the dirty flag is never sent.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String gameStateJson;

            if(state == null) {
                // With no local state, game_state is sent empty; the push step below is skipped
                // and only the load request goes out.
                gameStateJson = "";
            } else {
                gameStateJson = gson.toJson(state, GameState.class);
            }

            AndroidHttpClient client = AndroidHttpClient.newInstance(null);
            try {
                String url = AbriizUrl.getLoadGameStateUrl(mContext);
                // Without a load URL nothing is sent, and the locally read state, possibly null,
                // is returned.
                if (url == null) {
                    Log.e(TAG, "Skipping sync, url not valid: " + url);
                }
                else {

                    Log.d(TAG, "Game state url: " + url);
                    // The resource value serves as both the connect and the read timeout, in
                    // milliseconds.
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
                    HttpConnectionParams.setSoTimeout(client.getParams(), timeout);

                    if(doCall){
                        // The push goes out only when there is local JSON. game_state carries that
                        // JSON as a string inside the outer object, giving a body like
                        // {"game_state":"{\"characterScale\":0.33,...}","game_choice":N}.
                        if((!gameStateJson.equalsIgnoreCase(""))) {
                            Log.d(TAG, "Set update game state parameter: " + gameStateJson);
                            // Push the local state to the server first
                            HttpPost updateRequest = new HttpPost(AbriizUrl.getSaveGameStateUrl(mContext));
                            updateRequest.setHeader("Authorization", CurrentEnv.getAuthToken(mContext));
                            updateRequest.setHeader("Content-Type", "application/json");
                            JSONObject holder = new JSONObject();
                            Patient mPatient = Patient.readFromFile(AbriizApplication.getAppContext());
                            // game_choice comes from the patient record on file, not from the
                            // choice text that GameState uses to pick file names.
                            int gameChoice = mPatient.getBasicInformation().getGame().getGameChoice();
                            holder.put("game_state", gameStateJson);
                            holder.put("game_choice", gameChoice);
                            StringEntity se = new StringEntity(holder.toString(), "UTF-8");
                            updateRequest.setEntity(se);
                            // BasicResponseHandler throws HttpResponseException for a status of
                            // 300 or more, which skips the load request and lands in the handler
                            // below.
                            client.execute(updateRequest, new BasicResponseHandler());
                        }
                    }
                    // Load the game state from the server
                    HttpPost request = new HttpPost(url);
                    request.setHeader("Authorization", CurrentEnv.getAuthToken(mContext));
                    request.setHeader("Content-Type", "application/json");
                    JSONObject holder = new JSONObject();
                    Patient mPatient = Patient.readFromFile(AbriizApplication.getAppContext());
                    int gameChoice = mPatient.getBasicInformation().getGame().getGameChoice();
                    holder.put("game_state", gameStateJson);
                    holder.put("game_choice", gameChoice);
                    StringEntity se = new StringEntity(holder.toString(), "UTF-8");
                    request.setEntity(se);
                    // The load request carries the same body as the push, and its response body is
                    // parsed as a GameState JSON object.
                    gameStateJson = client.execute(request, new BasicResponseHandler());
                    // Convert the JSON response into the game state
                    state = gson.fromJson(gameStateJson, GameState.class);
                    // Persist the loaded state and read it back
                    state.saveToFile(mContext);
                    state = GameState.readFromFile(mContext);
                }
            }
            catch (HttpResponseException httpEx) {
                Integer statusCode;
                Log.e(TAG, "Load game state via web-service failed!", httpEx);
                statusCode = httpEx.getStatusCode();
                Log.e(TAG, "Status code: " + statusCode);
                // An HTTP error from either request keeps the local state, or builds a default
                // marked hasBeenSaved "TRUE" when none existed, and saves it. A dirty local state
                // stays dirty, so the next sync tries again.
                if(state == null){
                    Log.e(TAG, "Will create default game state", httpEx);
                    state = new GameState();
                    state.setHasBeenSaved("TRUE");
                }
                state.saveToFile(mContext);
                state = GameState.readFromFile(mContext);
            }
            catch (Exception ex) {
                // Any other failure is only logged; the task returns whatever state holds at that
                // point.
                Log.e(TAG, "Load game state Error", ex);
            }
            finally {
                client.close();
            }
            Log.i(TAG, "Synced with server");
        }

        return state;
    }

    @Override
    protected void onPostExecute(GameState gameState) {
        // Runs on the UI thread. The callback may get a null state, for example when the load URL
        // is missing and no file existed.
        if (mRunner != null) {
            mRunner.onGameStateSyncResponse(gameState, mIsOnline);
        }
    }

    public static interface GameStateSyncResponse {
        void onGameStateSyncResponse(GameState gameState, boolean isOnline);
    }
}
