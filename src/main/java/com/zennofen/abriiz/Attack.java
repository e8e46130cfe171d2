/*
 * Activity for setting today's asthma attack status with radio buttons whose tags hold the stored
 * values. onCreate checks the button that matches the saved value, and onClick stores the tapped
 * button's tag on today's Day.
 */
package com.zennofen.abriiz;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.zennofen.abriiz.data.Day;

public class Attack extends AbriizActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attack);
		setCurrentActivity(this);
		
		Button back=(Button)findViewById(R.id.back);
		back.setText(getString(R.string.header_done_text));
		
    	String strAttack = getPatientInfo().getToday().getAsthmaAttack();		
		View radio = findViewById(R.id.radioGroup);
		// No button is checked when no tag matches the stored value.
		RadioButton radioAttack = (RadioButton)radio.findViewWithTag(strAttack);
		if(radioAttack!=null)
			radioAttack.setChecked(true);
	}
	
	//Code to handle using the radio buttons to select the value for the asthma attack status.
	public void onClick(View v) {
		Day today = getPatientInfo().getToday();
		// Flags today's Day as dirty whenever its value is set through a button.
		today.setDirty(true);
		today.setAsthmaAttack((String)v.getTag());
	}
}
