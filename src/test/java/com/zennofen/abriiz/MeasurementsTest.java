/*
 * Drives the measurement screens: Measurements, Readings, the catalogue, the add and custom-add
 * screens, and the edit list. Each test checks three places: the tables on screen, the saved
 * Patient and PointsState files, and the patient JSON the server holds. The private helpers move
 * between screens in order: measurements from home, open a row into Readings, and done back to
 * Measurements. catalogue and pick reach the add screens the same way. Every step waits for the
 * next activity before touching it.
 */
package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.Measurement;
import com.zennofen.abriiz.data.MeasurementAddSingleRequest;
import com.zennofen.abriiz.data.MeasurementContext;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsState;
import com.zennofen.abriiz.ui.MeasurementsAddCustom;

/**
 * Measurements, readings and the measurement screens. Seed: Peak Flow (whole number,
 * contexts Morning and Evening), Steps (step counter source) and Sleep (decimal, custom), with 1,250
 * points and a 3-day streak: a 45-point pool over today's 3 readings (Peak Flow's two contexts
 * and Sleep), 15 points each.
 */
public class MeasurementsTest extends AppTestBase {

	/**
	 * Clicking the home button starts Measurements; await hands back the new activity so the
	 * caller never touches a screen that has not started yet.
	 */
	private Measurements measurements(Abriiz home) {
		home.findViewById(R.id.measurementsButton).performClick();
		return await(Measurements.class);
	}

