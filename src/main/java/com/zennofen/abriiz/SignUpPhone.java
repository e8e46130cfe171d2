/*
 * Collects a required main phone number and an optional mobile number, formatting each as the user
 * types and validating both before opening SignUpSelectPerson. Each text watcher hands every
 * change to formatPhoneNumber, which rewrites the Editable in place through removeCharactor; only
 * the main number may carry an extension. Tapping next checks both against isRightMainPhone and,
 * on success, stores them in SignInfo, which also refills the fields in init.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zennofen.abriiz.view.EditTextClearable;
import com.zennofen.abriiz.view.SignUpRelativeLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpPhone extends SignUpBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_phone);
		SignInfo.activities.put(getClass().getSimpleName(), this);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initListener();
	}
	private EditTextClearable et_main_phone;
	private EditTextClearable et_mobile_phone;
	private void init() {
		et_main_phone = (EditTextClearable) findViewById(R.id.et_main_phone);
		et_mobile_phone = (EditTextClearable) findViewById(R.id.et_mobile_phone);
		
		et_main_phone.setText(SignInfo.signMainPhone);
		et_mobile_phone.setText(SignInfo.signMoblePhone);
		
	}
	
	private void setMainPhoneErrorBg() {
		et_main_phone.setBackgroundResource(R.drawable.create_account_input_bg_red_01);
	}
	
	private void setMainPhoneRightBg() {
		et_main_phone.setBackgroundResource(R.drawable.create_account_input_bg_01);
	}
	
	private void setMobilePhoneErrorBg() {
		et_mobile_phone.setBackgroundResource(R.drawable.create_account_input_bg_red_03);
	}
	
	private void setMobilePhoneRightBg() {
		et_mobile_phone.setBackgroundResource(R.drawable.create_account_input_bg_03);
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
	        	et_main_phone.clearFocus();
	        	et_mobile_phone.clearFocus();
		        rLayout.setFocusable(true);        
		        rLayout.setFocusableInTouchMode(true);
	        }
	    });
	    
	    btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMainPhoneRightBg();
				setMobilePhoneRightBg();
				
				// The main number is required. The mobile number is checked against the same
				// pattern only when it is not empty.
				if (et_main_phone.getText().toString().equals("")) {
					setMainPhoneErrorBg();
					showError(getString(R.string.error_mainphone_empty));
				} else if (!isRightMainPhone(et_main_phone.getText()
						.toString())) {
					setMainPhoneErrorBg();
					showError(getString(R.string.error_mainphone_invalid));
				} else if (!et_mobile_phone.getText().toString()
						.equals("")
						&& !isRightMainPhone(et_mobile_phone.getText()
								.toString())) {
					setMobilePhoneErrorBg();
					showError(getString(R.string.error_mobilephone_invalid));
				} else {
					SignInfo.signMainPhone = et_main_phone.getText().toString();
					SignInfo.signMoblePhone = et_mobile_phone.getText().toString();
					Intent intent = new Intent(SignUpPhone.this, SignUpSelectPerson.class);
					startActivity(intent);
				}
				
			}
		});
	    
	    et_main_phone.addTextChangedListener(new TextWatcher(){  
            @Override    
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
            }    
                
            @Override    
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {    
            }   
                
            @Override    
            public void afterTextChanged(Editable s) {   
            	// Passing true lets the main number take up to five extension digits; the mobile
            	// watcher passes false, capping it at ten digits.
            	formatPhoneNumber(true, s);
            }
        });  
	    et_mobile_phone.addTextChangedListener(new TextWatcher(){  
            @Override    
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
            }    
                
            @Override    
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {    
            }   
                
            @Override    
            public void afterTextChanged(Editable s) {   
            	formatPhoneNumber(false, s);
            }
        });  
	}
	
	/**
	 * Works from the digit count. The fourth digit turns "1234" into "(123) 4", and the seventh
	 * turns "(123) 4567" into "(123) 456-7". With extensions, the eleventh turns "(123) 456-78901"
	 * into "(123) 456-7890 1". Every edit made here changes the Editable and so calls
	 * afterTextChanged again.
	 */
	private void formatPhoneNumber(Boolean allowExtention, Editable s){
		// collect the digits only
		String decimalString = "";
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
	        if (Character.isDigit(c))
	        	decimalString += c;
	    }
		
		// trancate extra digits
		Integer digit_length = decimalString.length();
		// An eleventh digit (sixteenth with an extension) is dropped by deleting the last
		// character of the text.
		if ((digit_length > 10 && !allowExtention)
				|| (digit_length > 15 && allowExtention)) {
			s.delete(s.length() - 1, s.length());
		}
		
		// remove ( ) -
		Integer from_point = 0;
		Integer trigger_point = from_point + 4;
		Integer char_length = 0;
		// With one to three digits, any punctuation present is stripped, so deleting back below
		// four digits removes the parentheses.
		removeCharactor(s, digit_length, from_point, trigger_point, char_length);
		
		// True only for exactly four bare digits, just after the fourth was typed. ") " goes
		// before that digit and "(" goes at the front.
		if(digit_length == trigger_point && s.length() == trigger_point + char_length){
			s.insert(s.length() - 1, ") ");
			s.insert(0, "(");
		}
		
		from_point = trigger_point;
		trigger_point = from_point + 3;
		char_length = char_length + 3;
		removeCharactor(s, digit_length, from_point, trigger_point, char_length);
		
		// Ten characters holding seven digits means "(123) 4567"; the dash goes before the seventh
		// digit.
		if(digit_length == trigger_point && s.length() == trigger_point + char_length){
			s.insert(s.length() - 1, "-");
		}
		
		from_point = trigger_point;
		trigger_point = from_point + 4;
		char_length = char_length + 1;
		// For seven to ten digits, non-digits are stripped from index 11, just past "(123) 456-7".
		removeCharactor(s, digit_length, from_point, trigger_point, char_length);
		
		if(allowExtention){
			// Eleven digits with no separator yet: a space splits off the first extension digit.
			if(digit_length == trigger_point && s.length() == trigger_point + char_length){
				s.insert(s.length() - 1, " ");
			}
			
			from_point = trigger_point;
			trigger_point = from_point + 5;
			char_length = char_length + 1;
			// For eleven to fifteen digits, stripping starts at index 16, just past "(123)
			// 456-7890 1".
			removeCharactor(s, digit_length, from_point, trigger_point, char_length);
		}
	}
	
	/**
	 * Skips when digitLen is outside [from, end), or when the length already equals digitLen +
	 * charLen, meaning no extra punctuation. Otherwise it deletes non-digits from index from +
	 * charLen onward.
	 */
	private void removeCharactor(Editable s, Integer digitLen, Integer from, Integer end, Integer charLen){
		if((digitLen < from || digitLen >=  end)
				|| s.length() == digitLen + charLen){
			return;
		}else{
			for (int i = from + charLen; i < s.length(); i++) {
				char c = s.charAt(i);
		        if (!Character.isDigit(c)){
		        	s.delete(i, i+1);
		        }
		    }
		}
	}
	
	/**
	 * "(123) 456-7890 12" and "1234567890" pass. "123-456-7890" fails because no dash is allowed
	 * right after the first three digits.
	 */
	public static boolean isRightMainPhone(String mainPhone) {
		boolean isValid = false;

		// ten digits with optional parentheses, space and dash,
		// optionally followed by a space and an extension of up to five digits

		String expression = "^\\(?[0-9]\\d{2}\\)?\\ ?\\d{3}\\-?\\d{4}( \\d{1,5})?$";
		CharSequence inputStr = mainPhone;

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

}
