/*
 * Verifies a patient's date of birth against a stored invitation before the invite sign-up
 * continues. onCreate loads the invitation from file and binds the three birth-date fields. When
 * the stored API authentication is missing or expired, onResume syncs it and shows a progress
 * dialog. The sync callback then fetches the invitation, and a pending invitation fetches its
 * tracks and code in turn. The Next button builds a dash-separated date from the fields and
 * compares it with the invitation's date of birth: a match opens the verified screen, and repeated
 * mismatches invalidate the invitation and end with a dialog that sends the user home.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennofen.abriiz.data.AbriizAPIAuthentication;
import com.zennofen.abriiz.data.Invitation;
import com.zennofen.abriiz.view.EditTextClearable;
import com.zennofen.abriiz.view.SignUpRelativeLayout;

public class InviteSignup extends SignUpBaseActivity implements AbriizAPIAuthentication.AbriizAPIAuthenticationSyncServiceResponse, Invitation.GetInvitationResponse,
		Invitation.GetInvitationTracksResponse, Invitation.GetInvitationCodeResponse, Invitation.PatchInvitationResponse {

	private EditTextClearable et_brithMonthEditText;
	private EditTextClearable et_brithDayEditText;
	private EditTextClearable et_brithYearEditText;
	
	private Invitation invitation;

	
	private AbriizAPIAuthentication authentication;
	private ProgressDialog progress;
	
	/**
	 * Holds a key in the app's package-named shared preferences, not a token value;
	 * onInvitationResponse removes the entry under this key each time an invitation arrives.
	 */
	private String caseManagerToken = "com.zennofen.abriiz.cm_token";
	
	/**
	 * Counts date-of-birth mismatches; it is reset only in onCreate, so it survives pause and
	 * resume but not a new activity instance.
	 */
	private Integer dateOfBirthErrorCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_singup_verification);
		
		dateOfBirthErrorCount = 0;
		
		// The invitation is read before any network call, so Next compares against this stored
		// copy even when onResume makes no fresh fetch.
		invitation = Invitation.readFromFile(this);
		
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		btnBack.setVisibility(View.GONE);
		
		// This runs on every resume; setOnClickListener replaces the previous Next handler rather
		// than adding another one.
		initListener();
		
		
		
		authentication = AbriizAPIAuthentication.readFromFile(this);
		
		// A missing or expired authentication starts a sync whose callback begins the invitation
		// fetch chain, and the progress dialog stays up until an invitation callback dismisses it.
		// With a valid token no fetch is made, and the invitation read in onCreate is used as is.
		if(authentication == null) {
			AbriizAPIAuthentication.syncToServer(InviteSignup.this, InviteSignup.this);
			
			progress = ProgressDialog.show(this, null, null);
			
		}else {
			if(authentication.hasTokenExpired().equals(true)) {
				AbriizAPIAuthentication.syncToServer(InviteSignup.this, InviteSignup.this);
				progress = ProgressDialog.show(this, null, null);
			}else {
				authentication = AbriizAPIAuthentication.readFromFile(this);
			}
		}
	}
	
	private void init() {
		et_brithMonthEditText = (EditTextClearable) findViewById(R.id.brithMonth);
		et_brithDayEditText = (EditTextClearable) findViewById(R.id.brithDay);
		et_brithYearEditText = (EditTextClearable) findViewById(R.id.brithYear);
	}
	
	private void setErrorBg(){
		et_brithMonthEditText.setBackgroundResource(R.drawable.create_account_input_bg_red);
		et_brithDayEditText.setBackgroundResource(R.drawable.create_account_input_bg_red);
		et_brithYearEditText.setBackgroundResource(R.drawable.create_account_input_bg_red);
	}
	
	private void setRightBg(){
		et_brithMonthEditText.setBackgroundResource(R.drawable.create_account_input_bg);
		et_brithDayEditText.setBackgroundResource(R.drawable.create_account_input_bg);
		et_brithYearEditText.setBackgroundResource(R.drawable.create_account_input_bg);
	}
	
	private void initListener() {
		final SignUpRelativeLayout rLayout = (SignUpRelativeLayout)findViewById(R.id.rlView);
		rLayout.setOnShowSoftInputListener(new SignUpRelativeLayout.OnShowSoftInputListener() {
					@Override
					public void onShowSoftInput() {
						
					}
				})
				.setOnHideSoftInputListener(new SignUpRelativeLayout.OnHideSoftInputListener() {
					@Override
					public void onHideSoftInput() {
						// Clearing focus from all three fields and making the layout focusable
						// lets focus move to the layout once the keyboard hides.
						et_brithMonthEditText.clearFocus();
						et_brithDayEditText.clearFocus();
						et_brithYearEditText.clearFocus();
						
						rLayout.setFocusable(true);
						rLayout.setFocusableInTouchMode(true);
					}
				});
		
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// The date string is built before validation: the year as typed, then month and
				// day padded to two digits when they are one digit long. For example, year 1990,
				// month 7 and day 3 give 1990-07-03; longer entries pass through unchanged.
				String patientDateOfBirth = "";
				patientDateOfBirth += et_brithYearEditText.getText().toString() + "-";
					
				if(et_brithMonthEditText.getText().toString().length() == 1) {
					patientDateOfBirth += "0" + et_brithMonthEditText.getText().toString() + "-";
				}else {
					patientDateOfBirth += et_brithMonthEditText.getText().toString() + "-";
				}
					
				if(et_brithDayEditText.getText().toString().length() == 1) {
					patientDateOfBirth += "0" + et_brithDayEditText.getText().toString();
				}else {
					patientDateOfBirth += et_brithDayEditText.getText().toString();
				}
				
				// Backgrounds are reset first so that a previous red state clears when this
				// attempt passes.
				setRightBg();

				// Month and day need at least one character and the year at least four; failing
				// this shows an error without touching the mismatch counter.
				if(!(et_brithMonthEditText.getText().toString().length() >= 1)
						 || 
					!(et_brithDayEditText.getText().toString().length() >= 1)
						 ||
					!(et_brithYearEditText.getText().toString().length() >= 4)) {
					setErrorBg();
					showError(getString(R.string.error_invite_singup_birth));
				}else {
					// This is an exact string comparison, so the stored date must use the same
					// dash-separated, zero-padded form.
					if(!invitation.getPatientDOB().equals(patientDateOfBirth)) {
						setErrorBg();
						// The counter is checked before it is raised. The first four mismatches
						// show the plain error and raise the count to 4, and the fifth and any
						// later mismatch invalidate the invitation and show the closing dialog.
						if(dateOfBirthErrorCount > 3) {
							callPatchInvitation();
							showDateOfBirthError(getString(R.string.invite_verifi_invalid));
						}else {
							dateOfBirthErrorCount++;
							showError(getString(R.string.error_invite_singup_birth));
						}
					}else {
						Intent intent = new Intent(InviteSignup.this, InviteSignupVerified.class);
						startActivity(intent);
					}
				}
				
			}
			
		});
	}
	
	/**
	 * Asks for the invitation to be invalidated; the result arrives in onPatchInvitationResponse.
	 */
	public void callPatchInvitation () {
		Invitation.patchInvitationInvalidateCall(this, InviteSignup.this);
	}
	
	/**
	 * Fills the description with the invitation's patient first name through a format string
	 * resource; it is called once a fetched invitation is non-null.
	 */
	public void setDescriptionText () {
		String message = getResources().getString(R.string.invite_verifi_message_2
				, invitation.getPatientFirstName());
		
		TextView descriptionTextView = (TextView) findViewById(R.id.textView2);
		
		descriptionTextView.setText(message);
	}
	
	/**
	 * Marks all three fields red as well as showing a dialog that only dismisses.
	 */
	private AlertDialog showError(String message) {
		setErrorBg();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setMessage(message).setTitle(getString(R.string.error_dialog_title))
				.setPositiveButton(getString(android.R.string.ok), null);

		return alertDialog.show();
	}
	
	/**
	 * Closing this dialog starts the home screen in a new task and finishes this activity, leaving
	 * the sign-up flow.
	 */
	private AlertDialog showInvitationError(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
		.setMessage(message)
		.setTitle(getString(R.string.invite_verifi_invitation_invalid_title))
		.setPositiveButton(getString(R.string.invite_verifi_invitation_invalid_close), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});

		return alertDialog.show();
	}
	
	/**
	 * Uses the same home-and-finish close as showInvitationError, with the wrong-date-of-birth
	 * title.
	 */
	private AlertDialog showDateOfBirthError(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
		.setMessage(message)
		.setTitle(getString(R.string.invite_verifi_invalid_title))
		.setPositiveButton(getString(R.string.invite_verifi_invitation_invalid_close), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});

		return alertDialog.show();
	}
	
	/**
	 * Reached after syncToServer; the authentication argument is not stored, and the invitation is
	 * fetched next.
	 */
	@Override
	public void onAbriizAPIAuthenticationResponse(
			AbriizAPIAuthentication authentication, boolean isOnline) {
		
		Invitation.getInvitationCall(InviteSignup.this, InviteSignup.this);
		
	}
	
	@Override
	public void onInvitationResponse(Invitation invitation, boolean isOnline) {
		SharedPreferences preferences = AbriizApplication.getAppContext().getSharedPreferences(
				AbriizApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
		
		this.invitation = invitation;
		
		// commit writes synchronously, and the case-manager key is cleared whatever the invitation
		// turns out to be.
		preferences.edit().remove(caseManagerToken).commit();
		
		if(invitation != null) {
			setDescriptionText();
			
			// Only a pending invitation fetches tracks and code; any other state closes the
			// progress dialog and shows the invalid-invitation dialog.
			if(invitation.getState().equals("pending")) {
				Invitation.getInvitationTracksCall(InviteSignup.this, InviteSignup.this);
				Invitation.getInvitationCodeCall(InviteSignup.this, InviteSignup.this);
			}else {
				if(progress != null) {
					progress.dismiss();
					progress = null;
				}
				showInvitationError(getString(R.string.invite_verifi_invitation_invalid));
			}
		}else if(progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	public void onInvitationTracksResponse(Invitation invitation, boolean isOnline) {
		// The tracks and code requests are both started, and either callback may arrive first; the
		// null check lets the first dismiss the dialog and the second skip it.
		if(progress != null) {
			progress.dismiss();
			progress = null;
		}
		
		// The field keeps whichever invitation arrives last, from tracks or from code.
		this.invitation = invitation;
		
	}

	@Override
	public void onInvitationCodeResponse(Invitation invitation, boolean isOnline) {
		if(progress != null) {
			progress.dismiss();
			progress = null;
		}
		
		this.invitation = invitation;
		
	}
	
	@Override
	public void onPatchInvitationResponse(Invitation invitation, boolean isOnline) {
		// Only stores the patched invitation, while showDateOfBirthError is already sending the
		// user home.
		this.invitation = invitation;
		
	}
}