	/** The table of the measurement at this position on Measurements. */
	private static ViewGroup table(Measurements screen, int index) {
		// Children of the layout are one table per tracked measurement in server order, then the
		// add footer last. Inside a table, child 0 is the measurement row, 1 a divider and
		// contexts start at 2.
		return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.measurementLinearLayout)).getChildAt(index);
	}

	/**
	 * Row 0 opens the measurement itself; row 2 opens its first context row, as the fraction test
	 * does for Sitting.
	 */
	private Readings open(Measurements screen, int index, int row) {
		table(screen, index).getChildAt(row).performClick();
		return await(Readings.class);
	}

	/** Types the reading (top and bottom for a fraction) and presses Done. */
	private Measurements done(Readings readings, String... values) {
		// Two values go to the fraction fields. Otherwise one field is chosen: multipleEditText
		// when the layout has contexts, else singleEditText. With no values the loop never runs,
		// so Done is pressed without typing, as in the Steps test.
		int[] fields = values.length == 2 ? new int[] { R.id.fractionTopEditText, R.id.fractionBottomEditText }
				: new int[] { readings.findViewById(R.id.multipleEditText) != null ? R.id.multipleEditText : R.id.singleEditText };
		for (int i = 0; i < values.length; i++) {
			((EditText) readings.findViewById(fields[i])).setText(values[i]);
		}
		// The back button acts as Done, saving the reading before Measurements returns.
		readings.findViewById(R.id.back).performClick();
		return await(Measurements.class);
	}

	private int total() {
		// Reads the total from the saved PointsState rather than the screen, so it checks what was
		// stored.
		return PointsState.readFromFile(app).getTotalPoints();
	}

	@Test
	public void readingGoesIntoTodayWithPointsAndReachesServer() {
		Measurements list = measurements(home());
		assertEquals("Peak Flow", text(table(list, 0), R.id.measurementNameTextView));
		assertEquals("Steps", text(table(list, 1), R.id.measurementNameTextView));
		assertEquals("Sleep", text(table(list, 2), R.id.measurementNameTextView));

		// Peak Flow has contexts, so 410 goes into multipleEditText for the first context,
		// Morning.
		list = done(open(list, 0, 0), "410");

		// Row, divider, then the Morning context with its reading.
		View morning = table(list, 0).getChildAt(2);
		assertEquals("Morning", text(morning, R.id.measurementNameTextView));
		assertEquals("410", text(morning, R.id.measurementRecordingTextView));
		assertEquals("L/min", text(morning, R.id.measurementUnitTextView));
		// The reading is stored on the first context of today's first measurement.
		assertEquals("410", Patient.readFromFile(app).getToday().getMeasurements().get(0).getContexts().get(0).getRecording());
		// 45 points over 3 readings gives 15 each, so the total becomes 1,250 + 15 = 1,265.
		assertEquals("+15", text(list, R.id.pointsFooterTextView));
		assertEquals(1265, total());

		// Leaving Measurements sends the changed day in the patient sync.
		leave();
		// The server keys the reading by context id; 91 is Morning, as the edit test's contexts
		// show.
		waitUntil(() -> patientOnServer().toString().contains("\"91\":\"410\""));
	}

	@Test
	public void sourceSyncShowsSyncedValueTenTimesPerHomeVisit() {
		Readings readings = open(measurements(home()), 1, 0);
		// The server's step counter gives 6512, 8123, 10040 in turn.
		String[] synced = { "6512", "8123", "10040" };
		// Each press of edit syncs once; i % 3 cycles the three values, so i = 9 expects 6512
		// again.
		for (int i = 0; i < 10; i++) {
			readings.findViewById(R.id.edit).performClick();
			String value = synced[i % 3];
			waitUntil(() -> value.equals(text(readings, R.id.measurementRecordingTextView)));
		}
		// The eleventh press in this visit is refused with the limit alert, so the server count
		// stays at 10.
		readings.findViewById(R.id.edit).performClick();
		idle();
		assertEquals(app.getString(R.string.measurement_source_sync_limit), alert());
		assertEquals(10, patientOnServer().get("source_syncs").getAsInt());

		// After a new home visit the count is open again, and the next sync brings the server to
		// 11.
		Readings again = open(measurements(home()), 1, 0);
		again.findViewById(R.id.edit).performClick();
		waitUntil(() -> patientOnServer().get("source_syncs").getAsInt() == 11);
	}

	/** The catalogue, once it lists the custom entry and the measurements not tracked yet. */
	private MeasurementsAddList catalogue(Measurements list, int rows) {
		ViewGroup tables = (ViewGroup) list.findViewById(R.id.measurementLinearLayout);
		// The last child of the layout is the add footer; its tv_add opens the catalogue.
		tables.getChildAt(tables.getChildCount() - 1).findViewById(R.id.tv_add).performClick();
		MeasurementsAddList catalogue = await(MeasurementsAddList.class);
		// The list fills only after loading, so this waits for the expected number of laid-out
		// rows.
		waitUntil(() -> ((ListView) catalogue.findViewById(R.id.listview)).getChildCount() == rows);
		return catalogue;
	}

	private <T extends Activity> T pick(MeasurementsAddList catalogue, int position, Class<T> next) {
		ListView rows = (ListView) catalogue.findViewById(R.id.listview);
		// The position doubles as the item id for the click.
		rows.performItemClick(rows.getChildAt(position), position, position);
		return await(next);
	}

	private static void type(ListView rows, int row, String name) {
		((EditText) rows.getChildAt(row).findViewById(R.id.etText)).setText(name);
	}

	@Test
	public void catalogueMeasurementsAreAddedWithContextsTargetAndSource() {
		// Three rows: the custom entry, then the two measurements not tracked yet.
		MeasurementsAddList catalogue = catalogue(measurements(home()), 3);
		// Row 0 is the custom entry; Blood Pressure and Weight are the ones not tracked yet.
		assertEquals("Blood Pressure", text(((ListView) catalogue.findViewById(R.id.listview)).getChildAt(1), R.id.measurement_name));
		MeasurementsAddSingle single = pick(catalogue, 1, MeasurementsAddSingle.class);
		((EditText) single.findViewById(R.id.et_fractionTopEditText)).setText("120");
		((EditText) single.findViewById(R.id.et_fractionBottomEditText)).setText("80");
		// Rows 0 and 1 hold the catalogue's Sitting and Standing; row 2 is the add row, and
		// clicking it makes it an editable row for Lying.
		ListView contexts = (ListView) single.findViewById(R.id.listview);
		contexts.getChildAt(2).findViewById(R.id.tv_add).performClick();
		idle();
		type(contexts, 2, "Lying");
		single.findViewById(R.id.back).performClick();
		Measurements list = await(Measurements.class);

		assertEquals("Blood Pressure", text(table(list, 3), R.id.measurementNameTextView));
		JsonObject added = patientOnServer().getAsJsonArray("measurements").get(3).getAsJsonObject();
		// A fraction target is sent as top and bottom joined by a slash.
		assertEquals("120/80", added.get("target").getAsString());
		assertEquals("[{\"id\":9001,\"name\":\"Sitting\",\"custom\":false},{\"id\":9002,\"name\":\"Standing\",\"custom\":false},"
				+ "{\"id\":9003,\"name\":\"Lying\",\"custom\":true}]", added.get("contexts").toString());

		// Weight, now the only one left, with a source chosen instead of self entered.
		single = pick(catalogue(list, 2), 1, MeasurementsAddSingle.class);
		((EditText) single.findViewById(R.id.et_decimal)).setText("150.5");
		// Tapping the self-entered label opens a source chooser; item 1 is the step counter.
		click(single, app.getString(R.string.measurement_self_entered));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		single.findViewById(R.id.back).performClick();
		list = await(Measurements.class);

		assertEquals("Weight", text(table(list, 4), R.id.measurementNameTextView));
		// A measurement with a source and no reading yet shows the no-data text in its table.
		assertEquals(app.getString(R.string.measurement_no_data), text(table(list, 4), R.id.measurementNoDataTextView));
		added = patientOnServer().getAsJsonArray("measurements").get(4).getAsJsonObject();
		assertEquals("150.5", added.get("target").getAsString());
		assertEquals("Step counter", added.getAsJsonObject("source").get("name").getAsString());
	}

	@Test
	public void customMeasurementIsCreatedOnServerAndShown() {
		// Row 0 of the catalogue is the custom entry, which opens MeasurementsAddCustom.
		MeasurementsAddCustom custom = pick(catalogue(measurements(home()), 3), 0, MeasurementsAddCustom.class);
		((EditText) custom.findViewById(R.id.mea_et_name)).setText("Heart Rate");
		((EditText) custom.findViewById(R.id.mea_et_target)).setText("70");
		((EditText) custom.findViewById(R.id.mea_ed_units)).setText("bpm");
		// Allowing multiple readings shows the context list: two blank rows, then the add row at
		// 2.
		custom.findViewById(R.id.mea_btn_allowMulti).performClick();
		idle();
		ListView contexts = (ListView) custom.findViewById(R.id.listview);
		type(contexts, 0, "Resting");
		type(contexts, 1, "Active");
		contexts.getChildAt(2).findViewById(R.id.tv_add).performClick();
		idle();
		type(contexts, 2, "Asleep");
		custom.findViewById(R.id.back).performClick();
		Measurements list = await(Measurements.class);

		assertEquals("Heart Rate", text(table(list, 3), R.id.measurementNameTextView));
		JsonObject created = patientOnServer().getAsJsonArray("measurements").get(3).getAsJsonObject();
		assertEquals("bpm", created.get("unit").getAsString());
		assertEquals("70", created.get("target").getAsString());
		// Every context typed on the custom screen is sent with custom true.
		assertEquals("[{\"id\":9001,\"name\":\"Resting\",\"custom\":true},{\"id\":9002,\"name\":\"Active\",\"custom\":true},"
				+ "{\"id\":9003,\"name\":\"Asleep\",\"custom\":true}]", created.get("contexts").toString());
	}

	@Test
	public void trackedMeasurementIsEditedAndOneDeleted() {
		Measurements list = measurements(home());
		list.findViewById(R.id.edit).performClick();
		MeasurementsEditList edit = await(MeasurementsEditList.class);
		ListView rows = (ListView) edit.findViewById(R.id.listview);

		// Name, unit, target, the Morning and Evening boxes, a new context.
		rows.getChildAt(0).findViewById(R.id.measurement_edit).performClick();
		// The dialog's children are name, unit, target, the Morning and Evening boxes, then a
		// new-context field. Clicking child 4 drops Evening, so only Morning and the new Noon
		// remain.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
		((EditText) fields.getChildAt(0)).setText("Peak Flow AM");
		((EditText) fields.getChildAt(1)).setText("L/s");
		((EditText) fields.getChildAt(2)).setText("450");
		fields.getChildAt(4).performClick();
		((EditText) fields.getChildAt(5)).setText("Noon");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The row takes the synced measurement, with the new context.
		waitUntil(() -> ((Measurement) rows.getItemAtPosition(0)).getContexts().get(1).getName().equals("Noon"));
		assertEquals("Peak Flow AM", text(rows.getChildAt(0), R.id.measurement_name));
		// The target shows as the value and then the unit.
		assertEquals("450 L/s", text(rows.getChildAt(0), R.id.measurement_target));

		// Row 2 is Sleep; in this dialog the negative button confirms the delete.
		rows.getChildAt(2).findViewById(R.id.measurement_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> rows.getCount() == 2);
		idle();

		JsonObject edited = patientOnServer().getAsJsonArray("measurements").get(0).getAsJsonObject();
		assertEquals("Peak Flow AM L/s 450", edited.get("name").getAsString() + " " + edited.get("unit").getAsString()
				+ " " + edited.get("target").getAsString());
		assertEquals("[{\"id\":91,\"name\":\"Morning\",\"custom\":false},{\"id\":9000,\"name\":\"Noon\",\"custom\":true}]",
				edited.get("contexts").toString());
		assertEquals(2, patientOnServer().getAsJsonArray("measurements").size());
		edit.findViewById(R.id.back).performClick();
		list = await(Measurements.class);
		// Two tables and the add footer.
		assertEquals(3, ((ViewGroup) list.findViewById(R.id.measurementLinearLayout)).getChildCount());
		assertEquals("Peak Flow AM", text(table(list, 0), R.id.measurementNameTextView));
		// Contexts show there only with a reading; the saved patient has the new one.
		assertEquals("Noon", Patient.readFromFile(app).getToday().getMeasurements().get(0).getContexts().get(1).getName());
		assertEquals("Steps", text(table(list, 1), R.id.measurementNameTextView));
	}

	@Test
	public void fractionIsSavedAsTopSlashBottomAndReadBackSplit() {
		// Measurement 3 is added with the Sitting and Standing contexts; the wait ensures the
		// server holds it before the screens load.
		signIn("asthma");
		MeasurementAddSingleRequest.request(app, "{\"measurement_id\":\"3\",\"contexts\":[\"Sitting\",\"Standing\"]}", null);
		waitUntil(() -> patientOnServer().getAsJsonArray("measurements").size() == 4);
		Measurements list = done(open(measurements(home()), 3, 0), "120", "80");
		View sitting = table(list, 3).getChildAt(2);
		assertEquals("Sitting", text(sitting, R.id.measurementNameTextView));
		assertEquals("120/80", text(sitting, R.id.measurementRecordingTextView));

		// Row 2 of the new table is the Sitting context; reopening it splits 120/80 back into its
		// two fields.
		Readings again = open(list, 3, 2);
		assertEquals("120", text(again, R.id.fractionTopEditText));
		assertEquals("80", text(again, R.id.fractionBottomEditText));
	}

	@Test
	public void clearingAReadingTakesItsPointsBack() {
		Measurements list = done(open(measurements(home()), 2, 0), "7.5");
		// Clearing Sleep's 7.5 takes its 15 points back, returning the total to 1,250.
		list = done(open(list, 2, 0), "");
		assertEquals("-15", text(list, R.id.pointsFooterTextView));
		assertEquals(1250, total());
	}

	@Test
	public void readingTypedBeforeSwitchingContextIsKept() {
		Readings readings = open(measurements(home()), 0, 0);
		((EditText) readings.findViewById(R.id.multipleEditText)).setText("410");
		((Spinner) readings.findViewById(R.id.contextSpinner)).setSelection(1);
		idle();
		done(readings, "380");
		List<MeasurementContext> contexts = Patient.readFromFile(app).getToday().getMeasurements().get(0).getContexts();
		assertEquals("410", contexts.get(0).getRecording());
		assertEquals("380", contexts.get(1).getRecording());
	}

	/** Steps comes from its source, outside the readings' pool: opening it again earns nothing. */
	@Test
	public void reopeningASyncedReadingEarnsNothing() {
		Readings readings = open(measurements(home()), 1, 0);
		readings.findViewById(R.id.edit).performClick();
		waitUntil(() -> "6512".equals(text(readings, R.id.measurementRecordingTextView)));
		readings.findViewById(R.id.back).performClick();
		// Done with nothing typed on the synced Steps reading.
		done(open(await(Measurements.class), 1, 0));
		assertEquals(1250, total());
	}

	@Test
	public void emptyReadingRecordsNothingAndEarnsNothing() {
		Measurements list = done(open(measurements(home()), 2, 0), "");
		// With no reading the add button stays on the table and the points footer stays hidden.
		assertEquals(View.VISIBLE, table(list, 2).findViewById(R.id.measurementAddImageButton).getVisibility());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.pointsFooterRelativeLayout).getVisibility());
		assertEquals(1250, total());
	}

	@Test
	public void contextReadingGoesToTheMeasurementOpenedEvenWithAnotherOfTheSameName() {
		signIn("asthma");
		// A second Peak Flow with its own contexts becomes table 3, after the three seeded
		// measurements.
		MeasurementService.createMeasurement(app, "{\"name\":\"Peak Flow\",\"unit\":\"L/s\",\"custom_contexts\":[\"Morning\",\"Evening\"]}", null, true);
		waitUntil(() -> patientOnServer().getAsJsonArray("measurements").size() == 4);
		Measurements list = done(open(measurements(home()), 3, 0), "5.5");

		// The seeded Peak Flow table keeps only its row, so the 5.5 went only to the measurement
		// opened.
		assertEquals(1, table(list, 0).getChildCount());
		assertEquals("5.5", text(table(list, 3).getChildAt(2), R.id.measurementRecordingTextView));
	}
}
