/*
 * Runs the sign-in screen, where the submit button stays disabled until both the username and code
 * fields hold text. Submitting shows a progress dialog and sends the pair through
 * AbriizLogin.request, with this activity as the handler. onAbriizLoginResponse then either shows
 * an error or saves an AbriizAccount and opens AbriizLoginLockDown. The progress field is set
 * before the request and cleared by whichever outcome follows. Non-release builds add a spinner of
 * preset accounts that fills both fields.
 */
package com.zennofen.abriiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.AbriizLogin;
import com.zennofen.abriiz.data.CurrentEnv;
import com.zennofen.abriiz.data.ThemeType;
import com.zennofen.abriiz.view.SignUpRelativeLayout;

public class Login extends Activity implements AdapterView.OnItemSelectedListener, AbriizLogin.ResponseHandler, TextWatcher {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		SignInfo.activities.put(this.getClass().getSimpleName(), this);
		register_TV = (TextView)findViewById(R.id.register_TV);
        // Wrapping the label in <u> tags makes Html.fromHtml render it underlined, so the text
        // reads as a link to the sign-up screen.
        String textString = "<u>" + getResources().getString(R.string.btnSignUp) + "</u>";
        register_TV.setText(Html.fromHtml(textString));
        register_TV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent( Login.this,
                        SignUp.class );
                startActivity(intent);
            }
        });

		mUsername = (EditText) findViewById(R.id.username1);
		// Both fields share this watcher, so afterTextChanged re-checks the button after an edit
		// to either one.
		mUsername.addTextChangedListener(this);
		mCode = (EditText) findViewById(R.id.code1);
		mCode.addTextChangedListener(this);
		mButton = (Button) findViewById(R.id.button);

		// The preset-account spinner is set up only outside release builds, and it is made visible
		// further down.
		if (!CurrentEnv.isRelease(this)) {
			Spinner spin = (Spinner) findViewById(R.id.spin);
			ArrayAdapter<DevAccount> aa = new ArrayAdapter<DevAccount>(this, android.R.layout.simple_spinner_item);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The first entry has empty strings, so choosing it clears both fields and, through
			// afterTextChanged, disables the button.
			aa.add(new DevAccount("(Manual)", "", ""));
			aa.add(new DevAccount("Asthma", "dev.tester+as1@mail.example", "1774"));
			aa.add(new DevAccount("Diabetes", "dev.tester+di1@mail.example", "178b"));
			aa.add(new DevAccount("FitQuest", "dev.tester+fq1@mail.example", "18fb"));
			aa.add(new DevAccount("Flourish", "dev.tester+fl1@mail.example", "17c9"));
			aa.add(new DevAccount("Health", "dev.tester+hl1@mail.example", "1783"));
			aa.add(new DevAccount("Heart", "dev.tester+hr1@mail.example", "177c"));
			aa.add(new DevAccount("Life", "dev.tester+li1@mail.example", "18ff"));
			aa.add(new DevAccount("WaiPointes", "dev.tester+wp1@mail.example", "1781"));

			spin.setVisibility(View.VISIBLE);
			spin.setAdapter(aa);
			spin.setPrompt("Select a Dev Account");
			spin.setOnItemSelectedListener(this);
		}

        final SignUpRelativeLayout rLayout = (SignUpRelativeLayout) findViewById(R.id.rlView);
        // Showing the keyboard needs no action. When it hides, both fields drop focus and the
        // container becomes focusable, including in touch mode, so it can hold the focus instead
        // of one of the fields.
        rLayout.setOnShowSoftInputListener(new SignUpRelativeLayout.OnShowSoftInputListener() {
            public void onShowSoftInput() {}
        }).setOnHideSoftInputListener(new SignUpRelativeLayout.OnHideSoftInputListener() {
            public void onHideSoftInput() {
                mUsername.clearFocus();
                mCode.clearFocus();
                rLayout.setFocusable(true);
                rLayout.setFocusableInTouchMode(true);
            }
        });
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
		// The cast holds because the adapter only ever receives DevAccount entries. Setting the
		// text also fires the text watcher.
		DevAccount account = (DevAccount) spinner.getSelectedItem();

		mUsername.setText(account.Username);
		mCode.setText(account.UserCode);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// For logging
		Log.i("Login", parent.toString());
	}

	/**
	 * Checks the username before the code and moves focus to the first empty one instead of
	 * sending a request.
	 */
	public void btnSaveClicked(View view) {
		String username = mUsername.getText().toString();
		String userCode = mCode.getText().toString();
		if (username != null && username.length() != 0 ) {
			if (userCode != null && userCode.length() != 0) {
				progress = ProgressDialog.show(this, null, getString(R.string.dialog_verifying));
				AbriizLogin.request(this, username, userCode, this);
			} // User didn't enter a code
			else {
				mCode.requestFocus();
			}
		} // User didn't enter a username
		else {
			mUsername.requestFocus();
		}
	}

	public void btnSignUpClicked(View view) {
		Intent intent = new Intent(this, InviteSignup.class);
		startActivity(intent);
	}

	@Override
	public void onAbriizLoginResponse(AbriizLogin response, boolean isOnline, String username, String userCode) {
		if (!isOnline) {
			showError(getString(R.string.not_online_message));
		}
		else if (response != null && "success".equalsIgnoreCase(response.getResult())) {
			ThemeType themeType = ThemeType.fromCondition(response.getCondition());
			// A condition that maps to DEFAULT is rejected as unknown, and nothing is saved.
			if (themeType == ThemeType.DEFAULT) {
				showError(getString(R.string.condition_unknown));
			}
			else {
				AbriizAccount account = new AbriizAccount(this);
				account.setUsername(username);
				account.setUserCode(userCode);
				account.setPatientId(getPatientId(userCode));
				account.setCondition(response.getCondition());
				account.setAllowChange(response.getmAllow_change_i_will_i_may());
				account.setFirstName(response.getmFirst_name());
				account.setLastName(response.getmLast_name());
				account.setFirstUse(true);
				account.setAuthSuccess(true);
				account.save();
				authSuccess();
			}
		}
		else {
			showError(getString(R.string.invalid_account));
		}
	}

	/**
	 * Reads the code as hexadecimal and returns the decimal string, so "1a" gives 26 and then
	 * "26". Text that is not hex, or is too large for an int, makes parseInt throw
	 * NumberFormatException.
	 */
	private String getPatientId(String userCode) {
		return String.valueOf(Integer.parseInt(userCode, 16));
	}

	/**
	 * Dismisses any progress dialog first so it does not remain over the error. It then shows and
	 * returns an alert whose OK button only closes it.
	 */
	private AlertDialog showError(String message) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
		return new AlertDialog
		.Builder(this)
		.setMessage(message)
		.setTitle(getString(R.string.error_dialog_title))
		.setPositiveButton(getString(android.R.string.ok), null).show();
	}

	/**
	 * Login is not finished here, so it stays on the back stack beneath AbriizLoginLockDown.
	 */
	private void authSuccess() {
		Intent intent = new Intent(this, AbriizLoginLockDown.class);
		startActivity(intent);
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Runs after either field changes and enables the button only when both are non-empty.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String username = mUsername.getText().toString();
		String userCode = mCode.getText().toString();
		if (username != null && username.length() > 0 &&
				userCode != null && userCode.length() > 0) {
			mButton.setEnabled(true);
		}
		else {
			mButton.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
			}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Preset credentials for the spinner. toString returns the label, which ArrayAdapter shows as
	 * each row's text.
	 */
	private static class DevAccount {

		public String AccountType;
		public String Username;
		public String UserCode;

		public DevAccount(String accountType, String username, String userCode) {
			this.AccountType = accountType;
			this.Username = username;
			this.UserCode = userCode;
		}

		@Override
		public String toString() {
			return this.AccountType;
		}
	}

	private EditText mUsername;
	private EditText mCode;
	private Button mButton;

	/* dialog shown--when verifying account with server--over main operating system display */
	private ProgressDialog progress;
    private TextView register_TV;
}
