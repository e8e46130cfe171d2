package com.zennofen.abriiz;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.ThemeType;
import com.zennofen.abriiz.ui.Resources;

/**
 * The newer notification APIs are only reached behind Build.VERSION checks.
 */
@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {

	public static String TAG = "GCMIntentService";

	@Override
	protected void onError(Context c, String e) {
		Log.e(TAG, "Error in GCMIntentService: " + e);
	}

	@Override
	protected void onMessage(Context c, Intent message) {
		String msg       = message.getStringExtra("message");
		String strAction = message.getStringExtra("action");
		
		// A missing or empty action becomes "none", which matches no branch in buildIntent, so the
		// tap opens Abriiz.
		if(strAction == null || "".equals(strAction)) {strAction = "none";}
		
		Integer notifId;
		// A missing or non-numeric messageId makes parseInt throw, and the default ID is used
		// instead. Messages that share an ID replace each other's notification.
		try {notifId = Integer.parseInt(message.getStringExtra("messageId"));} 
		catch (Exception e) {
			Log.d("TAG","Guessing no message id passed");
			notifId = IntentExtras.NOTIFICATION_ID_GCM_DEFAULT;
		}
		
		// Recipient will tap the notification to open the app.
		generateNotification(getApplicationContext(), msg, notifId, strAction);
	}

	@Override
	protected void onRegistered(Context c, String deviceToken) {
		Log.d("onRegistered", deviceToken);
		// send the device token to the server as part of patient.
		Patient patient = Patient.readFromFile(c);
		// Nothing happens until a patient is stored locally. The token is saved to the file before
		// the sync starts.
		if (patient != null) {
			patient.getBasicInformation().setDeviceToken(deviceToken);
			patient.getBasicInformation().setDeviceType("android");
			patient.saveToFile();
			Patient.syncToServer(c, true);
		}
	}

	@Override
	protected void onUnregistered(Context c, String deviceToken) {
		Log.d("onUnregistered", deviceToken);
	}

	private void generateNotification(Context context, String msg, Integer notifId, String action) {
		
		ThemeType minorTheme = ThemeType.current(context);
		TypedArray abriiz_theme = minorTheme.getAttributes(context);
		
		abriiz_theme.recycle();
		
		// Two separate versions of Notification for different versions of the Android OS.
		if(Build.VERSION.SDK_INT < 16) {			
			// Below API 16 the support builder is used, because Notification.Builder.build() and
			// BigTextStyle need API 16.
			NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle("Abriiz")
			.setTicker(msg)
			.setContentText(msg)
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_ALL);
									
			notifBuilder.setContentIntent(buildIntent(context, notifId, msg, action));
			
			NotificationManager notifMgr = (NotificationManager) 
		               context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			PowerManager pm = (PowerManager) 
		               context.getSystemService(Context.POWER_SERVICE);
			
			// The wake lock turns the screen on, dimmed, so the arrival is seen. ON_AFTER_RELEASE
			// keeps it lit briefly after release.
			PowerManager.WakeLock wl = pm.newWakeLock(
				      PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				      | PowerManager.ON_AFTER_RELEASE, TAG);
			wl.acquire();
			
			// The lock is released in finally, so a failing notify never leaves it held.
			try {
			    notifMgr.notify(notifId, notifBuilder.build());
			} finally {
				wl.release();
			}
			
			
		} else {
			Notification noti = new Notification.Builder(context)
	        .setContentTitle("Abriiz")
	        .setContentText(msg)	        
	        .setSmallIcon(R.drawable.ic_launcher) //icon from resources
	        .setStyle(new Notification.BigTextStyle().bigText(msg))
	        .setDefaults(Notification.DEFAULT_ALL)
	        .build();
			
			noti.setLatestEventInfo(context, "Abriiz", msg, buildIntent(context, notifId, msg, action));
			
			NotificationManager notificationManager =
		        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
			// hide the notification after its selected
			noti.flags |= Notification.FLAG_AUTO_CANCEL;

			PowerManager pm = (PowerManager) 
		               context.getSystemService(Context.POWER_SERVICE);
			
			PowerManager.WakeLock wl = pm.newWakeLock(
				      PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				      | PowerManager.ON_AFTER_RELEASE, TAG);
			wl.acquire();
			
			try {
			notificationManager.notify(notifId, noti);
			} finally {
				wl.release();
			}
		}
	}

	/**
	 * Create a pending intent that opens the activity matching the action.
	 *
	 * @param context The context in which we want an intent built.
	 * @param notifId The ID of the notification being created.
	 * @param msg The notification message.
	 * @param action The action of the push notification.
	 * @return The PendingIntent to allow us to tap on an alert.
	 */
	private static PendingIntent buildIntent(Context context, Integer notifId, String msg, String action) {
		
		Class<?> goToActivity        = Abriiz.class;
		int activityLaunchIndicator  = 0;
		
		// Three goal actions open Goals. Any other action keeps the Abriiz default.
		if(action.equals("goals#create") || action.equals("goals") || action.equals("goals#restarted")) {
			goToActivity           = Goals.class;
			activityLaunchIndicator  = IntentExtras.ACTIVITY_GOALS;
		} 
		else if (action.equals("patient#update")){
			goToActivity           = Daily.class;			
			activityLaunchIndicator  = IntentExtras.ACTIVITY_DAILY_MEDS;
		}
		else if (action.equals("resources")){
			goToActivity           = com.zennofen.abriiz.ui.Resources.class;			
			activityLaunchIndicator  = IntentExtras.ACTIVITY_RESOURCES;
		}
		
		Intent resultIntent = null;
		
		// From API 12 the target activity is opened directly. Older versions start Abriiz and pass
		// the target as an extra.
		if(Build.VERSION.SDK_INT >= 12) {
			resultIntent = new Intent(context, goToActivity);
		} else {
			// For older OSes we just start the app and pass
			//  the activity to switch to as an extra.
			resultIntent = new Intent(context, Abriiz.class);
			
			// Actions that matched no branch keep indicator 0, which is below ACTIVITY_MINIMUM, so
			// no extra is added.
			if(activityLaunchIndicator >= IntentExtras.ACTIVITY_MINIMUM) {
				resultIntent.putExtra(IntentExtras.NAME_LAUNCH_ACTIVITY, activityLaunchIndicator);
			}
		}
				
		// The stack builder object will contain an artificial back stack for 
		//  the started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(Goals.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		
		// notifId is also the request code. With FLAG_CANCEL_CURRENT, a new notification with the
		// same ID cancels the earlier intent, while different IDs keep separate ones.
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            notifId,
		            PendingIntent.FLAG_CANCEL_CURRENT
		        );
		
		return resultPendingIntent;
	}
	
}
