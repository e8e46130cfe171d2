/*
 * Adapts a list of CheckBoxModel rows to a ListView, each row holding a checkbox and a label, with
 * a background chosen by position. The list is held by reference, so the caller's model objects
 * are the ones read whenever rows bind. Checkbox changes are reported to a single
 * OnCheckBoxClickListener along with the row position. performCheckboxClick lets a tap on a row
 * drive that same path.
 */
package com.zennofen.abriiz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zennofen.abriiz.R;
import com.zennofen.abriiz.model.CheckBoxModel;

import java.util.ArrayList;
import java.util.List;

public class SimpleCheckBoxAdapter extends BaseAdapter {
    private List<CheckBoxModel> mList;
    private Context mContext;
    private OnCheckBoxClickListener mCheckBoxClickListener;

    public interface OnCheckBoxClickListener {
        /**
         * CheckBox按钮被点击事件
         *
         * @param view
         * @param position
         * @param isChecked
         */
        public void onClick(View view, int position, boolean isChecked);
    }

    public SimpleCheckBoxAdapter(Context pContext, List<CheckBoxModel> list) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        mList = list == null ? new ArrayList<CheckBoxModel>() : list;
        mContext = pContext;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CheckBoxModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions; the models' own string ids are read through getItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_checkbox, parent, false);
        }
        // The first row gets bg1, the last bg3 and the rest bg2; three rows give bg1, bg2, bg3,
        // and a single row gets bg1 because the first test wins.
        if(position == 0){
            convertView.setBackgroundResource(R.drawable.bg1);
        }else if(position == getCount() - 1){
            convertView.setBackgroundResource(R.drawable.bg3);
        }else{
            convertView.setBackgroundResource(R.drawable.bg2);
        }
        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.item_cb);
        // The position tag lets the listener report which row changed, since a recycled view may
        // now show another position.
        checkbox.setTag(position);
        // The listener is cleared before setChecked and set afterwards, so binding a recycled
        // view never reports a click.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(getItem(position).isChecked());
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is called without a null check, so setOnCheckBoxClickListener must
                // run before any checkbox can change.
                mCheckBoxClickListener.onClick(buttonView, Integer.valueOf(buttonView.getTag().toString()), isChecked);
            }
        });
        checkbox.setEnabled(getItem(position).isEnabled());
        TextView textview = (TextView) convertView.findViewById(R.id.item_tv);
        textview.setText(getItem(position).getText());
        return convertView;
    }

    public void performCheckboxClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_cb);
        // Disabled checkboxes ignore row taps; performClick toggles the box and fires the change
        // listener set in getView.
        if (checkBox.isEnabled()) {
            checkBox.performClick();
        }
    }

    public void setOnCheckBoxClickListener(OnCheckBoxClickListener checkBoxClickListener) {
        mCheckBoxClickListener = checkBoxClickListener;
    }
}
