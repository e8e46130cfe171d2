/*
 * Checks two data-layer rules against the running app. AbriizUrl builds each URL from the local
 * host string plus a path format from resources, fills it with URL-encoded arguments, and returns
 * null when the account has no usable user code. Patient survives a write to its settings file and
 * a fresh read, keeping today's rescue count, dirty flag and prescription ids.
 */
package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Day;
import com.zennofen.abriiz.data.Patient;

/**
 * Rules of the data layer that every job rests on: URL building and the patient's settings.xml.
 */
public class DataRulesTest extends AppTestBase {

	@Test
	public void urlsEncodeTheirArgumentsAndNeedAUserCode() throws Exception {
		String host = app.getString(R.string.local_hostname);
		assertEquals(host + String.format(app.getString(R.string.validatorPath), "a+b%40c.example", "1f+2"),
				AbriizUrl.getValidationUrl(app, "a b@c.example", "1f 2"));
		// Before signIn there is no user code, so no points URL can be built.
		assertNull(AbriizUrl.getPointsStateUrl(app));
		signIn("asthma");
		assertEquals(host + String.format(app.getString(R.string.pointsSyncPath), CODE), AbriizUrl.getPointsStateUrl(app));
		AbriizAccount account = new AbriizAccount(app);
		// An empty user code counts as none, so the goals URL is null as well.
		account.setUserCode("");
		account.save();
		assertNull(AbriizUrl.getGoalsUrl(app));
	}

	@Test
	public void patientSurvivesTheSettingsFile() {
		// home() runs first so the file holds a synced patient with prescriptions, which the next
		// assertions need.
		home();
		Patient patient = Patient.readFromFile(app);
		Day today = patient.getToday();
		int prescriptions = today.getPrescriptions().size();
		assertTrue(prescriptions > 0);
		today.setRescueCount(3);
		today.setDirty(true);
		patient.saveToFile();

		Day read = Patient.readFromFile(app).getToday();
		assertEquals(Integer.valueOf(3), read.getRescueCount());
		assertTrue(read.isDirty());
		assertEquals(prescriptions, read.getPrescriptions().size());
		assertEquals(today.getPrescriptions().keySet(), read.getPrescriptions().keySet());
	}
}
