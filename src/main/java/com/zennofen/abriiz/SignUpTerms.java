/*
 * Shows the terms HTML from SignInfo.termsAndConditions and relabels Next as the agree button.
 * Agreeing sends the registration request while a progress dialog is shown. RegisteAccountRequest
 * calls back onRegisterResponse, which dismisses the dialog and either shows an error or saves an
 * AbriizAccount built from the JSON reply. On success it opens the main Abriiz screen and finishes
 * every activity recorded in SignInfo.activities.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.RegisteAccountRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpTerms extends SignUpBaseActivity implements RegisteAccountRequest.ResponseHandler {
	private WebView webView;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_terms);
		 SignInfo.activities.put(this.getClass().getSimpleName(),this);
		 
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		btnNext.setBackgroundResource(R.drawable.create_account_btn);
		btnNext.setText(R.string.signup_agree_button);
		initListener();
	}

	private void init() {
		webView = (WebView) findViewById(R.id.webView);
		webView.loadData(SignInfo.termsAndConditions, "text/html", "utf-8");
	}

	private void initListener() {
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getRegisterRequest();
			}
		});
	}

	private void getRegisterRequest() {
		progress = ProgressDialog.show(this, null,
				getString(R.string.dialog_wating));
		// This activity serves both as the context and as the ResponseHandler that receives
		// onRegisterResponse.
		RegisteAccountRequest.request(this, "", this);
	}

	@Override
	public void onRegisterResponse(String responseString, boolean isOnline,
			String msg) {
		Log.i("onRegisterResponse", "");
		// The reference is nulled after dismissing, so a repeated callback does not dismiss the
		// dialog twice.
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}

		// Checked in order: offline, then a parsable reply, then a null reply, which shows the
		// supplied msg.
		if (!isOnline) {
			showError(getString(R.string.not_online_message));
		} else if (responseString != null) {

			try {

				JSONObject jsonObj = new JSONObject(responseString);
				String statusString = jsonObj.optString("status");

				// optString returns an empty string for a missing key, so a reply without "status"
				// takes the success branch.
				if (statusString != null && statusString.equals("failure")) {

					String errorCodeString = jsonObj.optString("error_code");
					// Codes 1001 and 1002 map to local messages; any other failure shows the
					// server's "error" text.
					if (errorCodeString.equals("1001")) {
						showError(getString(R.string.error_group_code_invalid));
					} else if (errorCodeString.equals("1002")) {
						showError(getString(R.string.error_email_exist));
					} else {
						showError(jsonObj.optString("error"));
					}

				} else {
					String access_codeString = jsonObj.optString("access_code");
					String username = jsonObj.optString("email");
					String condition = jsonObj.optString("condition");
					AbriizAccount account = new AbriizAccount(this);
					account.setUsername(username);
					account.setUserCode(access_codeString);
					account.setPatientId(getPatientId(access_codeString));
					account.setCondition(condition);
					account.setAuthSuccess(true);
					account.save();

					Intent intent = new Intent(SignUpTerms.this,
							Abriiz.class);
					startActivity(intent);
					finish();
					// Finishes every registered sign-up screen after Abriiz has started, so back
					// from the main screen does not return into sign-up.
					clearActivityStack();
				}
			} catch (JSONException e) {
				showError(getString(R.string.error_parse_data));
				e.printStackTrace();
			}

		} else {
			showError(msg);
		}

	}
	
	/**
	 * Reads the access code as hexadecimal and returns it in decimal, e.g. "1f" gives "31".
	 * Integer.parseInt throws NumberFormatException for non-hex text or values above
	 * Integer.MAX_VALUE.
	 */
	private String getPatientId(String userCode){
		return String.valueOf(Integer.parseInt(userCode,16));
	}

	private AlertDialog showError(String message) {
		return new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(getString(android.R.string.ok), null)
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	private void clearActivityStack(){
		for(String key : SignInfo.activities.keySet()){
			try{
				Log.e("foreach SignInfo.activities.keySet(): "  ,  "" + key);
				// Exceptions are swallowed per entry so one failing finish does not stop the rest;
				// clearing the map afterwards leaves an empty registry for the next sign-up.
				SignInfo.activities.get(key).finish();
			}catch(Exception e){
			}
		}
		SignInfo.activities.clear();
	}
}
