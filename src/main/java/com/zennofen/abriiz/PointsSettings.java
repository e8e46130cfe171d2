/*
 * Shows and edits the points settings: a switch that turns points messages on or off, and two rows
 * that choose between a branded and a plain style. onCreate finds the views, wires their
 * listeners, loads a PointsState from file and calls init to show it. Each listener updates the
 * views and that same PointsState object, then saves it to file at once, so leaving the screen
 * needs no separate save step. The back button opens Settings and finishes this activity.
 */
package com.zennofen.abriiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zennofen.abriiz.data.PointsState;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * 
 * Activity for the POINTS: Settings section of the app.
 */
public class PointsSettings extends AbriizActivity {

	/**
	 * Header row that holds the switch; its background switches between the on and off shapes.
	 */
	private TableRow tableCheckBoxRow;
	private Switch pointsSwitch;
	private TableRow abriizlingsStyleRow;
	private TableRow pointsLineRow;
	private TableRow plainStyleRow;
	/**
	 * Check marks of the two style rows. The visible one marks the chosen style; the other is set
	 * INVISIBLE, so its row keeps its layout.
	 */
	private ImageView abriizlingsStyleCheckImageView;
	private ImageView plainStyleCheckImageView;

	/**
	 * Loaded once in onCreate and shared by all handlers; each handler writes it back to file
	 * after changing it.
	 */
	private PointsState pointsState;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_settings);
		setCurrentActivity(this);
		
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

		TextView title = (TextView) findViewById(R.id.text);
		title.setText(R.string.title_activity_points_settings);

		Button back = (Button) findViewById(R.id.back);
		back.setText(getString(R.string.header_done_text));
		back.setOnClickListener(backHandler);


		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

		tableCheckBoxRow = (TableRow) findViewById(R.id.tableCheckBoxRow);
		abriizlingsStyleRow = (TableRow) findViewById(R.id.tableAbriizlingsStyleRow);
		pointsLineRow = (TableRow) findViewById(R.id.pointsLineRow);
		plainStyleRow = (TableRow) findViewById(R.id.tablePlainStyleRow);

		abriizlingsStyleRow.setOnClickListener(abriizlingsStyleRowHandler);
		plainStyleRow.setOnClickListener(plainStyleRowHandler);

		pointsSwitch = (Switch)findViewById(R.id.pointsSwitch);
		// The listener is attached before init runs. A setChecked call in init that changes the
		// switch's state therefore also runs togglePoints, which saves the loaded state again.
		pointsSwitch.setOnCheckedChangeListener(togglePoints);

		abriizlingsStyleCheckImageView = (ImageView)abriizlingsStyleRow.findViewById(R.id.abriizlingsStyleCheckImageView);
		plainStyleCheckImageView = (ImageView)plainStyleRow.findViewById(R.id.plainStyleCheckImageView);

		// init reads pointsState, so the state has to be loaded first.
		pointsState = PointsState.readFromFile(this);
		init();
	}
	//apply the saved state to the views
	public void init(){
		// With messages off, the style rows are hidden with GONE, so they take no space.
		if(pointsState.getShowMessages().equals(true)){
			pointsSwitch.setChecked(true);
			tableCheckBoxRow.setBackgroundResource(R.drawable.shape_points_settings_header_background);
			if(pointsState.getIsBranded().equals(true)){
				plainStyleCheckImageView.setVisibility(View.INVISIBLE);
			}
			else{
				abriizlingsStyleCheckImageView.setVisibility(View.INVISIBLE);
			}
		}
		else{
			pointsSwitch.setChecked(false);
			tableCheckBoxRow.setBackgroundResource(R.drawable.shape_points_settings_header_off_background);
			abriizlingsStyleRow.setVisibility(View.GONE);
			pointsLineRow.setVisibility(View.GONE);
			plainStyleRow.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the style rows and records the choice. When turning on, it restores the check
	 * mark of the stored style. It then saves.
	 */
	CompoundButton.OnCheckedChangeListener togglePoints = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				tableCheckBoxRow.setBackgroundResource(R.drawable.shape_points_settings_header_background);
			abriizlingsStyleRow.setVisibility(View.VISIBLE);
				pointsLineRow.setVisibility(View.VISIBLE);
				plainStyleRow.setVisibility(View.VISIBLE);
				pointsState.setShowMessages(true);
				if(pointsState.getIsBranded().equals(true)){
					plainStyleCheckImageView.setVisibility(View.INVISIBLE);
				}
				else{
					abriizlingsStyleCheckImageView.setVisibility(View.INVISIBLE);
				}
			}
			else {
				tableCheckBoxRow.setBackgroundResource(R.drawable.shape_points_settings_header_off_background);
			abriizlingsStyleRow.setVisibility(View.GONE);
				pointsLineRow.setVisibility(View.GONE);
				plainStyleRow.setVisibility(View.GONE);
				pointsState.setShowMessages(false);
			}
            //call saveToFile
            pointsState.saveToFile(PointsSettings.this);

		}
	};  

	View.OnClickListener abriizlingsStyleRowHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Choosing a row shows its own check and hides the other, so only one style appears
			// chosen; isBranded true means the abriizlings style.
			abriizlingsStyleCheckImageView.setVisibility(View.VISIBLE);
			plainStyleCheckImageView.setVisibility(View.INVISIBLE);
			pointsState.setIsBranded(true);
            //call saveToFile
            pointsState.saveToFile(PointsSettings.this);
		}
	};

	View.OnClickListener plainStyleRowHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			plainStyleCheckImageView.setVisibility(View.VISIBLE);
			abriizlingsStyleCheckImageView.setVisibility(View.INVISIBLE);
			pointsState.setIsBranded(false);
            //call saveToFile
            pointsState.saveToFile(PointsSettings.this);
		}
	};

	View.OnClickListener backHandler = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(PointsSettings.this, Settings.class);
			// NO_HISTORY keeps Settings out of the back stack once the user leaves it, and finish
			// removes this screen as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			finish();
		}
	};
}
