package com.zennofen.abriiz;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennofen.abriiz.data.Goal;

import java.text.DecimalFormat;

public class GoalItemAdapter extends ArrayAdapter<Goal> {

	Goal[] mItems;
	String mDateLabel;

	/** Holds the text fields of a goal list item */
	static class Container {
		TextView Heading;
		TextView Date;
		TextView target_points;
		TextView total_points;
		ProgressBar ProgressBar;
		TextView Description;
		View Divider;

		/** Constructor. */
		Container(View view) {
			View v = view.findViewById(R.id.heading);
			Heading = (TextView)v;
			
			Date         = (TextView)view.findViewById(R.id.date);
			ProgressBar  = (ProgressBar)view.findViewById(R.id.progress);
			Description  = (TextView)view.findViewById(R.id.description);
			
			target_points = (TextView)view.findViewById(R.id.target_points);
			total_points = (TextView)view.findViewById(R.id.total_points);

			Divider  = view.findViewById(R.id.divider);
			
			// Storing the holder in the tag lets a reused row skip the findViewById calls.
			view.setTag(this);
		}
	}

	/** Constructor */
	public GoalItemAdapter(Context context, Goal[] items, String dateLabel) {
		super(context, R.layout.goal_item, items);
		mItems = items;
		mDateLabel = dateLabel;
	}

	/** Creates the list item row. */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// getContext must be an Activity, otherwise the cast throws.
		final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		View row = view;
		Container container;
		DecimalFormat df = new DecimalFormat("#,###");

		// Only rows whose tag is a Container are reused. Anything else is inflated afresh.
		if (row != null && row.getTag() instanceof Container) {
			container = (Container)row.getTag();
		}
		else {
			row = inflater.inflate(R.layout.goal_item, parent, false);
			container = new Container(row);
		}

		Goal item = mItems[position];

		container.Heading.setText(item.getReward());
		container.Date.setText(mDateLabel + ": " + item.getDate());
		// intValue drops the fraction, so 66.7 percent shows as 66.
		container.ProgressBar.setProgress(item.getPercent_complete().intValue());

		// Reminders show a status message in place of the points fields.
		if(item.getType().equals("Goal::Reminder")) {
			container.Description.setVisibility(View.VISIBLE);
			container.target_points.setVisibility(View.GONE);
			container.total_points.setVisibility(View.GONE);
			container.Description.setText(item.getMobile_status_message());
		} else {
			container.Description.setVisibility(View.GONE);
			container.total_points.setVisibility(View.VISIBLE);
			container.target_points.setVisibility(View.VISIBLE);

			// Points must be integer strings or parseInt throws. "#,###" groups the digits, so
			// "12500" becomes "12,500 points".
			container.total_points.setText(df.format(Integer.parseInt(item.getTotal_points())) + " points");
			container.target_points.setText(df.format(Integer.parseInt(item.getTarget_points())) + " points");
		}

		return row;
	}

	/**
	 * Create a view suitable for display by the caller.  Date and progress bar
	 * are displayed based on the flags.
	 * @param position The index of the item to be displayed.
	 * @param showDate true if the date field should be displayed 
	 * @param showProgress true if the progress bar should be displayed 
	 * @return A view to be displayed by the caller
	 */
	public View getView(int position, boolean showDate, boolean showProgress) {
		// Passing null for the recycled view always inflates a new row, since each row is added to
		// a layout and kept.
		View row = getView(position, null, null);
		Container container = (Container)row.getTag();
		container.Date.setVisibility((showDate) ? View.VISIBLE : View.GONE);
		container.ProgressBar.setVisibility((showProgress) ? View.VISIBLE : View.GONE);
		// The divider is hidden on the first row only.
		container.Divider.setVisibility((position > 0) ? View.VISIBLE : View.GONE);
		return row;
	}
}
