package com.zennofen.abriiz;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

/**
 * Screen steps shared by the log-in and sign-up tests.
 */
abstract class SignInTestBase extends AppTestBase {

	/**
	 * Opens Abriiz for the intent as Android does: an activity that finishes in onCreate (no
	 * account) is not resumed.
	 */
	protected Abriiz open(Intent intent) {
		ActivityController<Abriiz> controller = Robolectric.buildActivity(Abriiz.class, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		idle();
		return controller.get();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits for the app to start a screen (after a server answer) and returns its intent. */
	protected Intent awaitStarted() {
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return nextStarted();
	}

	/** Waits for the screen the app starts after a server answer and brings it up. */
	protected <T extends Activity> T await(Class<T> activityClass) {
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return next(activityClass);
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message of the alert showing last (not a progress dialog), or null. */
	protected String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null
				: String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for an alert, closes it and returns its message. */
	protected String awaitAlert() {
		waitUntil(() -> alert() != null);
		String message = alert();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return message;
	}
}
