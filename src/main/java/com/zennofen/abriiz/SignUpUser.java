/*
 * Collects the user's first and last name, prefilled from SignInfo so coming back to the screen
 * keeps earlier input. Next checks the first name and then the last name for emptiness, marks the
 * first empty field red and shows an error. Only when both names are filled does it store them in
 * SignInfo and open SignUpAddress. When the keyboard hides, both fields lose focus.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennofen.abriiz.view.EditTextClearable;
import com.zennofen.abriiz.view.SignUpRelativeLayout;

public class SignUpUser extends SignUpBaseActivity {
	private EditTextClearable firstNameET;
	private EditTextClearable lastNameET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_user);

		SignInfo.activities.put(this.getClass().getSimpleName(),this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initListener();
	}

	private void init() {
		firstNameET = (EditTextClearable) findViewById(R.id.et_first_name);
		lastNameET = (EditTextClearable) findViewById(R.id.et_last_name);

		firstNameET.setText(SignInfo.signFirstNameString);
		lastNameET.setText(SignInfo.signLastNameString);

	}

	private void setFirstNameErrorBg() {
		firstNameET
				.setBackgroundResource(R.drawable.create_account_input_bg_red_01);
	}

	private void setFirstNameRightBg() {
		firstNameET
				.setBackgroundResource(R.drawable.create_account_input_bg_01);
	}

	private void setLastNameErrorBg() {
		lastNameET
				.setBackgroundResource(R.drawable.create_account_input_bg_red_03);
	}
	private void setLastNameRightBg() {
		lastNameET
				.setBackgroundResource(R.drawable.create_account_input_bg_03);
	}

	private void initListener() {

		final SignUpRelativeLayout rLayout = (SignUpRelativeLayout) findViewById(R.id.rlView);
		rLayout.setOnShowSoftInputListener(new SignUpRelativeLayout.OnShowSoftInputListener() {
			@Override
			public void onShowSoftInput() {
				
			}
		}).setOnHideSoftInputListener(new SignUpRelativeLayout.OnHideSoftInputListener() {
			@Override
			public void onHideSoftInput() {
				firstNameET.clearFocus();
				lastNameET.clearFocus();
				rLayout.setFocusable(true);
				rLayout.setFocusableInTouchMode(true);
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both backgrounds are reset first, so a field fixed since the last attempt is no
				// longer shown in red.
				setFirstNameRightBg();
				setLastNameRightBg();
				// Only the first empty field is flagged, and the last name is not checked until
				// the first name passes. Text made only of spaces counts as filled.
				if (firstNameET.getText().toString().equals("")) {
					setFirstNameErrorBg();
					showError(getString(R.string.error_first_name_empty));
					return;
				}
				if (lastNameET.getText().toString().equals("")) {
					setLastNameErrorBg();
					showError(getString(R.string.error_last_name_empty));
					return;
				}
				// The names are saved only after both checks pass, so SignInfo never gets an empty
				// name from this screen.
				SignInfo.signFirstNameString = firstNameET.getText().toString();
				SignInfo.signLastNameString = lastNameET.getText().toString();

				Intent intent = new Intent(SignUpUser.this, SignUpAddress.class);
				startActivity(intent);
			
			}
		});
	}

	private AlertDialog showError(String message) {
		return new AlertDialog.Builder(this).setMessage(message)
				.setTitle(getString(R.string.error_dialog_title))
				.setPositiveButton(getString(android.R.string.ok), null)
				.show();
	}

	
}
