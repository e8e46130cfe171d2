package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.ui.Help;
import com.zennofen.abriiz.ui.Resources;

public class SettingsTest extends AppTestBase {

	/** Settings opens each of its screens, and each one's back button returns to it. */
	@Test
	public void settingsReachesEachScreenAndBackReturns() {
		Settings settings = settings(this);
		Class<?>[] screens = { About.class, PointsSettings.class, SharingSettings.class, Resources.class, Help.class };
		String[] rows = { "About", "Points", "Sharing", "Resources", "Help" };
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			Activity screen = next(screens[i].asSubclass(Activity.class));
			screen.findViewById(R.id.back).performClick();
			assertTrue(screen.isFinishing());
			settings = next(Settings.class);
		}
		settings.findViewById(R.id.back).performClick();
		assertTrue(settings.isFinishing());
	}

	/** About shows the account; a long press on it logs out, and the next start shows Login. */
	@Test
	public void aboutShowsAccountAndLongPressLogsOut() {
		click(settings(this), "About");
		About about = next(About.class);
		assertEquals("Sam", text(about, R.id.name_value));
		assertEquals(USERNAME, text(about, R.id.account_value));
		assertEquals("1.0", text(about, R.id.version_value));
		assertTrue(text(about, R.id.build_value), text(about, R.id.build_value).matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d \\w+"));

		logOut(this, about);
		assertFalse(new AbriizAccount(app).getAuthSuccess());
		assertNull(Patient.readFromFile(app));
		assertFalse(app.getFileStreamPath("pointsState.xml").exists());

		launch();
		next(Login.class);
	}

	/** The home icon shows for a questionnaire link and time (home() waits for it), and opens that link. */
	@Test
	public void questionnaireIconOpensTheLink() {
		home().findViewById(R.id.questionairesImageView).performClick();
		Questionaires questionaires = next(Questionaires.class);
		assertEquals("https://abriiz.example/questionnaires/asthma-control",
				shadowOf((WebView) questionaires.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	static Settings settings(AppTestBase test) {
		click(test.home(), "Settings");
		return test.next(Settings.class);
	}

	/** A long press on About's account name and OK, which log out and show Login. */
	static void logOut(AppTestBase test, About about) {
		about.findViewById(R.id.account_value).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		test.idle();
		test.next(Login.class);
	}
}
