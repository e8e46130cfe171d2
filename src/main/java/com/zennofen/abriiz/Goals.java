/*
 * Shows the patient's current, completed and missed goals, fetched asynchronously through
 * Patient.getGoals while a loading dialog is up. The callback dismisses the dialog and then
 * chooses a path. Offline, it shows the no-goals message and an alert whose OK button closes the
 * screen. Online, it fills three LinearLayout sections by asking GoalItemAdapter for each row view
 * directly. The completed and missed sections are made visible only when they have entries.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennofen.abriiz.data.Goal;
import com.zennofen.abriiz.data.Patient;

import java.util.ArrayList;

public class Goals extends AbriizActivity {

	private static final String TAG = "GoalsActivity";
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_goals);
		setCurrentActivity(this);

		progressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_loading));

		Patient.getGoals(this, new Patient.GetGoalsResponse() {
			@Override
			public void onGoalsResponse(com.zennofen.abriiz.data.Goals goals, boolean isOnline) {

				// Clearing the field after dismissing means a repeated callback skips the dismiss.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// Check for offline scenario
				if (!isOnline) {
					showNoGoalsMessage();

					AlertDialog.Builder builder = new AlertDialog.Builder(Goals.this);
					builder.setTitle("Notice");
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(getString(R.string.not_online_message));
					builder.setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Goals.this.finish();
						}
					});

					builder.show();
				}
				// Online mode
				else {
					buildTheDisplay(goals);
				}

			}
		});
	}

	private void showNoGoalsMessage() {
		TextView titleTop = new TextView(this);

		int pad = (int) this.getResources().getDimension(R.dimen.button_side_padding);
		titleTop.setPadding(pad, pad, pad, pad);
		titleTop.setTextSize(16);

		// The message comes from the current theme's attributes, and the TypedArray is recycled
		// once the string has been read.
		TypedArray abriiz_theme = obtainStyledAttributes(R.styleable.abriiz_theme);

		titleTop.setText(abriiz_theme.getString(R.styleable.abriiz_theme_at52_no_goals_message));
		
		abriiz_theme.recycle();
		
		LinearLayout currentGoalsView = (LinearLayout)findViewById(R.id.current_goals_list);
		currentGoalsView.addView(titleTop);
	}

	public void buildTheDisplay(com.zennofen.abriiz.data.Goals goals) {
		ArrayList<Goal> goal_obj_array = null;
		GoalItemAdapter adapter = null;
		LinearLayout currentGoalsView = null;

		goal_obj_array = goals.getCurrent();
		if(goal_obj_array.size() == 0){
			showNoGoalsMessage();
		}
		else {
			// The null date label is never seen, because current goals are loaded with dates
			// hidden.
			adapter = new GoalItemAdapter(this, goal_obj_array.toArray(new Goal[0]), null);
			currentGoalsView = (LinearLayout)findViewById(R.id.current_goals_list);
			// Current goals show progress but no date; completed goals show both; missed goals
			// show the date but no progress.
			loadAdapter(currentGoalsView, adapter, false, true);
		}

		goal_obj_array       = goals.getCompleted();
		if(goal_obj_array.size() != 0) {
			View currentGoalsTitle = findViewById(R.id.CompletedGoalsTitle);
			currentGoalsTitle.setVisibility(View.VISIBLE);
			currentGoalsView = (LinearLayout)findViewById(R.id.completed_goals_list);
			currentGoalsView.setVisibility(View.VISIBLE);
			adapter = new GoalItemAdapter(this, goal_obj_array.toArray(new Goal[0]), getString(R.string.goals_completed));
			loadAdapter(currentGoalsView, adapter, true, true);
		}

		goal_obj_array       = goals.getMissed();
		if(goal_obj_array.size() != 0) {
			View missedTitle = findViewById(R.id.MissedGoalsTitle);
			missedTitle.setVisibility(View.VISIBLE);
			LinearLayout missedView = (LinearLayout)findViewById(R.id.missed_goals_list);
			missedView.setVisibility(View.VISIBLE);
			adapter = new GoalItemAdapter(this, goal_obj_array.toArray(new Goal[0]), getString(R.string.goals_missed));
			loadAdapter(missedView, adapter, true, false);
		}

	}

	/**
	 * Rows are added to a plain LinearLayout rather than a ListView, so every row is built up
	 * front. The adapter's three-argument getView hides the divider on row 0 only. For example,
	 * three goals give one row without a divider followed by two rows with one.
	 */
	private void loadAdapter(LinearLayout view, GoalItemAdapter adapter, boolean showDate, boolean showProgress) {
		for(int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, showDate, showProgress);
			view.addView(item);
		}
	}
}
