package com.zennofen.abriiz.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennofen.abriiz.R;
import com.zennofen.abriiz.model.ResourceAdapaterModel;

import java.util.List;

/**
 * Rows of the Resources and Help lists: the title and the date. A resource not opened yet shows
 * its title in bold; opening it marks it read and the row turns plain on the next redraw.
 */
public class ResourcesAdapter extends ArrayAdapter<ResourceAdapaterModel> {

	public ResourcesAdapter(Activity activity, List<ResourceAdapaterModel> list) {
		super(activity, R.layout.row_resource, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_resource, null);
		}
		ResourceAdapaterModel item = getItem(position);

		TextView title = (TextView) convertView.findViewById(R.id.resource_title);
		title.setText(item.getContent());
		title.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);

		// Items without a date (the guide) leave the date line empty.
		TextView date = (TextView) convertView.findViewById(R.id.resource_date);
		date.setText(item.getDate());
		return convertView;
	}
}
