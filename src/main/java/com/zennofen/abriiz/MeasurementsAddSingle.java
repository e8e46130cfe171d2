/*
 * Lets the user record one measurement picked from the catalogue. The screen is built from the
 * AvailableMeasurements that MeasurementsAddList passes under "ava". Its format_style picks the
 * fraction, decimal or whole-number input, its contexts fill an editable list, and its sources, if
 * any, fill a picker. onAddButtonClick checks the context names, builds the target value and sends
 * a Gson-built JSON body through MeasurementAddSingleRequest. A success reply starts a patient
 * sync with the server. onPatientResponse stores and saves the returned patient and then opens
 * Measurements. The progress field holds the one waiting dialog across the two network steps.
 */
package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennofen.abriiz.data.AddMeasurement;
import com.zennofen.abriiz.data.AvailableMeasurements;
import com.zennofen.abriiz.data.AvailableMeasurementsContext;
import com.zennofen.abriiz.data.AvailableMeasurementsSource;
import com.zennofen.abriiz.data.MeasurementAddSingleRequest;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.lib.FieldView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementsAddSingle extends AbriizActivity implements MeasurementAddSingleHeader.AddButtonClickListener,MeasurementAddSingleHeader.CancelButtonClickListener, MeasurementAddSingleRequest.ResponseHandler, Patient.SyncPatientResponse{
    private ListView listView;
    private View viewFoot;
    private TextView tvFoot,name,units;
    private MeasurementsAddSingleAdapter adapter;
    private LayoutInflater inflater;
    private Intent intent;
    private List<AvailableMeasurementsContext> list;
    private AvailableMeasurements am = new AvailableMeasurements();
    /**
     * Ids for contexts added by the user start at -1 and count down: -1, -2, -3 and so on. This
     * keeps each new row's id distinct.
     */
    private int index = -1;
    private LinearLayout llUnits,fraction, decimal, wholeNumber,divideLine;
    private EditText etfractionTop, etfractionBottom, etDecimal, etWholeNumber;
    /**
     * Holds the typed target value. It is set in onAddButtonClick and read by jsonString.
     */
    private String trgetNameber;
    private ProgressDialog progress;
    private FieldView source_field;
    private List<AvailableMeasurementsSource> sourceList =new ArrayList<AvailableMeasurementsSource>();
    private int sourceListSeletedIndex = 0;
    /**
     * Stays "" until the user picks an entry in the source picker, even though the field first
     * shows the self-entered label.
     */
    private String sourceId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurements_add_single);
        setCurrentActivity(this);
        // Order matters here. initContent fills views that init looks up, and initListener uses
        // the list and adapter that initContent sets.
        init();
        initContent();
        initListener();
        listView.requestFocus();
    }


    private void init() {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        viewFoot = inflater.inflate(R.layout.measurements_context_footer, null);
        tvFoot = (TextView) viewFoot.findViewById(R.id.tv_add);
        listView = (ListView) findViewById(R.id.listview);
        fraction = (LinearLayout)findViewById(R.id.ll_fraction);
        decimal = (LinearLayout)findViewById(R.id.ll_decimal);
        wholeNumber = (LinearLayout)findViewById(R.id.ll_wholeNumber);
        llUnits = (LinearLayout)findViewById(R.id.llUnits);
        divideLine = (LinearLayout)findViewById(R.id.divideLine);
        name = (TextView)findViewById(R.id.name);
        units= (TextView)findViewById(R.id.units);
        etfractionTop = (EditText)findViewById(R.id.et_fractionTopEditText);
        etfractionBottom  = (EditText)findViewById(R.id.et_fractionBottomEditText);
        etDecimal  = (EditText)findViewById(R.id.et_decimal);
        etWholeNumber = (EditText)findViewById(R.id.et_wholeNumber);
        etWholeNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        intent = getIntent();
        etDecimal.addTextChangedListener(new TextWatcher() {
            private boolean isChanged = false;

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // The isChanged flag stops a nested call from running while the filters are swapped.
            // With a "." present the limit is 11 characters, otherwise 10, so the decimal point
            // does not use up a digit place.
            public void afterTextChanged(Editable s) {
                if(!isChanged){
                    isChanged = true;
                    if(s.toString().contains(".")){
                        etDecimal.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
                    }else{
                        etDecimal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    }
                    isChanged = false;
                }
            }
        });

    }

    private void initContent(){

        tvFoot.setHint(getString(R.string.measurement_add_another_reading));
        if(intent != null){
            am = (AvailableMeasurements)intent.getSerializableExtra("ava");
            // The source picker appears only when there is at least one source and the first one
            // has a non-empty name. A list holding a single blank source, as the list screen's
            // parser creates, hides it.
            if(am!=null && am.getSources()!=null && am.getSources().size()>0){
                if(!TextUtils.isEmpty(am.getSources().get(0).getName())){
                    sourceFieldInit();
                }
            }

            name.setText(""+am.getName());
            // If the unit is empty, both the units row and its divider are hidden.
            if(am.getUnit().equals("")){
                llUnits.setVisibility(View.GONE);
                divideLine.setVisibility(View.GONE);

            }else{
                units.setText(""+am.getUnit());
            }

            // Only one input layout is made visible. Any format other than these three leaves all
            // of them in the state the layout file gives them.
            if(am.getFormat_style().equals("Fraction")){
                fraction.setVisibility(View.VISIBLE);
            }else if(am.getFormat_style().equals("Decimal")){
                decimal.setVisibility(View.VISIBLE);
            }else if(am.getFormat_style().equals("Whole Number")){
                wholeNumber.setVisibility(View.VISIBLE);
            }


            list = new ArrayList<AvailableMeasurementsContext>();
            list = am.getContexts();
            if(list.size()>0){
                // The footer is added before setAdapter, which Android before API 19 requires. It
                // is added only when contexts exist, so the footer's click listener always finds a
                // non-null adapter.
                listView.addFooterView(viewFoot);
                adapter = new MeasurementsAddSingleAdapter(this, list, listView);
                listView.setAdapter(adapter);
                setListViewHeight(listView);
                listView.setVisibility(View.VISIBLE);
            }else {
                listView.setVisibility(View.GONE);
            }
        }
    }

    private void initListener(){
        tvFoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Appends a context with no name and a fresh negative id, then refreshes and
                // resizes the list so the new row shows.
                AvailableMeasurementsContext context = new AvailableMeasurementsContext();
                context.setId(index);
                list.add(context);
                adapter.notifyDataSetChanged();
                setListViewHeight(listView);
                index--;
            }
        });
    }



    /**
     * Sums each row's natural height, measured with unspecified size (0, 0), and adds one divider
     * between each pair of rows. For example, 3 rows of 50px with a 2px divider give 150 + 2 × 2 =
     * 154px. Because a footer is present, getAdapter returns the wrapping adapter, so the footer
     * row is counted too.
     */
    public void setListViewHeight(ListView listViews) {
        ListAdapter la = listViews.getAdapter();
        if (la != null) {
            int t = 0;
            for (int i = 0; i < la.getCount(); i++) {
                View view = la.getView(i, null, listViews);
                view.measure(0, 0);
                t = t + view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams param = listViews.getLayoutParams();
            param.height = t + (listViews.getDividerHeight() * Math.max(0, la.getCount() - 1));
            listViews.setLayoutParams(param);
        }
    }

    /**
     * A context name counts as custom when it appears among the adapter's newContextMap values and
     * also in the list. A name is added once per list row that matches it. Every other list name
     * goes into contexts, so each name lands in exactly one of the two lists.
     */
    private String jsonString(){
        List<String> custom_contexts = new ArrayList<String>();
        if(adapter != null){
            Map<String, String> map = new HashMap<String,String>();
            map = adapter.newContextMap();
            if(map.size()>0){
                Iterator<String> iter = map.keySet().iterator();
                while(iter.hasNext()){
                    String key = iter.next();
                    String value = map.get(key);
                    for(int i=0; i<list.size(); i++){
                        if(value.equals(list.get(i).getName())){
                            custom_contexts.add(value);
                        }
                    }
                }

            }
        }

        List<String> contexts = new ArrayList<String>();
        if(list!=null && list.size()>0){
            for(int i=0; i<list.size(); i++){

              String contextName = list.get(i).getName();
              if(custom_contexts.contains(contextName)){

              }else{
                  contexts.add(list.get(i).getName());
              }

            }
        }

        AddMeasurement patientMeasurement = new AddMeasurement();
        patientMeasurement.setMeasurement_id(am.getId());
        patientMeasurement.setTargetValue(trgetNameber);
        patientMeasurement.setContexts(contexts);
        patientMeasurement.setCustom_contexts(custom_contexts);
        patientMeasurement.setMeasurement_source_id(sourceId);
        Gson gson = new Gson();
        // Gson leaves out null fields by default, so if no target value was set, the key is
        // missing from the body.
        String json = gson.toJson(patientMeasurement);
        Log.e("create Request====",""+json);
        return json;
 }

    @Override
    public void onCancelButtonClick() {
        Goto(MeasurementsAddList.class, null);
    }

    @Override
    public void onAddButtonClick() {


     if (list != null) {
        int error_size = 0;
        for (int i = 0; i < list.size(); i++) {
            // Any context row with an empty name blocks sending. The alert text depends on whether
            // there are fewer than 3 rows.
            if(list.get(i).getName().equals("")){
                error_size++;
            }
        }
        if (error_size > 0) {
            if(list.size() < 3){
                new AlertDialog.Builder(this)
                        .setMessage(R.string.error_dialog_edit_type2)
                        .setPositiveButton(getString(android.R.string.ok), null)
                        .show();
            }else{
                 new AlertDialog.Builder(this)
                        .setMessage(R.string.error_dialog_edit_type1)
                        .setPositiveButton(getString(android.R.string.ok), null)
                        .show();
            }
           return;
        }
       }

       // A visibility of 0 means View.VISIBLE. A fraction is sent as "top/bottom", for example 3
       // and 4 give "3/4", but only when both parts are filled.
       if(fraction.getVisibility() == 0){
           if(!TextUtils.isEmpty(etfractionTop.getText()) && !TextUtils.isEmpty(etfractionBottom.getText())){
              trgetNameber = etfractionTop.getText()+"/"+etfractionBottom.getText();
            }
       }else if(decimal.getVisibility() == 0){
           trgetNameber = etDecimal.getText()+"";
       }else if(wholeNumber.getVisibility() == 0){
           trgetNameber = etWholeNumber.getText()+"";
       }

        progress = ProgressDialog.show(MeasurementsAddSingle.this, null, getString(R.string.dialog_wating));
        // jsonString runs here, after trgetNameber has been set above.
        MeasurementAddSingleRequest.request(this, jsonString(),this);

    }


    private AlertDialog showError(String message) {
        // Dismisses any waiting dialog before the error appears, so an error at either network
        // step leaves no spinner behind.
        if(progress != null) {
            progress.dismiss();
            progress = null;
        }
        return new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(getString(R.string.error_dialog_title))
                .setPositiveButton(getString(android.R.string.ok), null)
                .show();
    }

    /**
     * Swaps the send-step dialog for a new one and asks Patient to sync with the server. The
     * result comes back in onPatientResponse.
     */
    private void getNewPaintData(){
        if(progress != null) {
            progress.dismiss();
        }
        progress = ProgressDialog.show(this, null, getString(R.string.dialog_wating));
        Patient.syncToServer(this, true,this);
    }



    @Override
    public void onMeasurementAddListResponse(String response, boolean isOnline) {
        if(!isOnline){
            showError(getString(R.string.not_online_message));
            return;
        }

       if(response != null){
         Log.e("MeasurementsAddSingle Response","" +response);
         try {
             JSONObject jsonObj = new JSONObject(response);
             // Only a "status" of "success" moves on to the sync. Otherwise the server's "error"
             // text is shown, and a reply without that key falls into the parse-error message.
             if(jsonObj.optString("status").equals("success")){
                 getNewPaintData();
             }else{
                 showError(jsonObj.getString("error").toString());
              }
         } catch (JSONException e) {
             showError(getString(R.string.error_parse_data));
             e.printStackTrace();
         }

    }
}

    @Override
    public void onPatientResponse(Patient patient, boolean isOnline) {
        if(progress != null) {
            progress.dismiss();
            progress = null;
        }

        if(!isOnline){
            showError(getString(R.string.not_online_message));
            return;
        }


        if(patient != null){
            // Replaces the inherited patient cache and writes it to file before going to
            // Measurements.
            mPatient=patient;
            mPatient.saveToFile();
            Goto(Measurements.class, null);
        }

    }



    /**
     * Puts a self-entered source with id "0" at index 0 of the measurement's own source list, or
     * of a new list if it has none. Every name then goes through Helper.capitalizeFirstLetter. For
     * example, [device] becomes [self-entered label, device], where device has its first letter
     * capitalised. The parameter is not read.
     */
    private List<AvailableMeasurementsSource> initSourceList(List<AvailableMeasurementsSource> list){
        List<AvailableMeasurementsSource> list1 = am.getSources();
        if(list1 == null){
            list1=new ArrayList<AvailableMeasurementsSource>();
        }
        AvailableMeasurementsSource source = new AvailableMeasurementsSource();
        source.setId("0");
        source.setName(getResources().getString(R.string.measurement_self_entered));
        list1.add(0,source);
        for(AvailableMeasurementsSource item : list1){
            item.setName(Helper.capitalizeFirstLetter(item.getName()));
        }
        return list1;
    }


    private void sourceFieldInit(){
        sourceList = initSourceList(sourceList);
        DialogInterface.OnClickListener optionsListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The chosen position indexes sourceList directly, and the same list built the
                // option labels, so picking row 0 sends source id "0".
                sourceListSeletedIndex = whichButton;
                source_field.getContent().setText(sourceList.get(sourceListSeletedIndex).getName());
                sourceId = sourceList.get(sourceListSeletedIndex).getId();
            }

        };

        source_field = new FieldView(MeasurementsAddSingle.this, (ViewGroup)findViewById(R.id.field_container), -1)
                .initLabel(getString(R.string.measurement_lable_source))
                .initContent(getResources().getString(R.string.measurement_self_entered), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(sourceList.size() == 0)
                            return;

                        CharSequence[] cs = new CharSequence[sourceList.size()];
                        for (int i = 0; i < sourceList.size(); i++) cs[i] = sourceList.get(i).getName();

                        // The current selection is passed in so that the dialog opens on the
                        // option chosen last time.
                        Helper.showOptionData(MeasurementsAddSingle.this, cs, sourceListSeletedIndex, optionsListener);
                    }
                })
                .addLine(View.VISIBLE);
        // The content view is made non-focusable so that a tap opens the option dialog rather than
        // text editing.
        source_field.getContent().setFocusable(false);


    }
}
