package com.zennofen.abriiz;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.AbriizAccount;

import server.BackendServer;

/**
 * The app under Robolectric against the server replacement: started activities are brought up as
 * Android would, and background requests are waited for on the main looper. Every test shares one
 * Robolectric sandbox (no per-test @Config), since libGDX's natives load into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The seed account (stubs/server/seed.json). */
	protected static final String USERNAME = "dev.tester+as1@mail.example";
	protected static final String CODE = "1774";

	protected static BackendServer server;

	protected Application app;

	/** The screen in front, which the next one started pauses and stops. */
	private ActivityController<? extends Activity> shown;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = BackendServer.start(BackendServer.DEFAULT_PORT);
		}
		server.reset();
		app = RuntimeEnvironment.getApplication();
		// Screens of earlier tests are never stopped; the app counts its screens in front.
		AbriizActivity.mActivityCount.set(0);
	}

	/** Stores the seed account as Login does after a successful log in. */
	protected AbriizAccount signIn(String condition) {
		AbriizAccount account = new AbriizAccount(app);
		account.setUsername(USERNAME);
		account.setUserCode(CODE);
		account.setPatientId(String.valueOf(Integer.parseInt(CODE, 16)));
		account.setCondition(condition);
		account.setAllowChange("true");
		account.setFirstName("Dev");
		account.setLastName("Tester");
		account.setFirstUse(true);
		account.setAuthSuccess(true);
		account.save();
		return account;
	}

	/**
	 * Starts an activity for the intent and brings it up to resumed and visible, as Android does:
	 * the screen in front is paused first and stopped (destroyed when finishing) afterwards, and
	 * one that finishes in onCreate is not resumed.
	 */
	protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		ActivityController<? extends Activity> previous = shown;
		if (previous != null && !previous.get().isDestroyed()) {
			previous.pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
			shown = controller;
		}
		if (previous != null && !previous.get().isDestroyed()) {
			previous.stop();
			if (previous.get().isFinishing()) {
				previous.destroy();
			}
		}
		return controller.get();
	}

	protected <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent(app, activityClass));
	}

	/** Pauses and stops the screen in front, as Android does once it finished or another covered it. */
	protected void leave() {
		if (shown != null) {
			shown.pause().stop();
			shown = null;
		}
		idle();
	}

	/** The launcher intent, as a user's tap on the app icon sends it. */
	protected Abriiz launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Abriiz home = start(Abriiz.class, intent);
		idle();
		return home;
	}

	/** Signs in and opens home once its first patient sync (the seed's questionnaire icon) and points sync are in. */
	protected Abriiz home() {
		signIn("asthma");
		Abriiz home = launch();
		waitUntil(() -> home.findViewById(R.id.questionairesImageView).getVisibility() == View.VISIBLE
				&& !text(home, R.id.pointsCounter).equals("0 pts"));
		return home;
	}

	/** The seed patient as the server holds it. */
	protected static JsonObject patientOnServer() {
		return server.getState().getAsJsonArray("patients").get(0).getAsJsonObject();
	}

	/** The intent of the activity started last, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Brings up the activity the app started last, which must be of the given class. */
	protected <T extends Activity> T next(Class<T> activityClass) {
		Intent intent = nextStarted();
		if (intent == null || intent.getComponent() == null
				|| !activityClass.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + activityClass.getName() + " to start, got " + intent);
		}
		T activity = start(activityClass, intent);
		idle();
		return activity;
	}

	/** Waits for the app to start a screen (after a server answer) and returns its intent. */
	protected Intent awaitStarted() {
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return nextStarted();
	}

	/** Waits for the screen the app starts (after a server answer) and brings it up. */
	protected <T extends Activity> T await(Class<T> activityClass) {
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return next(activityClass);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Taps the view showing exactly this text, as a user does (layout onClick handlers included). */
	protected static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	/** The message of the alert showing last (not a progress dialog), or null. */
	protected static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null
				: String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for an alert, closes it with its positive button as a user does and returns its message. */
	protected String closeAlert() {
		waitUntil(() -> alert() != null);
		String message = alert();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return message;
	}

	/** Runs what is due on the main looper, giving background requests a moment. */
	protected void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
	}

	/** Runs the main looper until the condition holds (requests run on real threads meanwhile). */
	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
