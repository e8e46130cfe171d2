/*
 * Posts a chosen character type and its story to the server in the background so they are shared
 * with the given care partners, then passes the server's reply and the online flag to an optional
 * callback on the UI thread. The result string has three meanings: it is empty when offline or
 * without a URL, it holds the response body on success, and it holds the exception message on any
 * failure.
 */
package com.zennofen.abriiz.game.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.CurrentEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShareAbriizlingService extends AsyncTask<Void, Void, String> {
    private final static String TAG = "ShareAbriizlingService";
    private Context mContext;
    private ShareAbriizlingResponse mRunner;
    private boolean mIsOnline;
    private String mCharacterType;
    private String mCharacterStory;
    private List<CarePartnerInfo> mPartnersList;

    public ShareAbriizlingService(Context context, ShareAbriizlingResponse runner, String characterType, String characterStory, List<CarePartnerInfo> partnersList) {
        mContext = context;
        mRunner = runner;
        mIsOnline = false;
        mCharacterType = characterType;
        mCharacterStory = characterStory;
        mPartnersList = partnersList;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Starting empty makes the offline and missing-URL paths return "" rather than null.
        String sharedResponse = "";
        mIsOnline = AbriizUrl.isOnline(mContext);
        int timeout = mContext.getResources().getInteger(R.integer.http_client_timeout);

        if (!mIsOnline) {
            Log.i(TAG, "Skipped sharing abriizling, not online");
        }
        else{
            AndroidHttpClient client = AndroidHttpClient.newInstance(null);
            try {
                String url = AbriizUrl.getShareAbriizlingUrl(mContext);
                if (url == null) {
                    Log.e(TAG, "Skipping partners list, url not valid: " + url);
                }
                else {

                    HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
                    HttpConnectionParams.setSoTimeout(client.getParams(), timeout);

                    // Post the character and story to share with the selected care partners
                    HttpPost request = new HttpPost(url);
                    request.setHeader("Authorization", CurrentEnv.getAuthToken(mContext));
                    request.setHeader("Content-Type", "application/json");

                    List<Integer>  carePartnerIDs = new ArrayList<Integer>();
                    // Only the partners' ids are sent. An empty list sends care_partners as [],
                    // while a null list throws here and is reported through the catch below.
                    for(CarePartnerInfo partnerInfo : mPartnersList){
                        carePartnerIDs.add(partnerInfo.getId());
                    }

                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    HashMap<String, Object> requestMap = new HashMap<String, Object>();
                    requestMap.put("character", mCharacterType);
                    requestMap.put("story", mCharacterStory);
                    requestMap.put("care_partners", carePartnerIDs);
                    // For character "mung", story "hi" and partner ids 4 and 9 this yields
                    // {"character":"mung","story":"hi","care_partners":[4,9]}, though a HashMap
                    // fixes no key order.
                    String requestJson = gson.toJson(requestMap, new TypeToken<HashMap<String, Object>>(){}.getType());

                    JSONObject holder = new JSONObject();
                    // As with game_state in GameStateSyncService, the share data travels as a JSON
                    // string inside the outer object, not as a nested object.
                    holder.put("share_data", requestJson);
                    StringEntity se = new StringEntity(holder.toString(), "UTF-8");
                    request.setEntity(se);
                    sharedResponse = client.execute(request, new BasicResponseHandler());

                }
            }
            catch (Exception ex) {
                Log.e(TAG, "Get Goals Error", ex);
                // The message replaces the result so the callback can see the cause; getMessage
                // may return null, so the callback can receive null here.
                sharedResponse = ex.getMessage();
            }
            finally {
                client.close();
            }

        }

        return sharedResponse;
    }

    @Override
    protected void onPostExecute(String sharedResponse) {
        // Without a runner the server's reply is dropped.
        if (mRunner != null) {
            mRunner.onShareAbriizlingResponse(sharedResponse, mIsOnline);
        }
    }

    public static interface ShareAbriizlingResponse {
        void onShareAbriizlingResponse(String response, boolean isOnline);
    }
}
