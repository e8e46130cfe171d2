package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.zennofen.abriiz.ui.Resources;

public class PushTest extends AppTestBase {

	/** Registration after the first sync sends the device token in a patient sync; a message's notification opens its screen. */
	@Test
	public void registrationReachesServerAndMessageOpensItsScreen() throws Exception {
		home();
		runService();
		waitUntil(() -> !GCMRegistrar.getRegistrationId(app).isEmpty());
		String token = GCMRegistrar.getRegistrationId(app);
		waitUntil(() -> token.equals(patientOnServer().get("device_token").getAsString()));

		Notification notification = push("New reading material", "resources", "7");
		assertEquals("New reading material", notification.extras.getString(Notification.EXTRA_TEXT));
		notification.contentIntent.send();
		idle();
		next(Resources.class);
	}

	/** The notification opens Goals for the goal actions, Daily for patient#update, else Abriiz (Resources above). */
	@Test
	public void notificationTargetsFollowTheAction() {
		String[][] cases = { { "goals", "Goals" }, { "patient#update", "Daily" }, { "points", "Abriiz" }, { null, "Abriiz" } };
		for (String[] c : cases) {
			Intent target = shadowOf(push("Hello", c[0], null).contentIntent).getSavedIntent();
			assertEquals(c[0], "com.zennofen.abriiz." + c[1], target.getComponent().getClassName());
		}
	}

	/** Delivers a GCM message as the push service does and gives the notification posted for it. */
	private Notification push(String message, String action, String messageId) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("message", message);
		if (action != null) {
			intent.putExtra("action", action);
		}
		if (messageId != null) {
			intent.putExtra("messageId", messageId);
		}
		app.sendOrderedBroadcast(intent, null);
		idle();
		runService();
		int id = messageId == null ? IntentExtras.NOTIFICATION_ID_GCM_DEFAULT : Integer.parseInt(messageId);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(manager).getNotification(id) != null);
		Notification notification = shadowOf(manager).getNotification(id);
		manager.cancelAll();
		return notification;
	}

	/** Runs GCMIntentService on the intent the GCM receiver started it with. */
	private void runService() {
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}
}
