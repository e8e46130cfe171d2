/*
 * Handles the referrer broadcast. It splits the referrer extra on percent-encoded ampersands, logs
 * the value after the encoded equals sign in each part, and stores the first part's value in
 * shared preferences under caseManagerToken. The intent is then forwarded to
 * CampaignTrackingReceiver, whether or not a referrer was present.
 */
package com.zennofen.abriiz.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.zennofen.abriiz.AbriizApplication;

public class ReferrerReceiver extends BroadcastReceiver {
    private String caseManagerToken = "com.zennofen.abriiz.cm_token";
    private String[] referrerStringArray;

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            referrerStringArray = referrer.split("%26");
            //extract and output the cm token
            for (String s: referrerStringArray) {
                String token = extractToken(s);
                Log.d("REFERRER", token);
            }
            //save preferences to shared storage
            SharedPreferences sharedPreferences = AbriizApplication.getAppContext().getSharedPreferences(
                    AbriizApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(caseManagerToken, extractToken(referrerStringArray[0])).apply();
        }
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
        receiver.onReceive(context, intent);
    }

    private static String extractToken(String s) {
        int start = s.indexOf("%3D");
        // Skips the three characters of the encoded equals sign and returns the rest. A part
        // without one yields an empty string, so "a%3Db" gives "b" and "ab" gives "".
        return start >= 0 ? s.substring(start + 3) : "";
    }
}
