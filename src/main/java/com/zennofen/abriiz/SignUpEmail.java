/*
 * Collects an email address and a password typed twice, checks them locally, then asks the server
 * whether the address may be used before opening SignUpUser. Tapping next runs the local checks
 * and, if all pass, shows a progress dialog and sends ValidateAccountRequest with this activity as
 * its handler. The reply arrives in onEmailValidateResponse, which closes the dialog and either
 * shows an error or copies the fields into the static SignInfo store and moves on. The fields are
 * refilled from SignInfo in init.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zennofen.abriiz.data.ValidateAccountRequest;
import com.zennofen.abriiz.view.EditTextClearable;
import com.zennofen.abriiz.view.SignUpRelativeLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpEmail extends SignUpBaseActivity implements ValidateAccountRequest.ResponseHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_email);
		// Registers this instance in SignInfo.activities, keyed by its simple class name
		// "SignUpEmail".
		SignInfo.activities.put(getClass().getSimpleName(), this);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on every resume; setOnClickListener replaces the earlier click
		// handler, so btnNext keeps a single one.
		initListener();
	}
	
	private EditTextClearable emailAddressET;
	private EditTextClearable passwordET;
	private EditTextClearable confirmET;
	private void init() {
		emailAddressET = (EditTextClearable)findViewById(R.id.et_email);
		passwordET =(EditTextClearable) findViewById(R.id.et_password);
		confirmET = (EditTextClearable)findViewById(R.id.et_confirm_password);
		
		emailAddressET.setText(SignInfo.signEmailAddress);
		passwordET.setText(SignInfo.signPwd);
		confirmET.setText(SignInfo.signPcwd);
	}
	
	private void setEmailAddressErrorBg() {
		emailAddressET.setBackgroundResource(R.drawable.create_account_input_bg_red_01);
	}
	
	private void setEmailAddressRightBg() {
		emailAddressET.setBackgroundResource(R.drawable.create_account_input_bg_01);
	}
	
	private void setPasswordErrorBg() {
		passwordET.setBackgroundResource(R.drawable.create_account_input_bg_red_02);
	}
	
	private void setPasswordRightBg() {
		passwordET.setBackgroundResource(R.drawable.create_account_input_bg_02);
	}
	
	private void setConfirmErrorBg() {
		confirmET.setBackgroundResource(R.drawable.create_account_input_bg_red_03);
	}
	
	private void setConfirmRightBg() {
		confirmET.setBackgroundResource(R.drawable.create_account_input_bg_03);
	}
	
	private void initListener() {
	    final SignUpRelativeLayout rLayout=(SignUpRelativeLayout) findViewById(R.id.rlView);
	    rLayout.setOnShowSoftInputListener(new SignUpRelativeLayout.OnShowSoftInputListener(){
	        @Override
	        public void onShowSoftInput(){
	        }
	    }).setOnHideSoftInputListener(new SignUpRelativeLayout.OnHideSoftInputListener() {
	        @Override
	        public void onHideSoftInput() {
	        	// When the soft keyboard hides, focus leaves all three fields and the container is
	        	// made focusable so it can hold focus instead.
	        	emailAddressET.clearFocus();
	        	passwordET.clearFocus();
	        	confirmET.clearFocus();
		        rLayout.setFocusable(true);        
		        rLayout.setFocusableInTouchMode(true);
	        }
	    });
	    
	    btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All backgrounds are reset first so only the field failing this tap turns red.
				setEmailAddressRightBg();
				setPasswordRightBg();
				setConfirmRightBg();
				
				Log.i("Font", Typeface.DEFAULT.getStyle()+"");
				if (emailAddressET.getText().toString().equals("")) {
					setEmailAddressErrorBg();
					showError(getString(R.string.error_email_empty));
				} else if (!isEmailValid(emailAddressET.getText()
						.toString())) {
					setEmailAddressErrorBg();
					showError(getString(R.string.error_email_invalid));
				} else if (passwordET
						.getText().toString().equals("")) {
					setPasswordErrorBg();
					showError(getString(R.string.error_password_empty));
				} else if (passwordET.getText().length() < 6) {
					setPasswordErrorBg();
					showError(getString(R.string.error_password_short));
				}else if (!passwordET.getText()
						.toString().equals(confirmET.getText().toString())) {
					setConfirmErrorBg();
					showError(getString(R.string.error_password_confirm));
				} else {
					validateEmailAddressRequest(emailAddressET.getText().toString());
				}
			}
		});
	}
	
	private ProgressDialog progress;
	/**
	 * The dialog is kept in a field so onEmailValidateResponse can dismiss it when the reply
	 * arrives.
	 */
	private void validateEmailAddressRequest(String eamilAddress){
		progress = ProgressDialog.show(SignUpEmail.this, null, getString(R.string.dialog_wating));
		ValidateAccountRequest.request(SignUpEmail.this, eamilAddress, SignUpEmail.this);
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
	
	private android.app.AlertDialog showError(String message){
		return new AlertDialog.Builder(this)
        .setMessage(message)
        .setTitle(getString(R.string.error_dialog_title))
        .setPositiveButton(getString(android.R.string.ok), null)
        .show();
	}

	@Override
	public void onEmailValidateResponse(String response, boolean isOnline,
			String errorMessage) {
		Log.i("onEmailValidateResponse: ", "" + response);
		// The dialog is dismissed and cleared before any branch, so it closes on every kind of
		// reply.
		if(progress != null){
			progress.dismiss();
			progress = null;
		}
		// Offline wins over any body. Otherwise a non-null body is parsed, and a null one shows
		// the handler's errorMessage.
		if(!isOnline){
			showError(getString(R.string.not_online_message));
		}else if(response != null){
			try {
				JSONObject jsonObj = new JSONObject(response);
				String statusString = jsonObj.optString("status");
				// Only a status of exactly "failure" is an error; optString gives "" for a missing
				// key, so a reply without a status counts as success.
				if(statusString != null && statusString.equals("failure")){
					// Code "1002" gets the local already-exists text; other failures show the
					// server's "error" string.
					if(jsonObj.optString("error_code").equals("1002")){
						showError(getString(R.string.error_email_exist));
					} else{
						showError(jsonObj.optString("error"));
					}
				}else {
					// The fields are read at reply time and saved so that later screens, and a
					// return to this one, see them.
					SignInfo.signEmailAddress = emailAddressET.getText().toString();
					SignInfo.signPwd = passwordET.getText().toString();
					SignInfo.signPcwd = confirmET.getText().toString();
					
					Intent intent = new Intent(SignUpEmail.this, SignUpUser.class);
					startActivity(intent);
				}
			} catch (JSONException e) {
				showError(getString(R.string.error_parse_data));
				e.printStackTrace();
			}
		}else{
			showError(errorMessage);
		}
	}

}
