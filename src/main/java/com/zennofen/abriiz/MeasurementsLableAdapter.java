package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennofen.abriiz.ui.MeasurementsAddCustom;

import java.util.ArrayList;

/**
 * Editable context labels of a new custom measurement, one EditText per row. The rows write back
 * into the caller's list only on sync(), so the caller syncs before it adds a row or reads the
 * list. With three or more rows each row can be deleted.
 */
public class MeasurementsLableAdapter extends ArrayAdapter<String> {

	private ArrayList<String> list;
	private ListView listView;

	public MeasurementsLableAdapter(MeasurementsAddCustom activity, ArrayList<String> list, ListView listView) {
		// ArrayAdapter keeps this list itself, so add() also grows the caller's list.
		super(activity, R.layout.measurements_edit_single_item, list);
		this.list = list;
		this.listView = listView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.measurements_edit_single_item, null);
			holder = new ViewHolder();
			holder.etText = (EditText) convertView.findViewById(R.id.etText);
			holder.etText.setSingleLine();
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			convertView.findViewById(R.id.tvText).setVisibility(View.GONE);
			holder.etText.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.position = position;
		holder.etText.setText(list.get(position));

		// Two labels are the least a measurement with contexts has.
		holder.delete.setVisibility(list.size() < 3 ? View.INVISIBLE : View.VISIBLE);
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(R.string.deleteMedContextMessage);
				// Delete sits on the negative button and Cancel on the positive one, as in
				// MeasurementsAddSingleAdapter.
				builder.setNegativeButton(R.string.dialog_delete_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Keeps what is typed in the other rows before they are rebound.
						sync();
						list.remove(position);
						notifyDataSetChanged();
						Helper.setListViewHeightBasedOnChildren(listView);
					}
				});
				builder.setPositiveButton(R.string.dialog_cancel_button, null);
				builder.create().show();
			}
		});
		return convertView;
	}

	/**
	 * Copies the text of every row on screen into the list. The list view is sized to show all its
	 * rows, so every label is on screen.
	 */
	public void sync() {
		for (int i = 0; i < listView.getChildCount(); i++) {
			Object tag = listView.getChildAt(i).getTag();
			if (tag instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) tag;
				if (holder.position < list.size()) {
					list.set(holder.position, holder.etText.getText().toString());
				}
			}
		}
	}

	private static final class ViewHolder {
		private EditText etText;
		private TextView delete;
		private int position;
	}
}
