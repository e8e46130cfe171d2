/*
 * Base for the sign-up screens: it logs each creation, finds the shared back_btn and next_btn in
 * onPostCreate, after subclasses have set their layout, makes Back finish the screen, and removes
 * the instance from SignInfo.activities in onDestroy.
 */
package com.zennofen.abriiz;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class SignUpBaseActivity extends Activity {
	protected Button btnBack;
	protected Button btnNext;
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Every subclass layout must contain both ids, since the back listener is attached right
		// here.
		btnBack = (Button)findViewById(R.id.back_btn);
		btnNext = (Button)findViewById(R.id.next_btn);
		backButtonListener();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Signup", getClass().getSimpleName()+this);
	}
	@Override
	protected void onDestroy() {
		// A screen that registered itself in SignInfo.activities leaves it when destroyed.
		SignInfo.activities.values().remove(this);
		super.onDestroy();
	}
	protected void backButtonListener(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
