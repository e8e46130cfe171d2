/*
 * Shows the catalogue of measurements a user can add and sends the user to the screen for the one
 * they pick. onCreate shows a waiting dialog and starts MeasurementAddListRequest. The response
 * arrives in onMeasurementAddListResponse, which parses the JSON into AvailableMeasurements, puts
 * a "custom" entry first and binds the list. A tap on row 0 opens the custom screen, and any other
 * row passes that measurement to MeasurementsAddSingle. The back button goes to one of two
 * screens, chosen by a stored page flag.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zennofen.abriiz.data.AvailableMeasurements;
import com.zennofen.abriiz.data.AvailableMeasurementsContext;
import com.zennofen.abriiz.data.AvailableMeasurementsSource;
import com.zennofen.abriiz.data.Day;
import com.zennofen.abriiz.data.MeasurementAddListRequest;
import com.zennofen.abriiz.ui.MeasurementsAddCustom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementsAddList extends AbriizActivity implements MeasurementAddListRequest.ResponseHandler, MeasurementAddListHeader.CancelButtonClickListener{
    private Intent intent;
    /**
     * Holds the parsed catalogue with the custom entry at index 0, so list positions line up with
     * the server items shifted by one. It stays null until a response arrives.
     */
    List<AvailableMeasurements> ava;
    private ListView listview;
    private MeasurementAddListAdapter adapter;
    private ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurements_add_list);
        setCurrentActivity(this);
        Button back = (Button) findViewById(R.id.back);
        back.setText(getString(R.string.header_back_text));
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelButtonClick();
            }
        });
        findViewById(R.id.edit).setVisibility(View.INVISIBLE);

        listview = (ListView)findViewById(R.id.listview);
        intent=getIntent();
        // The dialog is shown before the request starts and is dismissed in
        // onMeasurementAddListResponse, whether the result is a failure or a success.
        progress = ProgressDialog.show(MeasurementsAddList.this, null, getString(R.string.dialog_wating));
        MeasurementAddListRequest.request(this, this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Position 0 is the entry added by addCustomAvailableMeasurement, not a server
                // item, so it opens the free-form screen instead of passing a measurement on.
                if(position == 0){
                    Goto(MeasurementsAddCustom.class, null);
                }else {
                    Bundle bundle =new Bundle();
                    // The chosen AvailableMeasurements goes under the key "ava", which
                    // MeasurementsAddSingle reads back with getSerializableExtra.
                    bundle.putSerializable("ava", ava.get(position));
                    Goto(MeasurementsAddSingle.class, bundle);
                }

            }
        });
    }

    private AlertDialog showError(String message) {
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.error_dialog_title))
                .setPositiveButton(getString(android.R.string.ok), null)
                .show();
    }

    /**
     * Inserts a measurement that carries only a display name at the front of the list, so every
     * server item moves down one index.
     */
    private void addCustomAvailableMeasurement(List<AvailableMeasurements> list) {
        AvailableMeasurements customAvailableMeasurement = new AvailableMeasurements();
        customAvailableMeasurement.setName(getString(R.string.mea_addCustom));
        list.add(0, customAvailableMeasurement);
    }


    /**
     * Builds one AvailableMeasurements per entry of the "measurements" array, copying id,
     * format_style, name and unit. It adds sources when the "sources" key is present and always
     * adds contexts. "contexts" is read with getJSONArray, so a missing key throws. A
     * JSONException shows an error dialog, and the items parsed before the failure are still
     * returned. For example, if the third entry has no "contexts", the result holds the first two.
     */
    public ArrayList<AvailableMeasurements> jsonToAvailableMeasurementsList(String json) {
        ArrayList<AvailableMeasurements> result = new ArrayList<AvailableMeasurements>();
        try {
             JSONObject jsonObj = new JSONObject(json);
             JSONArray questions = jsonObj.getJSONArray("measurements");
             AvailableMeasurementsSource source = new AvailableMeasurementsSource();
             if(questions != null && questions.length()>0){
                 for(int i=0; i<questions.length(); i++){
                     JSONObject customerBeanObj = questions.optJSONObject(i);
                     AvailableMeasurements availableMeasurements = new AvailableMeasurements();
                     availableMeasurements.setId(customerBeanObj.getString("id"));
                     availableMeasurements.setFormat_style(customerBeanObj.getString("format_style"));
                     availableMeasurements.setName(customerBeanObj.getString("name"));
                     availableMeasurements.setUnit(customerBeanObj.getString("unit"));

                      // A "sources" key holding an empty array still yields a list with one blank
                      // source. When the key is absent, setSources is never called for that item.
                      if(questions.getJSONObject(i).has("sources")){
                            JSONArray jaSource = questions.getJSONObject(i).getJSONArray("sources");
                            List<AvailableMeasurementsSource> listSource = new ArrayList<AvailableMeasurementsSource>();
                            if(jaSource != null && jaSource.length()>0){
                                 for(int j=0; j<jaSource.length(); j++){
                                     AvailableMeasurementsSource sourceList = new AvailableMeasurementsSource();
                                     JSONObject joSouece = jaSource.optJSONObject(j);
                                     source =  new AvailableMeasurementsSource();
                                     source.setId(joSouece.getString("id"));
                                     source.setName(joSouece.getString("name"));
                                     listSource.add(source);
                                 }
                            }else{
                                listSource.add(new AvailableMeasurementsSource());
                            }

                            availableMeasurements.setSources(listSource);
                          }

                     // Context ids are read with getInt, while measurement and source ids are read
                     // as strings.
                     JSONArray jaContext = questions.getJSONObject(i).getJSONArray("contexts");
                     List<AvailableMeasurementsContext> listContext = new ArrayList<AvailableMeasurementsContext>();
                      if(jaContext != null && jaContext.length()>0){
                           for(int j=0; j<jaContext.length(); j++){
                               JSONObject joContext = jaContext.optJSONObject(j);
                               AvailableMeasurementsContext context =  new AvailableMeasurementsContext();
                               context.setId(joContext.getInt("id"));
                               context.setName(joContext.getString("name"));
                               listContext.add(context);
                           }
                      }

                      availableMeasurements.setContexts(listContext);
                     result.add(availableMeasurements);
                 }
               return result;
             }
        } catch (JSONException e) {
            showError(getString(R.string.error_parse_data));
            e.printStackTrace();
        }
      return result;
    }

    @Override
    public void onMeasurementAddListResponse(String response, boolean isOnline) {
        // The dialog reference is cleared after dismissing, so a second callback does not dismiss
        // it twice.
        if(progress != null) {
            progress.dismiss();
            progress = null;
        }
        if(!isOnline) {
            showError(getString(R.string.not_online_message));
            return;
        }

        if(response != null) {
            Log.e("MeasurementsEditSingle Response","" +response);
            // The custom entry is added after parsing, so even an empty or failed parse leaves one
            // row that opens the custom screen.
            ava = jsonToAvailableMeasurementsList(response);
            addCustomAvailableMeasurement(ava);
            adapter = new MeasurementAddListAdapter(this, ava, listview);
            listview.setAdapter(adapter);
            // Gives the ListView the full height of its rows, which lets the whole list show
            // inside a scrolling parent.
            Helper.setListViewHeightBasedOnChildren(listview);
        }
    }

    @Override
    public void onCancelButtonClick() {
        Intent  cancelIntent =new Intent();
        // The "pageNo" preference defaults to "1", so if it was never written, back leads to
        // Measurements. Any other value leads to MeasurementsEditList, carrying today's
        // measurements from the cached patient.
        if (getSharedPreferences("pageNoSp", MODE_PRIVATE).getString("pageNo", "1").equals("1")) {
            cancelIntent.setClass(this, Measurements.class);
        } else {
            Day day = getPatientInfo().getToday();

            cancelIntent.putExtra("measurements",(Serializable) day.getMeasurements());
            cancelIntent.setClass(this,MeasurementsEditList.class);
        }
        startActivity(cancelIntent);
        // This screen is finished so that it does not stay on the back stack under the screen it
        // returns to.
        finish();
    }
}
