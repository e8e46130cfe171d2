package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsState;
import com.zennofen.abriiz.dslv.DragSortListView;

public class DailyTest extends AppTestBase {

	@Before
	public void resetStatics() {
		AbriizActivity.mActivityCount.set(0);
	}

	@Test
	public void recordDailyDose() {
		signIn("asthma");
		Abriiz home = launch();
		waitUntil(() -> Patient.readFromFile(app) != null && PointsState.readFromFile(app) != null);
		idle();
		int before = PointsState.readFromFile(app).getTotalPoints();
		click(home, "Daily Medications");
		ActivityController<Daily> daily = open(Daily.class);
		ListView list = daily.get().findViewById(R.id.listView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("row " + i + " " + texts(row));
		}
		((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox)).performClick();
		idle();
		System.out.println("points " + before + " -> " + PointsState.readFromFile(app).getTotalPoints());
		list.getChildAt(4).findViewById(R.id.textView).performClick();
		list.getChildAt(4).findViewById(R.id.textView).performClick();
		((EditText) list.getChildAt(4).findViewById(R.id.editText)).setText("1");
		close(daily);
		waitUntil(() -> today().has("taken"));
		System.out.println(today());
	}

	@Test
	public void reorderPrescriptions() {
		signIn("asthma");
		Abriiz home = launch();
		waitUntil(() -> Patient.readFromFile(app) != null && PointsState.readFromFile(app) != null);
		click(home, "Daily Medications");
		ActivityController<Daily> daily = open(Daily.class);
		daily.get().findViewById(R.id.edit).performClick();
		idle();
		DragSortListView drag = daily.get().findViewById(R.id.list);
		System.out.println("drag rows " + drag.getChildCount() + " " + texts(drag));
		drag(drag, 0, 1);
		System.out.println("after drag " + texts(drag));
		daily.get().findViewById(R.id.back).performClick();
		waitUntil(() -> daily.get().findViewById(R.id.listView).getVisibility() == View.VISIBLE);
		idle();
		ListView list = daily.get().findViewById(R.id.listView);
		System.out.println("list " + texts(list));
		System.out.println(server.getState().getAsJsonArray("patients").get(0).getAsJsonObject().get("prescriptions"));
	}

	/** Long-presses row from of the list and drags it onto row to, as a finger does. */
	void drag(ListView list, int from, int to) {
		View source = list.getChildAt(from);
		View target = list.getChildAt(to);
		float x = source.getWidth() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, source.getTop() + 5, 0));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_MOVE, x, target.getTop() + 5, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 800, android.view.MotionEvent.ACTION_UP, x, target.getTop() + 5, 0));
		idle();
	}

	JsonObject today() {
		JsonObject days = server.getState().getAsJsonArray("patients").get(0).getAsJsonObject().getAsJsonObject("days");
		String d = java.time.LocalDate.now().toString();
		return days.has(d) ? days.getAsJsonObject(d) : new JsonObject();
	}

	static String texts(View v) {
		if (v instanceof TextView) {
			return "[" + ((TextView) v).getText() + "]";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** Clicks the view showing the text, as a user's tap does. */
	static void click(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Brings up the activity the app started last, keeping its controller to end it later. */
	<T extends Activity> ActivityController<T> open(Class<T> activityClass) {
		Intent intent = nextStarted();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		idle();
		return controller;
	}

	<T extends Activity> ActivityController<T> openIn(AppTestBase base, Class<T> activityClass) {
		Intent intent = base.nextStarted();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		base.idle();
		return controller;
	}

	/** Leaves the screen as Android does after it finishes or another covers it. */
	void close(ActivityController<?> controller) {
		controller.pause().stop();
		idle();
	}
}
