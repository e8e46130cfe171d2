package com.zennofen.abriiz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennofen.abriiz.data.AvailableMeasurements;

import java.util.List;

/**
 * Rows of the measurement catalogue: the name and, when it has one, the unit. Row 0 is the "add
 * custom" entry, which has no unit.
 */
public class MeasurementAddListAdapter extends ArrayAdapter<AvailableMeasurements> {

	/**
	 * The list view is not kept: MeasurementsAddList sizes it itself once the adapter is set.
	 */
	public MeasurementAddListAdapter(MeasurementsAddList activity, List<AvailableMeasurements> list, ListView listView) {
		super(activity, R.layout.row_measurement_add, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_measurement_add, null);
		}
		AvailableMeasurements item = getItem(position);
		((TextView) convertView.findViewById(R.id.measurement_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.measurement_unit)).setText(item.getUnit());
		return convertView;
	}
}
