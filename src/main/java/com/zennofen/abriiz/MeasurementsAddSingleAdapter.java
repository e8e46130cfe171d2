/*
 * Adapts a list of measurement contexts to rows that let the user rename new entries and delete
 * entries. Rows whose context has a negative id show an editable field, and others show plain
 * text. Edits are recorded in a map keyed by id, and deleted items are collected in a separate
 * list. The caller reads both through newContextMap() and getCannedContext(). After each deletion
 * the adapter resizes its ListView with setListViewHeight so the list's fixed height matches the
 * remaining rows.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennofen.abriiz.data.AvailableMeasurementsContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasurementsAddSingleAdapter extends ArrayAdapter<AvailableMeasurementsContext> {

    private List<AvailableMeasurementsContext> list = new ArrayList<AvailableMeasurementsContext>();
    /**
     * Maps a context id, as a decimal string, to the latest non-empty text typed for it.
     */
    private HashMap<String, String> newContextMap = new HashMap<String, String>();
    private Context context;
    private LayoutInflater inflater;
    private ListView listview;
    /**
     * Items removed through the delete dialog, in the order they were confirmed.
     */
    private List<AvailableMeasurementsContext> deleteAvailableMeasurements;

    public MeasurementsAddSingleAdapter(Context context, List<AvailableMeasurementsContext> allMea,
                                        ListView listview) {
        super(context, 0, allMea);
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listview = listview;
        // The adapter and this field share the same list object, so list.remove below also changes
        // what the superclass sees.
        this.list = allMea;
        deleteAvailableMeasurements = new ArrayList<AvailableMeasurementsContext>();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.measurements_edit_single_item, null);
            holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            holder.etText = (EditText) convertView.findViewById(R.id.etText);
            holder.etText.setSingleLine();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row still carries the watcher for its previous position; removing it first
        // stops the setText calls below from writing this row's text into that other item.
        if (holder.watcher != null) {
            holder.etText.removeTextChangedListener(holder.watcher);
        }

        // A negative id selects the editable field; any id of zero or more shows read-only text.
        if(list.get(position).getId() < 0){
            holder.etText.setVisibility(View.VISIBLE);
            holder.tvText.setVisibility(View.GONE);
            holder.etText.setText(list.get(position).getName());
        } else {
            holder.tvText.setVisibility(View.VISIBLE);
            holder.etText.setVisibility(View.GONE);
            holder.tvText.setText(list.get(position).getName());
        }

        // With fewer than 3 items the delete control is hidden, e.g. 2 items give no delete.
        // INVISIBLE keeps its space so row layout does not shift.
        if (list.size() < 3) {
            holder.delete.setVisibility(View.INVISIBLE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
        }

        // The listener keeps this index; after a removal notifyDataSetChanged rebinds the rows, so
        // each row gets a current index.
        final int index = position;

        holder.tvText.setText((list.get(position)).getName());
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.deleteMedContextMessage);
                // Add the buttons
                builder.setNegativeButton(R.string.dialog_delete_button,
                        new DialogInterface.OnClickListener() {
                            // delete the context
                            public void onClick(DialogInterface dialog, int id) {

                                // add the context to delete list
                                deleteAvailableMeasurements.add(list.get(index));
                                Log.e("list====", list.get(index).getName());
                                // delete the context in the text array
                                list.remove(index);

                                // Update the ListView
                                notifyDataSetChanged();

                                // The ListView height was fixed to the old row total, so without
                                // this a gap one row high would remain.
                                setListViewHeight(listview);
                            }
                        }

                );

                builder.setPositiveButton(R.string.dialog_cancel_button,
                        new DialogInterface.OnClickListener() {
                            // don't delete the context
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }

        });

        // Each watcher is bound to the position it was created for and is replaced on every
        // getView.
        class MyTextWatcher implements TextWatcher {

            private int mpos;

            public MyTextWatcher(int pos) {
                mpos = pos;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable text) {

                // Empty text is ignored, so clearing the field keeps the last non-empty name in
                // both the item and the map.
                if (text != null && !"".equals(text.toString())) {
                    // Later edits of the same id overwrite the earlier entry, e.g. typing for id
                    // -1 stores key "-1" with the final text.
                    newContextMap.put(list.get(mpos).getId() + "", text.toString());
                    list.get(mpos).setName(text.toString());
                }

            }
        }

        holder.watcher = new MyTextWatcher(position);
        holder.etText.addTextChangedListener(holder.watcher);

        return convertView;

    }

    /**
     * Returns the live map, so edits made after this call still show up in it.
     */
    public Map<String, String> newContextMap() {

        return newContextMap;
    }

    public List<AvailableMeasurementsContext> getCannedContext() {
        return deleteAvailableMeasurements;
    }

    /**
     * Sets the height to the row heights plus one divider between each pair of rows, e.g. 3 rows
     * of 100 px with 2 px dividers give 304. An empty adapter gives 0.
     */
    @SuppressWarnings("deprecation")
    public void setListViewHeight(ListView listViews) {

        // get listView's adapter
        ListAdapter listAdapter = listViews.getAdapter();

        if (listAdapter != null) {
            // set the default height
            int totalHeight = 0;

            for (int i = 0; i < listAdapter.getCount(); i++) {
                // get the each layout
                View listItem = listAdapter.getView(i, null, listViews);
                listItem.measure(0, 0); // measure with unspecified width and height

                // superpose each layout's height
                totalHeight += listItem.getMeasuredHeight();
            }

            // set listView's layout
            ViewGroup.LayoutParams params = listViews.getLayoutParams();
            params.height = totalHeight
                    + (listViews.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
            listViews.setLayoutParams(params);
        }
    }

    /**
     * Stored as the row's tag. watcher holds the listener currently attached to etText so the next
     * bind can detach it.
     */
    public final class ViewHolder {

        private TextView tvText;
        private TextView delete;
        private EditText etText;
        private TextWatcher watcher;
    }

}
