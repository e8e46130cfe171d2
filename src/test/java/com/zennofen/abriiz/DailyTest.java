package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.Day;
import com.zennofen.abriiz.data.Dose;
import com.zennofen.abriiz.data.PointsState;

/**
 * Daily medications (doses and their order) from the home screen, the rules they rest on, and the
 * screen steps the other daily-care tests share.
 */
public class DailyTest extends AppTestBase {

	@Test
	public void recordDailyDose() {
		Daily daily = openDaily(this);
		int points = PointsState.readFromFile(app).getTotalPoints();
		ListView list = daily.findViewById(R.id.listView);
		assertEquals("Controller inhaler", text(list.getChildAt(0), R.id.text));
		list.getChildAt(1).findViewById(R.id.checkBox).performClick();
		// The seed's 3-day streak gives 225 points, 30% of them the medication pool, shared by 2 doses.
		assertEquals(points + 34, (int) PointsState.readFromFile(app).getTotalPoints());
		View asNeeded = list.getChildAt(4);
		asNeeded.findViewById(R.id.textView).performClick();
		asNeeded.findViewById(R.id.textView).performClick();
		assertEquals("2", text(asNeeded, R.id.editText));
		((EditText) asNeeded.findViewById(R.id.editText)).setText("1");
		daily.findViewById(R.id.back).performClick();
		leave();
		waitUntil(() -> today().has("taken_count"));
		assertTrue(today().getAsJsonObject("taken").get("61").getAsBoolean());
		assertEquals(1, today().getAsJsonObject("taken_count").get("63").getAsInt());
	}

	@Test
	public void reorderPrescriptions() {
		Daily daily = openDaily(this);
		daily.findViewById(R.id.edit).performClick();
		idle();
		drag(this, daily.findViewById(R.id.list), 0, 1);
		daily.findViewById(R.id.back).performClick();
		ListView list = daily.findViewById(R.id.listView);
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		idle();
		assertEquals("Rescue inhaler", text(list.getChildAt(0), R.id.text));
		assertEquals(2, prescription("Rescue inhaler").get("sort_number").getAsInt());
		assertEquals(1, prescription("Controller inhaler").get("sort_number").getAsInt());
	}

	@Test
	public void takenStateFollowsTheRows() {
		Daily daily = openDaily(this);
		ListView list = daily.findViewById(R.id.listView);
		Day today = daily.getPatientInfo().getToday();
		Dose scheduled = today.getPrescriptions().get(51).getDoses().get(61);
		Dose asNeeded = today.getPrescriptions().get(52).getDoses().get(63);
		View check = list.getChildAt(1).findViewById(R.id.checkBox);
		check.performClick();
		assertTrue(scheduled.isTaken());
		check.performClick();
		assertFalse(scheduled.isTaken());
		assertTrue(today.isDirty());

		// A tap gives 1 to an empty field; typed numbers below 1 count 0.
		EditText count = list.getChildAt(4).findViewById(R.id.editText);
		count.setText("");
		list.getChildAt(4).findViewById(R.id.textView).performClick();
		assertEquals(1, (int) asNeeded.getTakenCount());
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

	static Daily openDaily(AppTestBase test) {
		click(test.home(), "Daily Medications");
		return test.await(Daily.class);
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

	/** Today's day of the seed patient as the server holds it (empty until a sync brings it). */
	static JsonObject today() {
		JsonObject days = patientOnServer().getAsJsonObject("days");
		String date = LocalDate.now().toString();
		return days.has(date) ? days.getAsJsonObject(date) : new JsonObject();
	}

	static JsonObject prescription(String name) {
		for (JsonElement rx : patientOnServer().getAsJsonArray("prescriptions")) {
			if (rx.getAsJsonObject().get("name").getAsString().equals(name)) {
				return rx.getAsJsonObject();
			}
		}
		return null;
	}
}
