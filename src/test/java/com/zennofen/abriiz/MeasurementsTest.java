package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsState;

public class MeasurementsTest extends AppTestBase {

	private ActivityController<? extends Activity> shown;

	/** Brings up the screen the app started last; the one shown is paused and stopped, as Android does. */
	private <T extends Activity> T show(Class<T> activityClass) {
		Intent intent = nextStarted();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		if (shown != null) {
			shown.pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		if (shown != null) {
			shown.stop();
		}
		shown = controller;
		idle();
		return controller.get();
	}

	/** Home after a log in, once the patient and points syncs are in. */
	private Abriiz home() {
		signIn("asthma");
		shown = Robolectric.buildActivity(Abriiz.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		waitUntil(() -> Patient.readFromFile(app) != null && PointsState.readFromFile(app) != null
				&& PointsState.readFromFile(app).getDailyStreakPoints() > 0);
		return (Abriiz) shown.get();
	}

	@Test
	public void readingIsRecorded() {
		Abriiz home = home();
		home.findViewById(R.id.measurementsButton).performClick();
		Measurements list = show(Measurements.class);
		ViewGroup tables = (ViewGroup) list.findViewById(R.id.measurementLinearLayout);
		System.out.println("tables=" + tables.getChildCount());
		((ViewGroup) tables.getChildAt(0)).getChildAt(0).performClick();
		Readings readings = show(Readings.class);
		((EditText) readings.findViewById(R.id.multipleEditText)).setText("410");
		readings.findViewById(R.id.back).performClick();
		list = show(Measurements.class);
		System.out.println("points=" + ((TextView) list.findViewById(R.id.pointsCounter)).getText()
				+ " file=" + PointsState.readFromFile(app).getTotalPoints());
		System.out.println(Patient.readFromFile(app).getToday().getMeasurements().get(0).getContexts().get(0).getRecording());
		shown.pause().stop();
		waitUntil(() -> server.getState().toString().contains("410"));
	}

	@Test
	public void addFromCatalogue() {
		Abriiz home = home();
		home.findViewById(R.id.measurementsButton).performClick();
		Measurements list = show(Measurements.class);
		ViewGroup tables = (ViewGroup) list.findViewById(R.id.measurementLinearLayout);
		tables.getChildAt(tables.getChildCount() - 1).findViewById(R.id.tv_add).performClick();
		MeasurementsAddList catalogue = show(MeasurementsAddList.class);
		waitUntil(() -> ((android.widget.ListView) catalogue.findViewById(R.id.listview)).getCount() > 0);
		android.widget.ListView lv = (android.widget.ListView) catalogue.findViewById(R.id.listview);
		System.out.println("catalogue=" + lv.getCount() + " " + ((com.zennofen.abriiz.data.AvailableMeasurements) lv.getItemAtPosition(1)).getName());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		MeasurementsAddSingle single = show(MeasurementsAddSingle.class);
		((EditText) single.findViewById(R.id.et_fractionTopEditText)).setText("120");
		((EditText) single.findViewById(R.id.et_fractionBottomEditText)).setText("80");
		single.findViewById(R.id.tv_add).performClick();
		idle();
		android.widget.ListView contexts = (android.widget.ListView) single.findViewById(R.id.listview);
		System.out.println("contexts=" + contexts.getCount() + " children=" + contexts.getChildCount());
		((EditText) contexts.getChildAt(2).findViewById(R.id.etText)).setText("Lying");
		single.findViewById(R.id.back).performClick();
		waitUntil(() -> nextStartedPeek() != null);
		list = show(Measurements.class);
		tables = (ViewGroup) list.findViewById(R.id.measurementLinearLayout);
		System.out.println("tables=" + tables.getChildCount());
		System.out.println(server.getState().getAsJsonArray("patients").get(0).getAsJsonObject().get("measurements"));
	}

	private Intent peeked;

	private Intent nextStartedPeek() {
		return org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity();
	}

	@Test
	public void addCustom() {
		Abriiz home = home();
		home.findViewById(R.id.measurementsButton).performClick();
		Measurements list = show(Measurements.class);
		ViewGroup tables = (ViewGroup) list.findViewById(R.id.measurementLinearLayout);
		tables.getChildAt(tables.getChildCount() - 1).findViewById(R.id.tv_add).performClick();
		MeasurementsAddList catalogue = show(MeasurementsAddList.class);
		waitUntil(() -> ((android.widget.ListView) catalogue.findViewById(R.id.listview)).getCount() > 0);
		android.widget.ListView lv = (android.widget.ListView) catalogue.findViewById(R.id.listview);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		com.zennofen.abriiz.ui.MeasurementsAddCustom custom = show(com.zennofen.abriiz.ui.MeasurementsAddCustom.class);
		((EditText) custom.findViewById(R.id.mea_et_name)).setText("Heart Rate");
		((EditText) custom.findViewById(R.id.mea_et_target)).setText("70");
		((EditText) custom.findViewById(R.id.mea_ed_units)).setText("bpm");
		custom.findViewById(R.id.mea_btn_allowMulti).performClick();
		idle();
		android.widget.ListView contexts = (android.widget.ListView) custom.findViewById(R.id.listview);
		System.out.println("contexts=" + contexts.getCount() + " children=" + contexts.getChildCount());
		((EditText) contexts.getChildAt(0).findViewById(R.id.etText)).setText("Resting");
		((EditText) contexts.getChildAt(1).findViewById(R.id.etText)).setText("Active");
		contexts.getChildAt(2).findViewById(R.id.tv_add).performClick();
		idle();
		System.out.println("contexts=" + contexts.getCount() + " children=" + contexts.getChildCount());
		((EditText) contexts.getChildAt(2).findViewById(R.id.etText)).setText("Sleeping");
		custom.findViewById(R.id.back).performClick();
		waitUntil(() -> nextStartedPeek() != null);
		list = show(Measurements.class);
		tables = (ViewGroup) list.findViewById(R.id.measurementLinearLayout);
		System.out.println("tables=" + tables.getChildCount());
		System.out.println(server.getState().getAsJsonArray("patients").get(0).getAsJsonObject().get("measurements"));
	}

	@Test
	public void editList() {
		Abriiz home = home();
		home.findViewById(R.id.measurementsButton).performClick();
		Measurements list = show(Measurements.class);
		list.findViewById(R.id.edit).performClick();
		MeasurementsEditList edit = show(MeasurementsEditList.class);
		android.widget.ListView lv = (android.widget.ListView) edit.findViewById(R.id.listview);
		System.out.println("rows=" + lv.getCount() + " children=" + lv.getChildCount());
		lv.getChildAt(0).findViewById(R.id.measurement_edit).performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		EditText t = (EditText) org.robolectric.Shadows.shadowOf(d).getView();
		t.setText("450");
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> server.getState().toString().contains("\"450\""));
		idle();
		lv.getChildAt(2).findViewById(R.id.measurement_delete).performClick();
		d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		d.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !server.getState().toString().contains("Sleep"));
		idle();
		System.out.println("rows=" + lv.getCount() + " " + ((TextView) lv.getChildAt(0).findViewById(R.id.measurement_target)).getText());
		edit.findViewById(R.id.edit).performClick();
		list = show(Measurements.class);
		ViewGroup tables = (ViewGroup) list.findViewById(R.id.measurementLinearLayout);
		System.out.println("tables=" + tables.getChildCount());
		System.out.println(server.getState().getAsJsonArray("patients").get(0).getAsJsonObject().get("measurements"));
	}

