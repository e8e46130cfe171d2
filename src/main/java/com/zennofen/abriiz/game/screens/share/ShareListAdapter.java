/*
 * Shows care partners as list rows with a name and a checked or unchecked icon, and collects the
 * checked ones. The checked flag is stored on each CarePartnerInfo, so whoever flips it changes
 * both what getView draws next and what getSelectedItems returns.
 */
package com.zennofen.abriiz.game.screens.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.data.CarePartnerInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareListAdapter extends ArrayAdapter<CarePartnerInfo> {
    private final Context context;
    /**
     * The same list object given to the superclass; getView and getSelectedItems read it directly.
     */
    private List<CarePartnerInfo> items;

    public ShareListAdapter(Context context, List<CarePartnerInfo> values) {
        super(context, R.layout.share_list_item, values);
        this.context = context;
        this.items = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call instead of reusing convertView, so each row shows
        // the item's current flag.
        View listView = inflater.inflate(R.layout.share_list_item, parent,
                false);
        TextView sharePresonName = (TextView) listView
                .findViewById(R.id.sharePresonName);
        ImageView checkBoxIcon = (ImageView) listView
                .findViewById(R.id.checkBoxIcon);
        sharePresonName.setText(items.get(position).getName());
        checkBoxIcon.setImageResource(items.get(position).isChecked() ? R.drawable.checked : R.drawable.unchecked);
        return listView;
    }

    public List<CarePartnerInfo> getSelectedItems()
    {
        List<CarePartnerInfo> selectedItems = new ArrayList<CarePartnerInfo>();
        // Keeps list order and returns an empty list, not null, when nothing is checked.
        for (CarePartnerInfo tmp : items)
        {
            if (tmp.isChecked())
                selectedItems.add(tmp);
        }

        return selectedItems;
    }

}
