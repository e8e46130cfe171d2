/*
 * Asks for a person's first and last name, pre-filled from SignInfo.signPFirstNameString and
 * signPLastNameString. Next checks the first name, then the last name, and only when both are
 * non-empty writes them back to SignInfo and starts SignUpLockdown. Listeners are attached in
 * onResume, once the base class has found btnNext.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennofen.abriiz.view.EditTextClearable;
import com.zennofen.abriiz.view.SignUpRelativeLayout;

public class SignUpAddPerson extends SignUpBaseActivity {
	private EditTextClearable firstNameET;
	private EditTextClearable lastNameET;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_add_person);
        // Registered under its simple class name; the base class removes it in onDestroy.
        SignInfo.activities.put(getClass().getSimpleName(), this);
        init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		initListener();
	}
	private void init(){
		firstNameET = (EditTextClearable)findViewById(R.id.et_first_name);
		lastNameET = (EditTextClearable)findViewById(R.id.et_last_name);
		
		firstNameET.setText(SignInfo.signPFirstNameString);
		lastNameET.setText(SignInfo.signPLastNameString);
	}
	private void setFirstNameErrorBg(){
		firstNameET.setBackgroundResource(R.drawable.create_account_input_bg_red_01);
	}
	private void setFirstNameRightBg(){
		firstNameET.setBackgroundResource(R.drawable.create_account_input_bg_01);
	}
	private void setLastNameErrorBg(){
		lastNameET.setBackgroundResource(R.drawable.create_account_input_bg_red_03);
	}
	private void setLastNameRightBg(){
		lastNameET.setBackgroundResource(R.drawable.create_account_input_bg_03);
	}
	private void initListener(){
		final SignUpRelativeLayout rLayout = (SignUpRelativeLayout)findViewById(R.id.rlView);
		rLayout.setOnShowSoftInputListener(new SignUpRelativeLayout.OnShowSoftInputListener() {  
	          @Override  
	          public void onShowSoftInput() {  
	          }  
	      }).setOnHideSoftInputListener(new SignUpRelativeLayout.OnHideSoftInputListener() { 
              @Override 
              public void onHideSoftInput() {
                  // When the keyboard hides, both fields lose focus and the layout becomes
                  // focusable so it can hold focus instead.
                  firstNameET.clearFocus();
                  lastNameET.clearFocus();
                  rLayout.setFocusable(true);
                  rLayout.setFocusableInTouchMode(true);
              }  
          }); 
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both backgrounds are reset first; then only the first empty field, first name
				// before last name, is turned red and reported.
				setFirstNameRightBg();
				setLastNameRightBg();
				if(firstNameET.getText().toString().equals("")){
					setFirstNameErrorBg();
					showError(getString(R.string.error_first_name_empty));
				}else if(lastNameET.getText().toString().equals("")){
					setLastNameErrorBg();
					showError(getString(R.string.error_last_name_empty));
				}else{
					// SignInfo is written only after both checks pass, so a rejected attempt
					// leaves the earlier saved names untouched.
					SignInfo.signPFirstNameString = firstNameET.getText().toString();
					SignInfo.signPLastNameString = lastNameET.getText().toString();
					Intent intent = new Intent(SignUpAddPerson.this, SignUpLockdown.class);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Unlike the group code screen, this dialog changes no background; the callers mark the field
	 * themselves.
	 */
	private AlertDialog showError(String message) {
        return new AlertDialog.Builder(this).setMessage(message)
                .setTitle(getString(R.string.error_dialog_title))
                .setPositiveButton(getString(android.R.string.ok), null).show();
    }
}
