package com.zennofen.abriiz;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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

	/** The launcher intent, as a user's tap on the app icon sends it. */
	protected Abriiz launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Abriiz home = start(Abriiz.class, intent);
		idle();
		return home;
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

	/** Runs what is due on the main looper, giving background requests a moment. */
	protected void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
	}

	/** Runs the main looper until the condition holds (requests run on real threads meanwhile). */
	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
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
