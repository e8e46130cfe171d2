/*
 * Collects a street address, city, state and zip code, pre-filling each from SignInfo. The state
 * is a TextView chosen from a single-choice dialog listing R.array.us_state_j, opened by tapping
 * it or by the city field's editor action, with the current state preselected. Next checks the
 * fields in order, validates the zip with isRightZipCode, then writes all four back to SignInfo
 * and starts SignUpPhone. Listeners are attached in onResume, after the base class has found
 * btnNext.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zennofen.abriiz.view.EditTextClearable;
import com.zennofen.abriiz.view.SignUpRelativeLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpAddress extends SignUpBaseActivity {
	private EditTextClearable et_street;
	private EditTextClearable et_city;
	private TextView et_state;
	private EditTextClearable et_zipcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_address);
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
		et_street = (EditTextClearable)findViewById(R.id.et_street);
		et_city = (EditTextClearable)findViewById(R.id.et_city);
		et_state = (TextView)findViewById(R.id.et_state);
		et_zipcode = (EditTextClearable)findViewById(R.id.et_zipcode);
		
		et_street.setText(SignInfo.signStreetAddress);
		et_city.setText(SignInfo.signCity);
		et_state.setText(SignInfo.signState);
		et_zipcode.setText(SignInfo.signZipCode);
	}
	private void setStreetErrorBg(){
		et_street.setBackgroundResource(R.drawable.create_account_input_bg_red_01);
	}
	private void setStreetRightBg(){
		et_street.setBackgroundResource(R.drawable.create_account_input_bg_01);
	}
	private void setCityErrorBg(){
		et_city.setBackgroundResource(R.drawable.create_account_input_bg_red_02);
	}
	private void setCityRightBg(){
		et_city.setBackgroundResource(R.drawable.create_account_input_bg_02);
	}
	private void setStateErrorBg(){
		et_state.setBackgroundResource(R.drawable.create_account_input_bg_red_02);
	}
	private void setStateRightBg(){
		et_state.setBackgroundResource(R.drawable.create_account_input_bg_02);
	}
	private void setZipCodeErrorBg(){
		et_zipcode.setBackgroundResource(R.drawable.create_account_input_bg_red_03);
	}
	private void setZipCodeRightBg(){
		et_zipcode.setBackgroundResource(R.drawable.create_account_input_bg_03);
	}
	/**
	 * Shows the state picker with checkitem preselected; on a choice it writes the chosen entry of
	 * R.array.us_state_j, not of items, into et_state, so callers pass that same array to keep the
	 * shown and stored text equal.
	 */
	public void ShowSingleChoiceItemsDialog(final Context context, final String title, final String[] items,final int checkitem) {
        Log.i("ShowSingleChoiceItemsDialog: ", "");
       new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(items, checkitem, new DialogInterface.OnClickListener() {
               
               @Override
               public void onClick(DialogInterface dialog, int which) {
            	   et_state.setText(getResources().getStringArray(R.array.us_state_j)[which]);
            	   // Dismissing and moving focus to the zip field lets the user keep filling the
            	   // address in order.
            	   dialog.dismiss();
            	   et_zipcode.requestFocus();
               }
           }).show();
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
                  // Every input loses focus when the keyboard hides, and the layout becomes
                  // focusable so it can hold focus instead.
                  et_street.clearFocus();
                  et_city.clearFocus();
                  et_state.clearFocus();
                  et_zipcode.clearFocus();
                  rLayout.setFocusable(true);
                  rLayout.setFocusableInTouchMode(true);
              }  
          }); 
		et_street.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	            
	            @Override  
	            public boolean onEditorAction(TextView v, int actionId,  
	                    KeyEvent event) {  
	            	// Returning false leaves the editor action to the default handling after focus
	            	// moves to the city field.
	            	et_city.requestFocus();
	                return false;  
	            }  
	        });
		et_city.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            
            @Override  
            public boolean onEditorAction(TextView v, int actionId,  
                    KeyEvent event) {  
            	// The city's editor action opens the picker directly, since the state is a plain
            	// TextView with no typing of its own.
            	et_state.requestFocus();
            	// j stays 0 when the state is empty or matches no entry, so the first entry is
            	// preselected; if the text equals the third entry, the loop sets j to 2 and stops.
            	int j=0;
            	if(!et_state.getText().toString().equals("")){
	            	for(int i=0; i<getResources().getStringArray(R.array.us_state_j).length; i++){
	                	if(et_state.getText().toString().equals(getResources().getStringArray(R.array.us_state_j)[i])){
	                		j= i;
	                		break;
	                	}
	                }
            	}
                ShowSingleChoiceItemsDialog(SignUpAddress.this, "", getResources().getStringArray(R.array.us_state_j), j);
                return false;  
            }  
        });
		et_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("et_state: ", "");
			    // Same lookup as the city handler: exact text match against R.array.us_state_j,
			    // defaulting to index 0.
			    int j=0;
            	if(!et_state.getText().toString().equals("")){
	            	for(int i=0; i<getResources().getStringArray(R.array.us_state_j).length; i++){
	                	if(et_state.getText().toString().equals(getResources().getStringArray(R.array.us_state_j)[i])){
	                		j= i;
	                		break;
	                	}
	                }
            	}
                ShowSingleChoiceItemsDialog(SignUpAddress.this, "", getResources().getStringArray(R.array.us_state_j), j);
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four backgrounds are reset first; the checks then run street, city, state,
				// zip empty, zip format, and only the first failure is marked red and reported.
				setStreetRightBg();
				setCityRightBg();
				setStateRightBg();
				setZipCodeRightBg();
				if(et_street.getText().toString().equals("")){
					setStreetErrorBg();
					showError(getString(R.string.error_address_empty));
				}else if(et_city.getText().toString().equals("")){
					setCityErrorBg();
					showError(getString(R.string.error_city_empty));
				}else if(et_state.getText().toString().equals("")){
					setStateErrorBg();
					showError(getString(R.string.error_state_empty));
				}else if(et_zipcode.getText().toString().equals("")){
					setZipCodeErrorBg();
					showError(getString(R.string.error_zipcode_empty));
				}else if(!isRightZipCode(et_zipcode.getText().toString())){
					setZipCodeErrorBg();
					showError(getString(R.string.error_zipcode_invalid));
				}else{
					// The four values reach SignInfo together, only after every check passes.
					SignInfo.signStreetAddress = et_street.getText().toString();
					SignInfo.signCity = et_city.getText().toString();
					SignInfo.signState = et_state.getText().toString();
					SignInfo.signZipCode = et_zipcode.getText().toString();
					Intent intent = new Intent(SignUpAddress.this, SignUpPhone.class);
					startActivity(intent);
				}
			}
		});
	}
	// function for check whether zipcode is valid or not
	public static boolean isRightZipCode(String zipCode) {
        // Accepts five digits optionally followed by four more, with or without a hyphen between:
        // 12345, 12345-6789 and 123456789 pass, while 1234, 12345- and codes with spaces fail.
        // matches() requires the whole string to fit, and the case-insensitive flag makes no
        // difference to digits.
        boolean isValid = false;
        String expression = "^\\d{5}([\\-]?\\d{4})?$";
        CharSequence inputStr = zipCode;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
	/**
	 * This dialog leaves backgrounds alone; the callers set the red field before calling it.
	 */
	private AlertDialog showError(String message) {
        return new AlertDialog.Builder(this).setMessage(message)
                .setTitle(getString(R.string.error_dialog_title))
                .setPositiveButton(getString(android.R.string.ok), null).show();
    }
}
