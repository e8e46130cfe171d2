/*
 * Screen that shows a list of measurements received as the "measurements" intent extra, sized so
 * the ListView is as tall as all its rows. Both add controls share one handler: when the network
 * is available, they store page "0" in shared preferences, pass it and the measurements to
 * MeasurementsAddList, and close this screen. The done button from the list header opens the
 * Measurements screen and closes this one. A measurement sync callback dismisses any progress
 * dialog, then either reports being offline or saves the returned patient.
 */
package com.zennofen.abriiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennofen.abriiz.data.Measurement;
import com.zennofen.abriiz.data.MeasurementSourceSyncService;
import com.zennofen.abriiz.data.NetworkState;
import com.zennofen.abriiz.data.Patient;

import java.util.ArrayList;

public class MeasurementsEditList extends AbriizActivity
        implements MeasurementSourceSyncService.MeasurementSourceSyncResponse, MeasurementEditListHeader.DoneButtonClickListener {

    private Intent intent;
    private LayoutInflater inflater;
    private ListView listView;
    private View footView;
    private TextView tvAdd;
    private MeasurementEditListAdapter adapter;
    private ImageView ivAdd;

    private ProgressDialog progress;

    private ArrayList<Measurement> measurements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_measurements_edit_list);

        setCurrentActivity(this);

        // init must run first because it sets intent and listView, which initContent reads.
        init();
        initContent();
        initListener();
    }

    private void init() {

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ListView) findViewById(R.id.listview);
        intent = getIntent();
        footView = inflater.inflate(R.layout.measurements_edit_list_foot, null);

        tvAdd = (TextView) findViewById(R.id.tv_add);
        ivAdd = (ImageView) findViewById(R.id.im_add);

    }

    private void initContent() {

        measurements = new ArrayList<Measurement>();

        // The extra replaces the list allocated above; the cast expects an ArrayList of
        // Measurement from the caller.
        measurements = (ArrayList<Measurement>) intent.getSerializableExtra("measurements");

        adapter = new MeasurementEditListAdapter(this, measurements, listView, this);

        listView.setAdapter(adapter);
        // Called after setAdapter because the height is computed from the adapter's rows.
        setListViewHeight(listView);

    }

    private void initListener() {

        tvAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When offline, an error is shown and this screen stays open.
                if (NetworkState.checkNetworkState(MeasurementsEditList.this)) {

                    Intent intentTextAdd = new Intent();
                    intentTextAdd.putExtra("pageNo", "0");
                    intentTextAdd.putExtra("measurements", measurements);

                    // pageNo goes both into the intent and into preferences; commit writes
                    // synchronously, so the value is stored before the next activity starts.
                    SharedPreferences sp = getSharedPreferences("pageNoSp", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("pageNo", "0");
                    editor.commit();
                    intentTextAdd.setClass(MeasurementsEditList.this, MeasurementsAddList.class);
                    startActivity(intentTextAdd);
                    // Finishing removes this screen, so going back from the add screen does not
                    // return here.
                    finish();
                } else {
                    Helper.showError(MeasurementsEditList.this, getString(R.string.not_online_message));
                }
            }

        });

        // Same behaviour as the text control above.
        ivAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetworkState.checkNetworkState(MeasurementsEditList.this)) {

                    Intent intentTextAdd = new Intent();
                    intentTextAdd.putExtra("pageNo", "0");
                    intentTextAdd.putExtra("measurements", measurements);

                    SharedPreferences sp = getSharedPreferences("pageNoSp", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("pageNo", "0");
                    editor.commit();
                    intentTextAdd.setClass(MeasurementsEditList.this, MeasurementsAddList.class);
                    startActivity(intentTextAdd);
                    finish();
                } else {
                    Helper.showError(MeasurementsEditList.this, getString(R.string.not_online_message));
                }
            }

        });

    }

    @Override
    public void onMeasurementSourceSyncResponse(Patient patient, boolean isOnline, Measurement measurement) {
        // Dismissed only if present and then cleared, so a second callback does not dismiss it
        // again.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
        // Offline takes precedence; an online response with a null patient changes nothing.
        if (!isOnline) {
            Helper.showError(MeasurementsEditList.this, getString(R.string.not_online_message));
        } else if (patient != null) {
            // Replaces the activity's current patient and writes it to file.
            mPatient = patient;
            mPatient.saveToFile();
        }
    }

    /**
     * Total height is the rows plus one divider between each pair, e.g. 2 rows of 80 px with 1 px
     * dividers give 161; Math.max keeps an empty list at 0 instead of minus one divider.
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

                // superpose each layout's height value
                totalHeight += listItem.getMeasuredHeight();
            }

            // set listView's layout
            ViewGroup.LayoutParams params = listViews.getLayoutParams();
            params.height = totalHeight
                    + (listViews.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
            listViews.setLayoutParams(params);
        }

    }

    @Override
    public void onDoneButtonClick() {
        Intent intentDone = new Intent();

        intentDone.setClass(MeasurementsEditList.this, Measurements.class);
        startActivity(intentDone);
        finish();
    }
}
