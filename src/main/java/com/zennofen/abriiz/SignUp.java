/*
 * Collects a group code and checks it with the server before the rest of sign-up. Next rejects an
 * empty field; otherwise it shows a progress dialog and calls ValidateGroupCodeRequest with this
 * activity as the handler. onGroupCodesResponse closes the dialog, then either shows an error or
 * fills SignInfo with the code, terms text, demographic questions and track conditions and starts
 * SignUpEmail. Listeners are attached in onResume, after the base class has found btnNext in
 * onPostCreate.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.zennofen.abriiz.data.QuestionsBean;
import com.zennofen.abriiz.data.ValidateGroupCodeRequest;
import com.zennofen.abriiz.model.Track;
import com.zennofen.abriiz.view.EditTextClearable;
import com.zennofen.abriiz.view.SignUpRelativeLayout;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Sign Up page for entering group code
 */
public class SignUp extends SignUpBaseActivity implements ValidateGroupCodeRequest.ResponseHandler {
	private ProgressDialog progress;
	private EditTextClearable et_grouEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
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
		et_grouEditText = (EditTextClearable)findViewById(R.id.et_group_code);
		et_grouEditText.setText(SignInfo.signGroupCode);
	}
	private void setErrorBg(){
		et_grouEditText.setBackgroundResource(R.drawable.create_account_input_bg_red);
	}
	private void setRightBg(){
		et_grouEditText.setBackgroundResource(R.drawable.create_account_input_bg);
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

                              et_grouEditText.clearFocus();
                              rLayout.setFocusable(true);
                              rLayout.setFocusableInTouchMode(true);
                          }
                      });
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The red background is reset first so a corrected field no longer shows the old
				// error; only an exact empty string is rejected.
				setRightBg();
				if(et_grouEditText.getText().toString().equals("")){
					setErrorBg();
					showError(getString(R.string.error_group_code_empty));
				}else{					
					getGroupCodeRequest(et_grouEditText.getText().toString());
				}
			}
		});
	}
	private void getGroupCodeRequest(String groupCode){
		// Kept in a field so the response callback can dismiss it; this form of
		// ProgressDialog.show is not cancelable.
		progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));
		ValidateGroupCodeRequest.request(this, groupCode, this);
	}
	/**
	 * Every error here also turns the group code field red, offline and server errors included.
	 */
	private AlertDialog showError(String message) {
		setErrorBg();
        return new AlertDialog.Builder(this).setMessage(message)
                .setTitle(getString(R.string.error_dialog_title))
                .setPositiveButton(getString(android.R.string.ok), null).show();
    }

	@Override
	public void onGroupCodesResponse(String response, boolean isOnline, String errorMessage) {
		Log.i("SignUpRequest response: ", response+"");
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
        // Offline takes precedence over any response; a null response while online falls through
        // to errorMessage.
        if(!isOnline){
        	showError(getString(R.string.not_online_message));
        }
        else if (response != null) {
            try {
            	JSONObject jsonObj = new JSONObject(response);
            	// optString gives an empty string for a missing key, so a response without status
            	// takes the success branch.
            	String statusString = jsonObj.optString("status");
            	if(statusString != null && statusString.equals("failure")){
            		String error_string = jsonObj.optString("error_code");
            		// Code 1001 gets the local invalid-code message and empties the field; other
            		// failures show the server's error text, which is empty if that key is absent.
            		if(error_string.equals("1001")){
            			showError(getString(R.string.error_group_code_invalid));
            			et_grouEditText.setText("");
            		}else{            		
            			showError(jsonObj.optString("error"));
            		}
            	}else{
            		// clear() runs before the new code, terms and questions are stored, so those
            		// values come from this response.
            		SignInfo.clear();
                	SignInfo.signGroupCode = et_grouEditText.getText().toString();
                	//get terms_and_conditions
                	String terms_and_conditions = jsonObj.optString("terms_and_conditions");
                	SignInfo.termsAndConditions = terms_and_conditions;
                	SignInfo.questionsBeansList.clear();
                	// getJSONArray throws if demographic_questions is missing or not an array; the
                	// outer catch then shows the parse error and no screen opens, though SignInfo
                	// has already been cleared and given the new code.
                	JSONArray questions = jsonObj.getJSONArray("demographic_questions");
                	if(questions != null && questions.length() > 0){
                		for(int i= 0; i<questions.length(); i++){
                			JSONObject customerBeanObj = questions.optJSONObject(i);
                    		QuestionsBean bean = new QuestionsBean();
                    		// Each field is copied as a string via optString, so absent keys
                    		// become empty strings.
                    		bean.setCode_id(customerBeanObj.optString("code_id"));
                    		bean.setCreated_at(customerBeanObj.optString("created_at"));
                    		bean.setHelp_text(customerBeanObj.optString("help_text"));                    		
                    		bean.setId(customerBeanObj.optString("id"));
                    		bean.setInclude(customerBeanObj.optString("include"));
                    		bean.setLabel(customerBeanObj.optString("label"));
                    		bean.setMax_characters(customerBeanObj.optString("max_characters"));
                    		bean.setRequired(customerBeanObj.optString("required"));
                    		bean.setSort_order(customerBeanObj.optString("sort_order"));
                    		bean.setUpdated_at(customerBeanObj.optString("updated_at"));
                    		SignInfo.questionsBeansList.add(bean);
                    	}
                	}    	
                	// Own try block: a missing or bad track_conditions array is only logged, and
                	// sign-up still moves on.
                	try {
                		JSONArray track_conditions = jsonObj.getJSONArray("track_conditions");
                		if (track_conditions != null) {
                			SignInfo.track_conditions = (List) Helper.fromJson(
                					track_conditions.toString(),
                					new TypeToken<Collection<Track>>() {}.getType());
                		}
                	} catch (JSONException ex) {
                		ex.printStackTrace();
                	}
                	// This screen is not finished, so Back from SignUpEmail returns here with the
                	// code still filled in.
                	Intent intent = new Intent(this, SignUpEmail.class);
                	startActivity(intent);
            	}
            	
            }catch (JSONException e) {
            	showError(getString(R.string.error_parse_data));
                e.printStackTrace();
            }

        } else {
            showError(errorMessage);
        }

	}
}
