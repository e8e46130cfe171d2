/*
 * Opening the home screen for the signed-in seed patient fills in the patient's first name,
 * today's date, the points total and the award count. It then starts GCMIntentService with the
 * C2DM registration action.
 */
package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Test;

import android.content.Intent;
import android.text.format.DateFormat;

import com.zennofen.abriiz.data.Patient;

public class HomeTest extends AppTestBase {

	@Test
	public void homeSyncsPatientPointsAndGoalsThenRegistersForPush() {
		Abriiz home = home();
		// The syncs finish off the main flow, so the test waits until the award count is non-empty
		// before it reads any screen text.
		waitUntil(() -> text(home, R.id.award_count).length() > 0);
		assertEquals("Sam", Patient.readFromFile(app).getFirstName());
		assertEquals(DateFormat.format("EEE, MMM d", new Date()).toString(), text(home, R.id.headerDate));
		assertEquals("1,250 pts", text(home, R.id.pointsCounter));
		assertEquals("1", text(home, R.id.award_count));
		// The push registration service also starts asynchronously, so the test polls for it.
		waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), push.getComponent().getClassName());
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", push.getAction());
	}
}
