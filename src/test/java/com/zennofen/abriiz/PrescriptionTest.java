package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsState;

public class PrescriptionTest extends AppTestBase {

	private final DailyTest ui = new DailyTest();

	@Before
	public void resetStatics() {
		AbriizActivity.mActivityCount.set(0);
	}

	private ActivityController<Daily> daily() {
		signIn("asthma");
		Abriiz home = launch();
		waitUntil(() -> Patient.readFromFile(app) != null && PointsState.readFromFile(app) != null);
		DailyTest.click(home, "Daily Medications");
		return open(Daily.class);
	}

	@Test
	public void createPrescription() {
		ActivityController<Daily> daily = daily();
		DailyTest.click(daily.get(), "+ Add a medication");
		waitUntil(() -> daily.get().isFinishing());
		ActivityController<DailyCreatePrescription> create = open(DailyCreatePrescription.class);
		DailyCreatePrescription c = create.get();
		((EditText) c.findViewById(R.id.name_tv)).setText("Allergy tablet");
		c.findViewById(R.id.dose1TimeWindowTV).performClick();
		choose(1);
		c.findViewById(R.id.dose1WeekdayTV).performClick();
		choose(1);
		c.findViewById(R.id.prescriptonAddLL).performClick();
		c.findViewById(R.id.dose2TimeWindowTV).performClick();
		choose(3);
		c.findViewById(R.id.dose2WeekendTV).performClick();
		choose(2);
		c.findViewById(R.id.dose2Rbn).performClick();
		c.findViewById(R.id.back).performClick();
		waitUntil(() -> c.isFinishing());
		ActivityController<Daily> after = open(Daily.class);
		System.out.println("list " + DailyTest.texts(after.get().findViewById(R.id.listView)));
		System.out.println(server.getState().getAsJsonArray("patients").get(0).getAsJsonObject().get("prescriptions"));
	}

	@Test
	public void editAndDeletePrescription() {
		ActivityController<Daily> daily = daily();
		daily.get().findViewById(R.id.edit).performClick();
		idle();
		ListView drag = daily.get().findViewById(R.id.list);
		drag.getChildAt(0).findViewById(R.id.setting).performClick();
		ActivityController<DailyCreatePrescription> edit = open(DailyCreatePrescription.class);
		DailyCreatePrescription c = edit.get();
		System.out.println("edit " + DailyTest.texts(c.getWindow().getDecorView()));
		c.findViewById(R.id.dose2Rbn).performClick();
		c.findViewById(R.id.dose1WeekdayTV).performClick();
		choose(3);
		c.findViewById(R.id.back).performClick();
		waitUntil(() -> c.isFinishing());
		System.out.println(server.getState().getAsJsonArray("patients").get(0).getAsJsonObject().get("prescriptions"));
		ActivityController<Daily> after = open(Daily.class);
		System.out.println("list " + DailyTest.texts(after.get().findViewById(R.id.listView)));
		after.get().findViewById(R.id.edit).performClick();
		idle();
		((ListView) after.get().findViewById(R.id.list)).getChildAt(1).findViewById(R.id.setting).performClick();
		ActivityController<DailyCreatePrescription> del = open(DailyCreatePrescription.class);
		del.get().findViewById(R.id.prescriptonDeBtn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("confirm " + shadowOf(confirm).getMessage() + " / " + shadowOf(confirm).getTitle());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> del.get().isFinishing());
		System.out.println(server.getState().getAsJsonArray("patients").get(0).getAsJsonObject().get("prescriptions"));
		ActivityController<Daily> last = open(Daily.class);
		System.out.println("list " + DailyTest.texts(last.get().findViewById(R.id.listView)));
	}

	private void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private <T extends android.app.Activity> ActivityController<T> open(Class<T> c) {
		return ui.openIn(this, c);
	}
}
