package com.zennofen.abriiz;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennofen.abriiz.data.Day;

/**
 * Counts today's uses of rescue medication. Each change marks today dirty, so the count reaches
 * the server with the patient sync when the screen stops.
 */
public class Rescue extends AbriizActivity {
	private TextView countText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rescue);
		setCurrentActivity(this);

		Button back = (Button) findViewById(R.id.back);
		back.setText(getString(R.string.header_done_text));

		countText = (TextView) findViewById(R.id.rescue_count);
		Integer count = getPatientInfo().getToday().getRescueCount();
		countText.setText(String.valueOf(count == null ? 0 : count));
	}

	// android:onClick handlers of the plus and minus buttons in activity_rescue.

	public void onRescueAdd(View v) {
		changeCount(1);
	}

	public void onRescueRemove(View v) {
		changeCount(-1);
	}

	/**
	 * The count never goes below 0.
	 */
	private void changeCount(int change) {
		Day today = getPatientInfo().getToday();
		int count = today.getRescueCount() == null ? 0 : today.getRescueCount();
		count = Math.max(0, count + change);
		today.setDirty(true);
		today.setRescueCount(count);
		countText.setText(String.valueOf(count));
	}
}
