/*
 * Stand-in for the legacy GCM client library's GCMBroadcastReceiver (com.google.android.gcm is
 * not served). It hands each GCM intent to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
		setResult(android.app.Activity.RESULT_OK, null, null);
	}
}
