/*
 * Screen where a signed-in user answers yes or no to allowing change, and the answer is then sent
 * to the server. The starting choice comes from the account's stored allow-change value. Tapping a
 * row moves the check marker and updates isYesOrNo. Next sends the choice as JSON through
 * LockDownDeviceRequest, with this class as the response handler. On success it opens the Abriiz
 * screen and finishes every activity registered in SignInfo.activities; Back and the Back button
 * return to Login.
 */
package com.zennofen.abriiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.LockDownDeviceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AbriizLoginLockDown extends Activity implements LockDownDeviceRequest.ResponseHandler{

	private Button next_btn, back_btn; 
	private RelativeLayout rl_yes, rl_no;
	private TextView tv_yes, tv_no;
	/**
	 * true means "yes". It is sent as the string "true" or "false".
	 */
	private boolean isYesOrNo = false;
	private ProgressDialog progress;
	private String firstName = "";
	private TextView textView1, textView2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abriiz_login_lock_down);
		
		AbriizAccount account = new AbriizAccount(this);
		firstName = account.getFirstName();
		// Only the exact string "true" preselects yes; any other value selects no.
		if(account.getAllowChange().equals("true")){
			isYesOrNo = true;
		}else{
			isYesOrNo = false;
		}
		init();
		initListener();
	}

	private void init(){
		next_btn = (Button) findViewById(R.id.next_btn); 
		back_btn = (Button) findViewById(R.id.back_btn); 
		
		rl_yes = (RelativeLayout) findViewById(R.id.rl_yes);
		rl_no = (RelativeLayout) findViewById(R.id.rl_no);
		tv_yes = (TextView) findViewById(R.id.tv_yes);
		tv_no = (TextView) findViewById(R.id.tv_no);
		
		textView1 = (TextView) findViewById(R.id.textView1);
		// Every "%@" in the layout text is replaced with the account's first name.
		textView1.setText(textView1.getText().toString().replace("%@", firstName));
		
		textView2 = (TextView) findViewById(R.id.textView2);
		textView2.setText(textView2.getText().toString().replace("%@", firstName));
		
		// Exactly one marker is visible at a time, and it shows the current choice.
		if( isYesOrNo){
			tv_yes.setVisibility(View.VISIBLE);
			tv_no.setVisibility(View.GONE);
		}else{
			tv_yes.setVisibility(View.GONE);
			tv_no.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListener(){
		rl_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_yes.setVisibility(View.VISIBLE);
				tv_no.setVisibility(View.GONE);
				isYesOrNo = true;
			}
		});
		
		rl_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_yes.setVisibility(View.GONE);
				tv_no.setVisibility(View.VISIBLE);
				isYesOrNo = false;
			}
		});
		
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestLockDown();
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AbriizLoginLockDown.this, Login.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	private void requestLockDown(){
		// The dialog is kept in a field so the response handler and showError can dismiss it.
		progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));
		AbriizAccount account = new AbriizAccount(this);
		
		String userCodeString = account.getUserCode();
		LockDownDeviceRequest.request(this, userCodeString, jsonString(), this);

	}
	
	/**
	 * With yes selected this produces {"allow_change_i_will_i_may":"true"}. A JSONException is
	 * only printed, and whatever was built so far is returned.
	 */
	private String jsonString(){
		JSONObject jsonObject = new JSONObject();
		try
		{
			if( isYesOrNo )
				jsonObject.put("allow_change_i_will_i_may", "true");
			else
				jsonObject.put("allow_change_i_will_i_may", "false");
			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	private AlertDialog showError(String message)
	{
		if (progress != null)
		{
			progress.dismiss();
			progress = null;
		}

		return (new AlertDialog.Builder(this)).setMessage(message)
				.setPositiveButton(getString(android.R.string.ok), null).show();
	}

	/**
	 * The progress dialog is dismissed first in every case. When offline, an offline message is
	 * shown. When online but the response is null, nothing further happens. A "failure" status
	 * shows the server's error text, and any other status counts as success. A missing "status"
	 * key or malformed JSON lands in the parse-error message.
	 */
	@Override
	public void onLockDownDeviceResponse(String response, boolean isOnline, String accessCode, String jsonString) {

		if (progress != null)
		{
			progress.dismiss();
			progress = null;
		}
		
		if (!isOnline)
		{
			showError(getString(R.string.not_online_message));
		}
		else if (response != null)
		{
			try
			{
				JSONObject jsonobject = new JSONObject(response);
				String status = jsonobject.getString("status");
				if (status.equals("failure"))
				{
					String error = jsonobject.getString("error").toString();
					showError(error);
				}
				else
				{
					Intent intent = new Intent(AbriizLoginLockDown.this, Abriiz.class);
					startActivity(intent);
					// Finishing the registered sign-in screens keeps Back from Abriiz away from
					// them.
					clearActivityStack();
					finish();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				showError(getString(R.string.error_parse_data));
			}
		}
	}
	

	/**
	 * An exception from one entry is swallowed so the rest still get finished, and the map is
	 * emptied afterwards.
	 */
	private void clearActivityStack()
	{
		for (String key : SignInfo.activities.keySet())
		{
			try
			{
				Log.e("foreach SignInfo.activities.keySet(): ", "" + key);
				SignInfo.activities.get(key).finish();
			}
			catch (Exception ex)
			{
			}
		}
		SignInfo.activities.clear();
	}

	/**
	 * Login is started after the default back handling, which finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(AbriizLoginLockDown.this, Login.class);
		startActivity(intent);
		finish();
	}
}
