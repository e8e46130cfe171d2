/*
 * Collects the e-mail and password for an invite sign-up and stores them in the invitation file
 * before the address step. The e-mail field starts filled from the stored invitation. Next runs
 * the checks in a fixed order and shows only the first failure, with its field marked red.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennofen.abriiz.data.Invitation;
import com.zennofen.abriiz.view.EditTextClearable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteSignupPassWord extends SignUpBaseActivity {

	private EditTextClearable emailAddressET;
	private EditTextClearable passwordET;
	private EditTextClearable confirmET;
	
	private Invitation invitation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_singup_password);
		
		invitation = Invitation.readFromFile(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initListener();
	}
	
	private void init() {
		emailAddressET = (EditTextClearable) findViewById(R.id.et_email);
		passwordET = (EditTextClearable) findViewById(R.id.et_password);
		confirmET = (EditTextClearable) findViewById(R.id.et_confirm_password);
		
		// Requires the invitation file to exist; onCreate reads it just before this call.
		emailAddressET.setText(invitation.getUserEmail());
	}

	private void setEmailAddressErrorBg(){
		emailAddressET.setBackgroundResource(R.drawable.create_account_input_bg_red_01);
	}
	
	private void setEmailAddressRightBg(){
		emailAddressET.setBackgroundResource(R.drawable.create_account_input_bg_01);
	}
	
	private void setPasswordErrorBg(){
		passwordET.setBackgroundResource(R.drawable.create_account_input_bg_red_02);
	}
	
	private void setPasswordRightBg(){
		passwordET.setBackgroundResource(R.drawable.create_account_input_bg_02);
	}
	
	private void setConfirmErrorBg(){
		confirmET.setBackgroundResource(R.drawable.create_account_input_bg_red_03);
	}
	
	private void setConfirmRightBg(){
		confirmET.setBackgroundResource(R.drawable.create_account_input_bg_03);
	}
	
	private void initListener() {
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three backgrounds are reset first so that only the field of the current
				// failure ends up red.
				setEmailAddressRightBg();
				setPasswordRightBg();
				setConfirmRightBg();
				
				// The checks run in this order: empty e-mail, e-mail format, empty password,
				// password shorter than six characters, then confirmation mismatch. For example, a
				// five-character password stops at the length check even if the confirmation
				// differs.
				if(emailAddressET.getText().toString().equals("")) {
					setEmailAddressErrorBg();
					showError(getString(R.string.error_email_empty));
				}else if(!isEmailValid(emailAddressET.getText().toString())) {
					setEmailAddressErrorBg();
					showError(getString(R.string.error_email_invalid));
				}else if(passwordET.getText().toString().equals("")) {
					setPasswordErrorBg();
					showError(getString(R.string.error_password_empty));
				}else if(!(passwordET.getText().length() >= 6)) {
					setPasswordErrorBg();
					showError(getString(R.string.error_password_short));
				}else if(!(passwordET.getText().toString().equals(confirmET.getText().toString()))) {
					setConfirmErrorBg();
					showError(getString(R.string.error_password_confirm));
				}else {
					// The invitation is re-read from file rather than taken from the copy loaded
					// in onCreate. It is updated with the typed e-mail and password and saved
					// through the application context before the address screen opens.
					invitation = Invitation.readFromFile(InviteSignupPassWord.this);
					invitation.setUserEmail(emailAddressET.getText().toString());
					invitation.setPassword(passwordET.getText().toString());
					
					invitation.saveToFile(AbriizApplication.getAppContext());
					
					Intent intent = new Intent(InviteSignupPassWord.this, InviteSingupAddress.class);
					startActivity(intent);
				}
			}
			
		});
	}
	
	public static boolean isEmailValid(String email) {
    	boolean isValid = false;
    	
    	String expression = "\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b";
    	CharSequence inputStr = email;
    	
    	Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
    	Matcher matcher = pattern.matcher(inputStr);
    	
    	if (matcher.matches()) {
    		isValid = true;
    	}
    	
        return isValid;
    }
	
	private AlertDialog showError(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setMessage(message).setTitle(getString(R.string.error_dialog_title))
				.setPositiveButton(getString(android.R.string.ok), null);

		return alertDialog.show();
	}
}
