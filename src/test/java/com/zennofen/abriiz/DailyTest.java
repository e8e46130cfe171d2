package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.Day;
import com.zennofen.abriiz.data.Dose;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsState;

/**
 * Daily medications (J7 doses, J8 reorder) from the home screen, the rules they rest on, and the
 * screen steps the other daily-care tests share.
 */
public class DailyTest extends AppTestBase {

	@Test
	public void recordDailyDose() {
		ActivityController<Daily> daily = openDaily(this);
		int points = PointsState.readFromFile(app).getTotalPoints();
		ListView list = daily.get().findViewById(R.id.listView);
		assertEquals("Controller inhaler", text(list.getChildAt(0), R.id.text));
		list.getChildAt(1).findViewById(R.id.checkBox).performClick();
		// The seed's 3-day streak gives 225 points, 30% of them the medication pool, shared by 2 doses.
		assertEquals(points + 34, (int) PointsState.readFromFile(app).getTotalPoints());
		View asNeeded = list.getChildAt(4);
		asNeeded.findViewById(R.id.textView).performClick();
		asNeeded.findViewById(R.id.textView).performClick();
		((EditText) asNeeded.findViewById(R.id.editText)).setText("1");
		daily.get().findViewById(R.id.back).performClick();
		leave(this, daily);
		waitUntil(() -> today().has("taken_count"));
		assertTrue(today().getAsJsonObject("taken").get("61").getAsBoolean());
		assertEquals(1, today().getAsJsonObject("taken_count").get("63").getAsInt());
	}

	@Test
	public void reorderPrescriptions() {
		ActivityController<Daily> daily = openDaily(this);
		daily.get().findViewById(R.id.edit).performClick();
		idle();
		drag(this, daily.get().findViewById(R.id.list), 0, 1);
		daily.get().findViewById(R.id.back).performClick();
		ListView list = daily.get().findViewById(R.id.listView);
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		idle();
		assertEquals("Rescue inhaler", text(list.getChildAt(0), R.id.text));
		assertEquals(2, prescription("Rescue inhaler").get("sort_number").getAsInt());
		assertEquals(1, prescription("Controller inhaler").get("sort_number").getAsInt());
	}

	@Test
	public void takenStateFollowsTheRows() {
		ActivityController<Daily> daily = openDaily(this);
		ListView list = daily.get().findViewById(R.id.listView);
		Day today = daily.get().getPatientInfo().getToday();
		Dose scheduled = today.getPrescriptions().get(51).getDoses().get(61);
		Dose asNeeded = today.getPrescriptions().get(52).getDoses().get(63);
		View check = list.getChildAt(1).findViewById(R.id.checkBox);
		check.performClick();
		assertTrue(scheduled.isTaken());
		check.performClick();
		assertFalse(scheduled.isTaken());
		assertTrue(today.isDirty());

		// A tap adds one to the field's number, or gives 1 to an empty field; typed numbers below 1 count 0.
		EditText count = list.getChildAt(4).findViewById(R.id.editText);
		View label = list.getChildAt(4).findViewById(R.id.textView);
		count.setText("");
		label.performClick();
		assertEquals(1, (int) asNeeded.getTakenCount());
		count.setText("5");
		label.performClick();
		assertEquals("6", count.getText().toString());
		assertEquals(6, (int) asNeeded.getTakenCount());
		count.setText("-");
		assertEquals(0, (int) asNeeded.getTakenCount());
	}

	@Test
	public void medicationPointsStayWithinTheDaysPool() {
		PointsState points = new PointsState();
		points.setDailyStreakPoints();
		// A 1-day streak earns 75 points; the medication pool is 30% of them, 23, split over 2 doses.
		assertEquals(12, (int) points.getMedicationIndividualPointsWithCap(2));
		assertEquals(11, (int) points.getMedicationIndividualPointsWithCap(2));
		assertEquals(0, (int) points.getMedicationIndividualPointsWithCap(2));
		assertEquals(-12, (int) points.getMedicationIndividualPoints(2));
		assertEquals(-11, (int) points.getMedicationIndividualPoints(2));
		assertEquals(0, (int) points.getMedicationIndividualPoints(2));
	}

	// ===== Screen steps shared by the daily-care tests =====

	/** Logs in, starts the app and waits for its start-up sync of the patient and the points. */
	static Abriiz home(AppTestBase test) {
		test.signIn("asthma");
		Abriiz home = test.launch();
		TextView points = home.findViewById(R.id.pointsCounter);
		test.waitUntil(() -> Patient.readFromFile(test.app) != null && !"0 pts".contentEquals(points.getText()));
		return home;
	}

	static ActivityController<Daily> openDaily(AppTestBase test) {
		click(home(test), "Daily Medications");
		return open(test, Daily.class);
	}

	/** Taps the view showing the text, as a user does. */
	static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Brings up the screen the app started last, keeping its controller to leave it later. */
	static <T extends Activity> ActivityController<T> open(AppTestBase test, Class<T> activityClass) {
		Intent intent = test.nextStarted();
		assertEquals(activityClass.getName(), intent == null ? null : intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		test.idle();
		return controller;
	}

	/** Leaves the screen as Android does once it finished or another covered it (its onStop syncs). */
	static void leave(AppTestBase test, ActivityController<?> screen) {
		screen.pause().stop();
		test.idle();
	}

	/** Long-presses a row of the list and drags it onto another row, as a finger does. */
	static void drag(AppTestBase test, ListView list, int from, int to) {
		float x = list.getWidth() / 2f;
		float fromY = list.getChildAt(from).getTop() + 5;
		float toY = list.getChildAt(to).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
		test.idle();
	}

	/** The seed patient as the server holds it. */
	static JsonObject patient() {
		return server.getState().getAsJsonArray("patients").get(0).getAsJsonObject();
	}

	/** Today's day of the seed patient as the server holds it (empty until a sync brings it). */
	static JsonObject today() {
		JsonObject days = patient().getAsJsonObject("days");
		String date = LocalDate.now().toString();
		return days.has(date) ? days.getAsJsonObject(date) : new JsonObject();
	}

	static JsonObject prescription(String name) {
		for (JsonElement rx : patient().getAsJsonArray("prescriptions")) {
			if (rx.getAsJsonObject().get("name").getAsString().equals(name)) {
				return rx.getAsJsonObject();
			}
		}
		return null;
	}
}
