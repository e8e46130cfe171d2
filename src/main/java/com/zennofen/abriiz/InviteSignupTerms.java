/*
 * Shows the invitation's terms and, when the user agrees, registers the account from the stored
 * invitation. Agreeing copies the invitation's fields into the static SignInfo holder and sends
 * the registration request. onRegisterResponse then either shows an error, or saves the account,
 * deletes the invitation file and opens the main screen.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Invitation;
import com.zennofen.abriiz.data.RegisteAccountRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteSignupTerms extends SignUpBaseActivity implements RegisteAccountRequest.ResponseHandler {

	private Invitation invitation;
	
	private WebView webView;
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_singup_terms);
		
		invitation = Invitation.readFromFile(this);
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Next is restyled as the agree button on every resume.
		btnNext.setBackgroundResource(R.drawable.create_account_btn);
		btnNext.setText(R.string.signup_agree_button);
		
		initListener();
	}
	
	private void init() {
		webView = (WebView) findViewById(R.id.webView);
		
		// The terms string is loaded as HTML text with UTF-8 encoding, not as a URL.
		webView.loadData(invitation.getTerms(), "text/html", "utf-8");
	}
	
	private void initListener() {
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSignInfoFromInvitation();
			}
		});
	}
	
	/**
	 * Both SignInfo password fields get the same invitation password, so password and confirmation
	 * are equal. Question state is reset to empty collections and index 0, and the sign-up is
	 * marked as not for another person, before the request is sent.
	 */
	private void setSignInfoFromInvitation() {
		SignInfo.signGroupCode = invitation.getGroupCode();
		SignInfo.signInvitationId = invitation.getId();
		SignInfo.signEmailAddress = invitation.getUserEmail();
		SignInfo.signPwd =invitation.getPassword();
		SignInfo.signPcwd = invitation.getPassword();
		SignInfo.signFirstNameString = invitation.getPatientFirstName();
		SignInfo.signLastNameString = invitation.getPatientLastName();
		SignInfo.signStreetAddress = invitation.getUserAddress();
		SignInfo.signCity = invitation.getUserCity();
		SignInfo.signState = invitation.getUserState();
		SignInfo.signZipCode = invitation.getUserZipcode();
		SignInfo.signMainPhone = invitation.getUserAltPhone();
		SignInfo.signMoblePhone = invitation.getUserMobilePhone();
		SignInfo.signPFirstNameString = invitation.getPatientFirstName();
		SignInfo.signPLastNameString =  invitation.getPatientLastName();
		SignInfo.termsAndConditions = invitation.getTerms();
		SignInfo.allowChangesFlag =  1;
		SignInfo.questionsBeansList = new ArrayList<>();
		SignInfo.editViewMap = new HashMap<>();
		SignInfo.activities = new HashMap<>();
		SignInfo.whichQuestionIndex = 0;
		
		SignInfo.track_conditions = invitation.getSelectedTracks();
		SignInfo.isAnotherPerson = false;
		
		getRegisterRequest();
	}
	
	private void getRegisterRequest(){
		// The waiting dialog is closed at the start of onRegisterResponse, whatever the outcome.
		progress = ProgressDialog.show(this,
				null, getString(R.string.dialog_wating));
		
		RegisteAccountRequest.request(this,"" ,this);
	}

	@Override
	public void onRegisterResponse(String result, boolean online, String errMsg) {
		if(progress != null) {
			progress.dismiss();
			progress = null;
		}
		
		// Being offline takes precedence over any result; when online with no result, the errMsg
		// passed in is shown.
		if(!online) {
			showError(getString(R.string.not_online_message));
		}else if(result != null) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				
				// optString yields an empty string for a missing key, so a response without a
				// status is handled as a success.
				String statusString = jsonObj.optString("status");
				
				if(statusString != null && statusString.equals("failure")) {
					String errorCodeString = jsonObj.optString("error_code");
					// Known error codes map to local messages, for example 1001 to the invalid
					// group code text; any other code shows the server's error text.
					if(errorCodeString.equals("1001")) {
						showError(getString(R.string.error_group_code_invalid));
					}else if(errorCodeString.equals("1002")) {
						showError(getString(R.string.error_email_exist));
					}else {
						showError(jsonObj.optString("error"));
					}
				}else {
					String access_codeString = jsonObj.optString("access_code");
					String username = jsonObj.optString("email");
					String condition = jsonObj.optString("condition");
					
					AbriizAccount account = new AbriizAccount(InviteSignupTerms.this);
					account.setUsername(username);
					account.setUserCode(access_codeString);
					
					// The patient id is the access code read as hexadecimal; see getPatientId.
					account.setPatientId(getPatientId(access_codeString));
					
					account.setCondition(condition);
					account.setAuthSuccess(true);
					account.save();
					
					// The invitation file is removed only after the account is saved, so a failed
					// registration leaves it in place for another try.
					Invitation.deleteFile(this);
					invitation = null;
					
					Intent intent = new Intent(InviteSignupTerms.this, Abriiz.class);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				showError(getString(R.string.error_parse_data));
				e.printStackTrace();
			}
		}else {
			showError(errMsg);
		}	
	}
	
	/**
	 * Parses the code in base 16 and returns it as a decimal string, for example 1f gives 31. A
	 * non-hex code, or one beyond int range, throws NumberFormatException.
	 */
	private String getPatientId(String userCode) {
		return String.valueOf(Integer.parseInt(userCode, 16));
	}
	
	/**
	 * Unlike the dialogs of the other sign-up screens, this one has an alert icon and no title.
	 */
	private AlertDialog showError(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setMessage(message).
				setPositiveButton(getString(android.R.string.ok), null)
				.setIcon(android.R.drawable.ic_dialog_alert);
		
		return alertDialog.show();
	}
}
