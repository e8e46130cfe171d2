/*
 * Drives Login and the lock-down screen against the test server, then checks the account store and
 * the server's account record. A full sign-in must leave auth success, the code and the account's
 * details in AbriizAccount before the lock-down screen opens. The lock-down choice must reach the
 * server before Abriiz starts. Refused or failed sign-ins must leave nothing stored and start no
 * screen.
 */
package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.AbriizAccount;

/** Log in and the lock-down choice. */
public class LoginTest extends AppTestBase {

	@Test
	public void logInFromStartStoresAccountAndOpensLockDown() {
		// Starting the app without a stored account is expected to hand over to Login.
		launch();
		Login login = next(Login.class);
		type(login, R.id.username1, USERNAME);
		type(login, R.id.code1, CODE);
		click(login, R.id.button);
		await(AbriizLoginLockDown.class);
		AbriizAccount account = new AbriizAccount(app);
		assertTrue(account.getAuthSuccess());
		assertEquals(CODE, account.getUserCode());
		// These values come from the server's seed account; allow_change is held as the string
		// "true", not a boolean.
		assertEquals("6004", account.getPatientId());
		assertEquals("asthma", account.getCondition());
		assertEquals("true", account.getAllowChange());
	}

	@Test
	public void emptyFieldIsRefusedAndWrongCodeShowsFailure() {
		Login login = start(Login.class);
		type(login, R.id.username1, USERNAME);
		// With the code field empty the button is disabled, yet a click on it is still handled: it
		// moves focus to the empty field and opens no dialog.
		assertFalse(login.findViewById(R.id.button).isEnabled());
		click(login, R.id.button);
		assertTrue(login.findViewById(R.id.code1).isFocused());
		assertNull(ShadowDialog.getLatestDialog());

		// A wrong code shows the invalid_account alert, leaves auth success false and starts no
		// activity.
		type(login, R.id.code1, "9999");
		click(login, R.id.button);
		assertEquals(app.getString(R.string.invalid_account), closeAlert());
		assertFalse(new AbriizAccount(app).getAuthSuccess());
		assertNull(nextStarted());
	}

	@Test
	public void devAccountSpinnerFillsTheFields() {
		Login login = start(Login.class);
		Spinner spin = (Spinner) login.findViewById(R.id.spin);
		assertEquals(View.VISIBLE, spin.getVisibility());
		// Position 1 is an account whose username and code equal USERNAME and CODE; idle lets the
		// selection listener fill both fields, which then enables the button.
		spin.setSelection(1);
		idle();
		assertEquals(USERNAME, text(login, R.id.username1));
		assertEquals(CODE, text(login, R.id.code1));
		assertTrue(login.findViewById(R.id.button).isEnabled());
	}

	@Test
	public void lockDownChoiceIsSentThenHomeOpensAndLoginCloses() {
		Login login = start(Login.class);
		// The account is signed in first so the lock-down screen can be started directly, without
		// going through Login's button.
		signIn("asthma");
		AbriizLoginLockDown lockDown = start(AbriizLoginLockDown.class);
		assertEquals(View.VISIBLE, lockDown.findViewById(R.id.tv_yes).getVisibility());
		// Choosing No is sent as allow_change "false" on the server's first account; Next then
		// starts Abriiz and finishes both Login and the lock-down screen.
		click(lockDown, R.id.rl_no);
		click(lockDown, R.id.next_btn);
		assertEquals(Abriiz.class.getName(), awaitStarted().getComponent().getClassName());
		JsonObject account = server.getState().getAsJsonArray("accounts").get(0).getAsJsonObject();
		assertEquals("false", account.get("allow_change").getAsString());
		assertTrue(login.isFinishing());
		assertTrue(lockDown.isFinishing());
	}
}
