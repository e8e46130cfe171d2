/*
 * Lists today's conditions from the patient info as a checkbox list, with the header back button
 * relabelled as done. Tapping anywhere on a row clicks that row's checkbox.
 */
package com.zennofen.abriiz;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

public class Symptoms extends AbriizActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_symptoms);
		setCurrentActivity(this);
		
		Button back = (Button) findViewById(R.id.back);
		back.setText(getString(R.string.header_done_text));
		ListView listview = (ListView) findViewById(R.id.listview);
		CheckBoxAdapter adapter = new CheckBoxAdapter(this, getPatientInfo().getToday().getConditions());
		
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.item_cb);
				// performClick runs the checkbox's normal click handling, so a row tap toggles it
				// the same way as tapping the box.
				checkBox.performClick();
			}
		});
	}
}
