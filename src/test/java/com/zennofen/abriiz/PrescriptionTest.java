package com.zennofen.abriiz;

import static com.zennofen.abriiz.DailyTest.openDaily;
import static com.zennofen.abriiz.DailyTest.prescription;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Prescriptions created, edited and deleted from Daily through DailyCreatePrescription.
 */
public class PrescriptionTest extends AppTestBase {

	@Test
	public void createPrescription() {
		DailyCreatePrescription create = openCreate();
		((EditText) create.findViewById(R.id.name_tv)).setText("Allergy tablet");
		create.findViewById(R.id.dose1TimeWindowTV).performClick();
		choose(3); // Evening, 6:00PM on both
		create.findViewById(R.id.dose1WeekdayTV).performClick();
		choose(2); // 7:00PM
		create.findViewById(R.id.dose1WeekendTV).performClick();
		choose(4); // 8:00PM
		create.findViewById(R.id.prescriptonAddLL).performClick();
		create.findViewById(R.id.dose2Rbn).performClick(); // the second dose, Morning, without reminder
		create.findViewById(R.id.back).performClick();
		waitUntil(create::isFinishing);

		JsonArray doses = prescription("Allergy tablet").getAsJsonArray("doses");
		assertEquals("Evening true 19:00 20:00", dose(doses, 0));
		assertEquals("Morning false 08:00 08:00", dose(doses, 1));
		// Daily lists the newest prescription first and its doses in the order of the time windows.
		ListView list = await(Daily.class).findViewById(R.id.listView);
		assertEquals("Allergy tablet", text(list.getChildAt(0), R.id.text));
		assertEquals("Morning", text(list.getChildAt(1), R.id.textCheckBox));
	}

	@Test
	public void prescriptionWithoutNameIsNotSent() {
		DailyCreatePrescription create = openCreate();
		create.findViewById(R.id.back).performClick();
		idle();
		assertEquals(app.getString(R.string.addMedInfo), alert());
		assertFalse(create.isFinishing());
		assertEquals(2, patientOnServer().getAsJsonArray("prescriptions").size());
	}

	@Test
	public void editPrescription() {
		DailyCreatePrescription edit = openEdit(0);
		edit.findViewById(R.id.dose1WeekdayTV).performClick();
		choose(3); // 6:30AM
		edit.findViewById(R.id.dose1WeekendTV).performClick();
		choose(3);
		edit.findViewById(R.id.dose2TimeWindowTV).performClick();
		choose(2); // Evening becomes Afternoon, 2:00PM: the old dose goes, a new one comes
		edit.findViewById(R.id.dose2Rbn).performClick();
		edit.findViewById(R.id.back).performClick();
		waitUntil(edit::isFinishing);

		JsonArray doses = prescription("Controller inhaler").getAsJsonArray("doses");
		assertEquals(2, doses.size());
		assertEquals(61, doses.get(0).getAsJsonObject().get("id").getAsInt());
		assertEquals("Morning true 06:30 06:30", dose(doses, 0));
		assertEquals("Afternoon true 14:00 14:00", dose(doses, 1));
		ListView list = await(Daily.class).findViewById(R.id.listView);
		assertEquals("6:30 AM", text(list.getChildAt(1), R.id.textCheckBox));
		assertEquals("2:00 PM", text(list.getChildAt(2), R.id.textCheckBox));
	}

	@Test
	public void deletePrescription() {
		DailyCreatePrescription edit = openEdit(1);
		edit.findViewById(R.id.prescriptonDeBtn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.deleteMedTitle), shadowOf(confirm).getTitle());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(edit::isFinishing);

		assertNull(prescription("Rescue inhaler"));
		ListView list = await(Daily.class).findViewById(R.id.listView);
		assertEquals("Controller inhaler", text(list.getChildAt(0), R.id.text));
		assertEquals(4, list.getCount()); // its 2 doses and the add footer
	}

	/** Daily's add footer: Daily sends the order, syncs and hands over to the create screen. */
	private DailyCreatePrescription openCreate() {
		Daily daily = openDaily(this);
		click(daily, "+ Add a medication");
		waitUntil(daily::isFinishing);
		return await(DailyCreatePrescription.class);
	}

	/** The setting link of a row of Daily's edit list. */
	private DailyCreatePrescription openEdit(int row) {
		Daily daily = openDaily(this);
		daily.findViewById(R.id.edit).performClick();
		idle();
		((ListView) daily.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.setting).performClick();
		return await(DailyCreatePrescription.class);
	}

	private void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** A dose as the server holds it: window, then reminder on or off, weekday and weekend time. */
	private static String dose(JsonArray doses, int index) {
		JsonObject dose = doses.get(index).getAsJsonObject();
		JsonObject alarm = dose.getAsJsonObject("alarm");
		return dose.get("time_window").getAsString() + " " + alarm.get("enabled") + " " + alarm.get("weekday").getAsString()
				+ " " + alarm.get("weekend").getAsString();
	}
}
