/*
 * Tests the sign-up wizard. The full path runs from Login through the group code, account, name,
 * address, phone, person, lock-down, question, condition and terms screens, and ends on the home
 * screen with a new account on the stub server. The other tests check the refusal each step gives
 * for bad input. Wizard screens share what was entered through static SignInfo fields, so tests
 * that start a later screen directly clear SignInfo and set only what that step needs.
 */
package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.QuestionsBean;
import com.zennofen.abriiz.ui.SignUpConditions;

/** Sign up with a group code. */
public class SignUpTest extends AppTestBase {

	@Test
	public void signUpWithGroupCodeRegistersThenOpensHome() {
		// Kept so the end of the test can check that Login finished once sign-up completed.
		Login login = start(Login.class);
		click(login, R.id.register_TV);
		SignUp signUp = next(SignUp.class);
		type(signUp, R.id.et_group_code, "BREATHE7");
		click(signUp, R.id.next_btn);
		SignUpEmail email = await(SignUpEmail.class);
		type(email, R.id.et_email, "pat.new@mail.test");
		type(email, R.id.et_password, "secret1");
		type(email, R.id.et_confirm_password, "secret1");
		click(email, R.id.next_btn);
		SignUpUser user = await(SignUpUser.class);
		type(user, R.id.et_first_name, "Pat");
		type(user, R.id.et_last_name, "New");
		click(user, R.id.next_btn);
		SignUpAddress address = next(SignUpAddress.class);
		type(address, R.id.et_street, "1 Main Street");
		type(address, R.id.et_city, "Springfield");
		click(address, R.id.et_state);
		// Picks a row of the state dialog; the stored state asserted below comes from this pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(13);
		type(address, R.id.et_zipcode, "62701");
		click(address, R.id.next_btn);
		SignUpPhone phone = next(SignUpPhone.class);
		type(phone, R.id.et_main_phone, "5551234567");
		click(phone, R.id.next_btn);
		// Signing up for another person adds the person screen before the lock-down step.
		click(next(SignUpSelectPerson.class), R.id.btn_another_person);
		SignUpAddPerson person = next(SignUpAddPerson.class);
		type(person, R.id.et_first_name, "Kim");
		type(person, R.id.et_last_name, "New");
		click(person, R.id.next_btn);
		SignUpLockdown lockdown = next(SignUpLockdown.class);
		// Answering no here is what the server stores as allow_change false.
		click(lockdown, R.id.rl_no);
		click(lockdown, R.id.next_btn);
		SignUpQuestion question = next(SignUpQuestion.class);
		// The first question is answered and the second is left empty, so the server receives
		// exactly one demographic answer.
		type(question, R.id.et_answer, "Elm School");
		click(question, R.id.next_btn);
		click(next(SignUpQuestion.class), R.id.next_btn);
		SignUpConditions conditions = next(SignUpConditions.class);
		shadowOf((ListView) conditions.findViewById(R.id.list)).performItemClick(1);
		click(conditions, R.id.next_btn);
		click(next(SignUpTerms.class), R.id.next_btn);

		assertEquals(Abriiz.class.getName(), awaitStarted().getComponent().getClassName());
		JsonObject account = null;
		// Looks up the new account by email. If none matches, account stays null and the first
		// assertion below throws a NullPointerException.
		for (JsonElement a : server.getState().getAsJsonArray("accounts")) {
			if (a.getAsJsonObject().get("email").getAsString().equals("pat.new@mail.test")) {
				account = a.getAsJsonObject();
			}
		}
		assertEquals("IL", account.get("state").getAsString());
		assertEquals("false", account.get("allow_change").getAsString());
		assertEquals("[1,2]", account.get("track_conditions").toString());
		assertEquals("[{\"content\":\"Elm School\",\"demographic_question_id\":\"11\"}]", account.get("demographic_answers").toString());
		AbriizAccount stored = new AbriizAccount(app);
		assertTrue(stored.getAuthSuccess());
		// The stored access code matches the server's, showing the app saved its credentials from
		// the registration answer.
		assertEquals(account.get("access_code").getAsString(), stored.getUserCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void invalidGroupCodeAndTakenEmailAreRefused() {
		SignUp signUp = start(SignUp.class);
		type(signUp, R.id.et_group_code, "NOPE42");
		click(signUp, R.id.next_btn);
		// A refused group code shows this message and also empties the field.
		assertEquals(app.getString(R.string.error_group_code_invalid), closeAlert());
		assertEquals("", text(signUp, R.id.et_group_code));

		// Clearing SignInfo first keeps fields left by earlier tests out. The code and an already
		// registered email are then enough to reach the final submit.
		SignInfo.clear();
		SignInfo.signGroupCode = "BREATHE7";
		SignInfo.signEmailAddress = USERNAME;
		SignUpTerms terms = start(SignUpTerms.class);
		click(terms, R.id.next_btn);
		assertEquals(app.getString(R.string.error_email_exist), closeAlert());
		// No activity was started, so a taken email keeps the user on the terms screen.
		assertNull(nextStarted());
	}

	@Test
	public void localChecksRefuseBadFields() {
		SignInfo.clear();
		SignUpEmail email = start(SignUpEmail.class);
		// The domain has no dot, and the email is refused while the password fields are still
		// empty.
		type(email, R.id.et_email, "pat.new@mail");
		click(email, R.id.next_btn);
		assertEquals(app.getString(R.string.error_email_invalid), closeAlert());
		type(email, R.id.et_email, "pat.new@mail.test");
		// Three characters is too short; this is refused while the confirmation is still empty.
		type(email, R.id.et_password, "abc");
		click(email, R.id.next_btn);
		assertEquals(app.getString(R.string.error_password_short), closeAlert());
		type(email, R.id.et_password, "secret1");
		type(email, R.id.et_confirm_password, "secret2");
		click(email, R.id.next_btn);
		assertEquals(app.getString(R.string.error_password_confirm), closeAlert());

		SignUpAddress address = start(SignUpAddress.class);
		type(address, R.id.et_street, "1 Main Street");
		type(address, R.id.et_city, "Springfield");
		type(address, R.id.et_state, "IL");
		// A four-digit zip code is refused.
		type(address, R.id.et_zipcode, "6270");
		click(address, R.id.next_btn);
		assertEquals(app.getString(R.string.error_zipcode_invalid), closeAlert());

		SignUpPhone phone = start(SignUpPhone.class);
		// Six digits are refused as a main phone number, where the full path used ten.
		type(phone, R.id.et_main_phone, "555123");
		click(phone, R.id.next_btn);
		assertEquals(app.getString(R.string.error_mainphone_invalid), closeAlert());

		// A required question with nothing typed. Adding it to SignInfo.questionsBeansList is
		// enough for the started SignUpQuestion to show it and demand an answer.
		QuestionsBean required = new QuestionsBean();
		required.setLabel("Which school do you go to?");
		required.setRequired("true");
		SignInfo.questionsBeansList.add(required);
		click(start(SignUpQuestion.class), R.id.next_btn);
		assertEquals(app.getString(R.string.error_answer_empty), closeAlert());
		assertNull(nextStarted());
	}
}
