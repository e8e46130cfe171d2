/*
 * Binds a list of Condition objects to rows that each show a checkbox and a name. Tapping a
 * checkbox flips that condition's selected flag and marks today's patient record dirty through the
 * hosting AbriizActivity, so the context passed in must be an AbriizActivity.
 */
package com.zennofen.abriiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennofen.abriiz.data.Condition;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxAdapter extends BaseAdapter {

	private List<Condition> mList;
	private Context mContext;
	public CheckBoxAdapter(Context context, List<Condition> list) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.mList = (list == null) ? new ArrayList<Condition>() : list;
		mContext = context;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Condition getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.listview_item_checkbox, parent, false);
		}

		// Position 0 is checked first, so a one-row list gets bg1 rather than bg3.
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.bg1);
		}
		else if (position == getCount() - 1) {            
			convertView.setBackgroundResource(R.drawable.bg3);
		} else {
			convertView.setBackgroundResource(R.drawable.bg2);
		}
		CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.item_cb);
		checkbox.setChecked(getItem(position).getSelected());
		// The listener reads its Condition back from this tag.
		checkbox.setTag(getItem(position));
		checkbox.setOnClickListener(new CheckBox.OnClickListener() {

			@Override
			public void onClick(View v) {
				Condition item = (Condition) v.getTag();
				item.setSelected(!item.getSelected());
				((AbriizActivity)mContext).getPatientInfo().getToday().setDirty(true);
			}
		});
		TextView item_tv = (TextView) convertView.findViewById(R.id.item_tv);
		item_tv.setText(getItem(position).getName());

		return convertView;
	}
}