	@Test
	public void goals() {
		Abriiz home = home();
		waitUntil(() -> ((TextView) home.findViewById(R.id.award_count)).getText().length() > 0);
		((android.view.View) home.findViewById(R.id.textView2).getParent()).performClick();
		Goals goals = show(Goals.class);
		waitUntil(() -> ((ViewGroup) goals.findViewById(R.id.current_goals_list)).getChildCount() > 0);
		System.out.println("award=" + ((TextView) home.findViewById(R.id.award_count)).getText()
			+ " current=" + ((ViewGroup) goals.findViewById(R.id.current_goals_list)).getChildCount()
			+ " completed=" + ((ViewGroup) goals.findViewById(R.id.completed_goals_list)).getChildCount()
			+ " missed=" + ((ViewGroup) goals.findViewById(R.id.missed_goals_list)).getChildCount());
		ViewGroup cur = (ViewGroup) goals.findViewById(R.id.current_goals_list);
		for (int i = 0; i < cur.getChildCount(); i++) System.out.println(((TextView) cur.getChildAt(i).findViewById(R.id.heading)).getText() + " / " + ((TextView) cur.getChildAt(i).findViewById(R.id.total_points)).getText() + " / " + ((TextView) cur.getChildAt(i).findViewById(R.id.description)).getText());
	}

	@Test
	public void points() {
		Abriiz home = home();
		System.out.println("points=" + ((TextView) home.findViewById(R.id.pointsCounter)).getText());
		((ViewGroup) home.findViewById(R.id.header)).getChildAt(1).performClick();
		Settings settings = show(Settings.class);
		((ViewGroup) settings.findViewById(R.id.header).getParent()).getChildAt(2).performClick();
		PointsSettings ps = show(PointsSettings.class);
		ps.findViewById(R.id.tablePlainStyleRow).performClick();
		ps.findViewById(R.id.pointsSwitch).performClick();
		System.out.println("file show=" + PointsState.readFromFile(app).getShowMessages() + " branded=" + PointsState.readFromFile(app).getIsBranded());
		ps.findViewById(R.id.back).performClick();
		settings = show(Settings.class);
		shown.pause().stop();
		shown = null;
		home();
		System.out.println(server.getState().getAsJsonArray("patients").get(0).getAsJsonObject().get("points_state"));
	}
}
