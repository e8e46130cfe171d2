/*
 * Fetches the player's care partners from the server in the background and passes the parsed list,
 * with the online flag, to an optional callback on the UI thread. The list stays null when the
 * device is offline, when the URL is missing, or when the request or parsing fails, so a null list
 * alone does not say which of these happened.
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

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint("NewApi")
public class ListCarePartnersService extends AsyncTask<Void, Void, List<CarePartnerInfo>> {
    private final static String TAG = "ListCarePartnersService";
    private Context mContext;
    private ListCarePartnersResponse mRunner;
    private boolean mIsOnline;

    public ListCarePartnersService(Context context, ListCarePartnersResponse runner) {
        mContext = context;
        mRunner = runner;
        mIsOnline = false;
    }

    @Override
    protected List<CarePartnerInfo> doInBackground(Void... params) {
        List<CarePartnerInfo> partnersList = null;

        mIsOnline = AbriizUrl.isOnline(mContext);
        int timeout = mContext.getResources().getInteger(R.integer.http_client_timeout);

        if (!mIsOnline) {
            Log.i(TAG, "Skipped getting partners list, not online");
        }
        else{
            AndroidHttpClient client = AndroidHttpClient.newInstance(null);
            try {
                String url = AbriizUrl.getListCarePartnersUrl(mContext);
                if (url == null) {
                    Log.e(TAG, "Skipping partners list, url not valid: " + url);
                }
                else {

                    HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
                    HttpConnectionParams.setSoTimeout(client.getParams(), timeout);

                    // Request the list of care partners
                    HttpGet request = new HttpGet(url);
                    request.setHeader("Authorization", CurrentEnv.getAuthToken(mContext));
                    request.setHeader("Content-Type", "application/json");
                    // BasicResponseHandler returns the body as text and throws for a status of 300
                    // or more, which leaves the list null.
                    String patients = client.execute(request, new BasicResponseHandler());
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    // The TypeToken keeps the element type that erasure would drop, so Gson builds
                    // CarePartnerInfo objects and fills only their @Expose fields.
                    Type patientListType = new TypeToken<List<CarePartnerInfo>>() {}.getType();
                    partnersList = gson.fromJson(patients, patientListType);


                }
            }
            catch (Exception ex) {
                // Every failure, HTTP or parsing, is logged and swallowed; the client is still
                // closed in finally.
                Log.e(TAG, "Get Goals Error", ex);
            }
            finally {
                client.close();
            }

        }

        return partnersList;
    }

    @Override
    protected void onPostExecute(List<CarePartnerInfo> CarePartnersList) {
        // Runs on the UI thread after doInBackground; without a runner the fetched list is
        // discarded.
        if (mRunner != null) {
            mRunner.onListCarePartnersResponse(CarePartnersList, mIsOnline);
        }
    }

    public static interface ListCarePartnersResponse {
        void onListCarePartnersResponse(List<CarePartnerInfo> CarePartnersList, boolean isOnline);
    }
}
