/*
 * Lets the user define a custom measurement: a name, a target value, a unit and, when the
 * allow-multiple box is checked, a list of context names edited in a ListView. The header's Add
 * callback validates the fields, turns them into JSON with getRequestData, and passes that to
 * MeasurementService.createMeasurement with this activity as the response handler. On success,
 * onMeasurementResponse shows a progress dialog and syncs the patient to the server.
 * onPatientResponse then closes the dialog, saves the returned patient and opens the Measurements
 * screen. Cancel goes back to MeasurementsAddList.
 */
package com.zennofen.abriiz.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennofen.abriiz.AbriizActivity;
import com.zennofen.abriiz.Helper;
import com.zennofen.abriiz.MeasurementAddSingleHeader;
import com.zennofen.abriiz.MeasurementService;
import com.zennofen.abriiz.Measurements;
import com.zennofen.abriiz.MeasurementsAddList;
import com.zennofen.abriiz.MeasurementsLableAdapter;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.data.MeasurementRequest;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.model.MeasurementModel;
import com.zennofen.abriiz.model.MeasurementResponseObj;

import java.util.ArrayList;

public class MeasurementsAddCustom extends AbriizActivity implements MeasurementAddSingleHeader.AddButtonClickListener, MeasurementAddSingleHeader.CancelButtonClickListener, MeasurementRequest.ResponseHandler, Patient.SyncPatientResponse{

	private ListView listView;
	private TextView tvFoot;
	private View viewFoot;
	private CheckBox allowMulti;
	/**
	 * Holds the context names; the adapter is built on this list. It starts with two blank rows
	 * and is sent as custom_contexts only when allowMulti is checked.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private MeasurementsLableAdapter adapter;
	private EditText mea_et_target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measurements_add_custom);

		setCurrentActivity(this);
		
		init();
	}
	
	private void init(){
		allowMulti = (CheckBox) findViewById(R.id.mea_btn_allowMulti);
		allowMulti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Hiding the list keeps its rows; only getRequestData leaves them out of the
				// request.
				if (isChecked) {
					listView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.GONE);
				}
			}
		});
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		viewFoot = inflater.inflate(R.layout.measurements_context_footer, null);
		tvFoot = (TextView)viewFoot.findViewById(R.id.tv_add);
		listView = (ListView)findViewById(R.id.listview);
		tvFoot.setHint(getString(R.string.measurement_add_another_reading));
		tvFoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				adapter.sync();		//Keep the values already entered before adding a row.
				adapter.add("");
				// The height is recomputed after each added row so the list grows to show it.
				Helper.setListViewHeightBasedOnChildren(listView);
			}
		});
		// The footer is added before setAdapter, which older Android versions require.
		listView.addFooterView(viewFoot);
		
		list.add("");
		list.add("");
		
		adapter = new MeasurementsLableAdapter(this, list, listView);
		listView.setAdapter(adapter);
		// The height is measured with the two starting rows before the list is hidden; checking
		// the box shows it.
		Helper.setListViewHeightBasedOnChildren(listView);
		listView.setVisibility(View.GONE);
		
		
		Helper.showSoftInput(this, findViewById(R.id.mea_et_name));
		
		mea_et_target = (EditText) findViewById(R.id.mea_et_target);
		mea_et_target.addTextChangedListener(new TextWatcher() {
			// Stops the handler from running again while it is replacing the filters.
			private boolean isChanged = false;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(isChanged){
					return;
				}
				
				isChanged = true;
				
				// A decimal point allows one extra character. Text without a point is limited to
				// 10 characters, while "12345.6789" raises the limit to 11.
				if (s.toString().contains(".")) {
					mea_et_target.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
				}else{
					mea_et_target.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				}
				
				isChanged = false;
			}
		});
		
	}

	
	private String getRequestData(boolean hasContext){
		String reqJson = null;

		MeasurementModel measurementModel = new MeasurementModel();
		measurementModel.name = ((EditText) findViewById(R.id.mea_et_name)).getText().toString();
		measurementModel.target_value = ((EditText) findViewById(R.id.mea_et_target)).getText().toString();
		measurementModel.unit = ((EditText) findViewById(R.id.mea_ed_units)).getText().toString();
		// An unchecked box sends an empty list, so any rows typed earlier are not sent.
		if (hasContext) {	
			measurementModel.custom_contexts = list;
		}else{
			measurementModel.custom_contexts = new ArrayList<String>();
		}
		
		reqJson = Helper.toJson(measurementModel);
		
		return reqJson;
	}
	
	@Override
	public void onCancelButtonClick() {
		
		Goto(MeasurementsAddList.class, null);
	}

	@Override
	public void onAddButtonClick() {		// this method is for add custom measurmnts.
			String title = ((EditText) findViewById(R.id.mea_et_name)).getText().toString();
			// The name is checked first; without it nothing else is validated or sent.
			if(TextUtils.isEmpty(title)){
				Helper.showInfo(this, getResources().getString(R.string.addMedInfo));
				return;
			}
			
			if(allowMulti.isChecked()){
				// sync runs before list is inspected; it is the same call the footer handler makes
				// before adding a row.
				adapter.sync();
				// Any blank row blocks the request. With two rows the type2 message is shown; with
				// three or more, the type1 message.
				if((list.size() < 3) && list.contains("")) {
					Helper.showInfo(this, getResources().getString(R.string.error_dialog_edit_type2));
					return;
				}
				else if(list.contains("")){
					Helper.showInfo(this, getResources().getString(R.string.error_dialog_edit_type1));
					return;
				}
			}
		MeasurementService.createMeasurement(this, getRequestData(allowMulti.isChecked()), MeasurementsAddCustom.this, true);
	}
	
	@Override
	public void onMeasurementResponse(String content, boolean isOnline) {
		MeasurementResponseObj obj = Helper.fromJson(content, MeasurementResponseObj.class);
		// A null parse result shows a parse error; any status other than "success" shows the
		// server's error text.
		if(obj != null){
			if(obj.status.equals("success")){
				Helper.showProgressDialog(this);
				// Leaving the screen waits for this sync, so Measurements is opened only from
				// onPatientResponse.
				Patient.syncToServer(this, true, this);
			}
			else{
				Helper.showError(this, obj.error);
			}
		}
		else
			Helper.showError(this, getString(R.string.error_parse_data));
	}
	
	@Override
	public void onPatientResponse(Patient obj, boolean m_isFromServer) {
		Helper.closeProgressDialog();

		// An offline result shows the not-online message and stays on this screen. An online reply
		// with a null patient only closes the dialog.
		if(!m_isFromServer){
			Helper.showError(this, getString(R.string.not_online_message));
		}
		else if(obj != null){

			mPatient = obj;
			mPatient.saveToFile();
			Goto(Measurements.class, null);
		}
	}
}
