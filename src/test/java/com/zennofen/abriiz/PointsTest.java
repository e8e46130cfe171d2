package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.PointsState;

/**
 * Points: the scoreboard after the points sync, its popups, and the points settings. The
 * seed account has 1,250 points and has seen the welcome.
 */
public class PointsTest extends AppTestBase {

	/** A points state left on the device by an earlier sync; fields not given keep the app's defaults. */
	private void pointsOnDevice(String json) {
		new Gson().fromJson(json, PointsState.class).saveToFile(app);
	}

	private JsonObject pointsOnServer() {
		return patientOnServer().getAsJsonObject("points_state");
	}

	@Test
	public void scoreboardShowsSyncedPointsAndSettingsReachServerAtNextSync() {
		signIn("asthma");
		Abriiz home = launch();
		waitUntil(() -> text(home, R.id.pointsCounter).equals("1,250 pts"));

		((ViewGroup) home.findViewById(R.id.header)).getChildAt(1).performClick();
		Settings settings = next(Settings.class);
		((ViewGroup) settings.findViewById(R.id.header).getParent()).getChildAt(2).performClick();
		PointsSettings points = next(PointsSettings.class);
		CompoundButton messages = (CompoundButton) points.findViewById(R.id.pointsSwitch);
		assertTrue(messages.isChecked());
		points.findViewById(R.id.tablePlainStyleRow).performClick();
		messages.performClick();
		assertEquals(View.GONE, points.findViewById(R.id.tablePlainStyleRow).getVisibility());
		assertTrue(pointsOnServer().get("show_messages").getAsBoolean());

		launch();
		waitUntil(() -> !pointsOnServer().get("show_messages").getAsBoolean());
		assertFalse(pointsOnServer().get("is_branded").getAsBoolean());
	}

	@Test
	public void firstLaunchOfADayAddsStreakPointsWithFooterPopup() {
		signIn("asthma");
		String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L));
		pointsOnDevice("{\"first_sync\":false,\"total_points\":1000,\"has_seen_welcome_popup\":true,\"last_launch_date\":\"" + yesterday + "\"}");
		Abriiz home = launch();
		waitUntil(() -> home.findViewById(R.id.pointsFooterRelativeLayout).getVisibility() == View.VISIBLE);

		// Day 2 of the streak is worth 2 x 75 points, counted up once the popup has gone.
		assertEquals("+150", text(home, R.id.pointsFooterTextView));
		assertEquals("1,000 pts", text(home, R.id.pointsCounter));
		assertEquals(1150, PointsState.readFromFile(app).getTotalPoints().intValue());
	}

	@Test
	public void welcomePopupCountsUpTheScoreboardOnceAndIsRemembered() {
		signIn("asthma");
		pointsOnDevice("{\"first_sync\":false,\"total_points\":120,\"has_seen_welcome_popup\":false}");
		Abriiz home = launch();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.welcomeTextView) != null);
		Dialog welcome = ShadowDialog.getLatestDialog();
		welcome.findViewById(R.id.dialogOkButton).performClick();
		// The scoreboard counts up from 0 to the total, then the welcome counts as seen.
		waitUntil(() -> !text(home, R.id.pointsCounter).equals("120 pts"));
		waitUntil(() -> text(home, R.id.pointsCounter).equals("120 pts"));
		idle();

		launch();
		waitUntil(() -> pointsOnServer().get("has_seen_welcome_popup").getAsBoolean());
	}
}
