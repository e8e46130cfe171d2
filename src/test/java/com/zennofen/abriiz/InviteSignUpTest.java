/*
 * Drives invited sign-up end to end against the test server. A token reaches the app through a
 * deep link, an install-referrer broadcast or a preference written directly. InviteSignup then
 * fetches the invitation into abriizInvitation.xml, and the chain of sign-up screens ends back at
 * Abriiz with the invitation accepted and a new account on the server. Other tests cover a link
 * after logging out, a failed fetch while offline, and the invitation being invalidated after
 * repeated wrong birth dates.
 */
package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Invitation;

/** Invited sign-up. */
public class InviteSignUpTest extends AppTestBase {

	/**
	 * Invitation token used in the link, the referrer broadcast and the stored preference.
	 */
	private static final String TOKEN = "inv-5c1e2a7f";
	/**
	 * Preference key for a pending invitation token; the tests expect it cleared once InviteSignup
	 * has tried to fetch.
	 */
	private static final String CM_TOKEN = "com.zennofen.abriiz.cm_token";

	/**
	 * The preferences file is named after the package, the same one the app reads the token from.
	 */
	private SharedPreferences tokenPrefs() {
		return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
	}

	private JsonObject invitationOnServer() {
		// The seed server has a single invitation, at index 0.
		return server.getState().getAsJsonArray("invitations").get(0).getAsJsonObject();
	}

	/**
	 * Waits until InviteSignup has the invitation with its tracks and code. The file is read as
	 * text: Invitation.readFromFile deletes a file it catches half written by the request.
	 */
	private InviteSignup loaded(InviteSignup verify) {
		waitUntil(() -> {
			try {
				String xml = new String(Files.readAllBytes(app.getFileStreamPath("abriizInvitation.xml").toPath()));
				// Both the invitation code and the closing root tag must be present, so a partly
				// written file never ends the wait.
				return xml.contains("BREATHE7") && xml.trim().endsWith("</abriizInvitation>");
			} catch (IOException e) {
				return false;
			}
		});
		// Lets the main looper run the screen's handling of the loaded invitation before fields
		// are typed.
		idle();
		return verify;
	}

	@Test
	public void deepLinkLeadsThroughInvitedSignUpToHome() {
		signUpThroughLink();
	}

	/** Logging out drops the stored API token, so a later invitation link fetches the invitation again. */
	@Test
	public void linkAfterLogOutSignsUpAsOnAFreshInstall() {
		click(SettingsTest.settings(this), "About");
		SettingsTest.logOut(this, next(About.class));
		signUpThroughLink();
	}

	private void signUpThroughLink() {
		// The query holds "cm%3D" followed by the token, an encoded "cm=", the same form the
		// referrer broadcast below uses.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("abriiz://com.zennofen.abriiz/invite?cm%3D" + TOKEN));
		assertEquals(Abriiz.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		link.setClassName(app, Abriiz.class.getName());
		start(Abriiz.class, link);
		InviteSignup verify = loaded(await(InviteSignup.class));
		// After the fetch the stored token is gone, while the invitation file holds two tracks.
		assertNull(tokenPrefs().getString(CM_TOKEN, null));
		assertEquals(2, Invitation.readFromFile(app).getTracks().length);
		// This birth date, 4/9/2015, is the one the invitation accepts; other dates get the error
		// message tested below.
		type(verify, R.id.brithMonth, "4");
		type(verify, R.id.brithDay, "9");
		type(verify, R.id.brithYear, "2015");
		click(verify, R.id.next_btn);
		InviteSignupVerified verified = next(InviteSignupVerified.class);
		assertEquals("Thank you. Morgan Case at Breathe Easy Clinic will be able to see the information you share.",
				text(verified, R.id.textView2));
		click(verified, R.id.next_btn);
		InviteSignupPassWord password = next(InviteSignupPassWord.class);
		type(password, R.id.et_password, "secret1");
		type(password, R.id.et_confirm_password, "secret1");
		click(password, R.id.next_btn);
		click(next(InviteSingupAddress.class), R.id.next_btn);
		InviteSingupPhone phone = next(InviteSingupPhone.class);
		type(phone, R.id.et_main_phone, "5550102000");
		click(phone, R.id.next_btn);
		click(next(InviteSingupTrackList.class), R.id.next_btn);
		click(next(InviteSignupTerms.class), R.id.next_btn);

		// Accepting the terms returns to Abriiz, and the server then holds the invitation as
		// accepted.
		assertEquals(Abriiz.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals("accepted", invitationOnServer().get("state").getAsString());
		// Index 1 is the account this sign-up created, after the seed's account at index 0.
		JsonObject account = server.getState().getAsJsonArray("accounts").get(1).getAsJsonObject();
		assertEquals("casey.parent@mail.test", account.get("email").getAsString());
		assertEquals("12 Elm Street", account.get("address").getAsString());
		assertEquals("[1]", account.get("track_conditions").toString());
		// The app's user code becomes the new account's access code, which signs it in.
		assertEquals(account.get("access_code").getAsString(), new AbriizAccount(app).getUserCode());
		// The invitation file is removed once sign-up completes.
		assertFalse(Invitation.fileExists(app));
	}

	@Test
	public void installReferrerTokenRoutesStartToInviteSignup() {
		// The referrer decodes to "cm=<token>&utm_source=clinic"; the receiver keeps only the cm
		// value in preferences.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "cm%3D" + TOKEN + "%26utm_source%3Dclinic"));
		idle();
		assertEquals(TOKEN, tokenPrefs().getString(CM_TOKEN, null));
		// With a token stored, an ordinary launch routes to InviteSignup.
		launch();
		next(InviteSignup.class);
	}

	/** Offline the invitation cannot be fetched: the spinner closes and the screen stays. */
	@Test
	public void offlineInvitationClosesTheSpinner() {
		tokenPrefs().edit().putString(CM_TOKEN, TOKEN).commit();
		// A null active network makes the device offline for the invitation request.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		InviteSignup verify = start(InviteSignup.class);
		// The token is cleared even when the fetch fails.
		waitUntil(() -> tokenPrefs().getString(CM_TOKEN, null) == null);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(verify.isFinishing());
	}

	@Test
	public void repeatedWrongBirthDatesInvalidateTheInvitation() {
		tokenPrefs().edit().putString(CM_TOKEN, TOKEN).commit();
		InviteSignup verify = loaded(start(InviteSignup.class));
		type(verify, R.id.brithMonth, "1");
		type(verify, R.id.brithDay, "1");
		type(verify, R.id.brithYear, "2000");
		// Each of the first four wrong attempts shows the birth-date error, and the server still
		// holds the invitation as pending.
		for (int i = 0; i < 4; i++) {
			click(verify, R.id.next_btn);
			assertEquals(app.getString(R.string.error_invite_singup_birth), closeAlert());
		}
		assertEquals("pending", invitationOnServer().get("state").getAsString());
		// The fifth wrong attempt shows the invalid-invitation message and invalidates the
		// invitation on the server.
		click(verify, R.id.next_btn);
		assertEquals(app.getString(R.string.invite_verifi_invalid), closeAlert());
		waitUntil(() -> invitationOnServer().get("state").getAsString().equals("invalidated"));
		// Closing the message leaves the app for the device's home screen.
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
		// The home-screen intent is the only activity started.
		assertNull(nextStarted());
	}
}
