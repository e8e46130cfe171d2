/*
 * Plain stand-in for Google Analytics' CampaignTrackingReceiver (analytics can't be had here).
 * It takes the install-referrer broadcast that ReferrerReceiver forwards and does nothing more.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	public CampaignTrackingReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
