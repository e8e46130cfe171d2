/*
 * Shows one of today's measurements and lets the user edit its reading, or, for a measurement with
 * a source name, shows it read-only with a sync button. onCreate takes the Measurement and an
 * optional context from the launching intent and builds one of three layouts: a source row, a
 * single-value row, or a value row plus a context spinner. The intent is shared state:
 * saveMeasurement, saveContext and updateContextName rewrite its "dataMeasurement" and
 * "dataContext" extras, and the spinner, back handler and onPause read them back.
 * hasRecordingAtInit, set after setup and after each spinner change, is compared on back with the
 * saved value to adjust points. The back handler then reuses the same intent to start
 * Measurements.
 */
package com.zennofen.abriiz;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zennofen.abriiz.data.AbriizAccount;
import com.zennofen.abriiz.data.Day;
import com.zennofen.abriiz.data.Measurement;
import com.zennofen.abriiz.data.MeasurementContext;
import com.zennofen.abriiz.data.MeasurementSourceSyncService;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PointsState;

import java.util.ArrayList;
import java.util.List;

public class Readings extends AbriizActivity implements
		MeasurementHeader.EditButtonClickListener, MeasurementSourceSyncService.MeasurementSourceSyncResponse {

	/**
	 * The measurement in view. After saveMeasurement or saveContext it points at today's matching
	 * record, so the point checks in the back handler see the saved recording.
	 */
	private Measurement dataMeasurement;

	/**
	 * The context in view. An empty name means the measurement is shown without contexts on the
	 * single-row layout. Spinner changes replace it through updateContextName.
	 */
	private MeasurementContext dataContext;

	/**
	 * Wait dialog for a source sync. It is nulled once dismissed, so a later response does not
	 * dismiss it again.
	 */
	private ProgressDialog progress;

	/**
	 * Read from file at the end of onCreate and written back by both point methods.
	 */
	private PointsState pointsState;

	/**
	 * Whether the shown value was non-empty when it came into view. The back handler compares it
	 * with the saved value: empty to filled raises points, and filled to empty takes the other
	 * path.
	 */
	private boolean hasRecordingAtInit = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_readings);

		setCurrentActivity(this);

		// The new Measurement is replaced at once by the intent extra. The new context is kept
		// only when no context extra is passed and the measurement has no context list.
		dataMeasurement = new Measurement();
		dataContext = new MeasurementContext();

		// Required extra: the code below uses it without a null check.
		dataMeasurement = (Measurement) getIntent().getSerializableExtra(
				"dataMeasurement");

		// A context chosen by the caller wins. Otherwise getAvaliableContext picks one and may
		// also store it in the intent.
		if (getIntent().getSerializableExtra("dataContext") != null) {
			dataContext = (MeasurementContext) getIntent()
					.getSerializableExtra("dataContext");
		} else if (getIntent().getSerializableExtra("dataContext") == null
				&& dataMeasurement.getContexts() != null) {
			dataContext = getAvaliableContext(dataMeasurement);
		}

		Button back = (Button) findViewById(R.id.back);
		// Labelled as done; backHandler saves the value and returns to Measurements.
		back.setText(getResources().getString(R.string.measurement_done));
		back.setOnClickListener(backHandler);

		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

		((Button) findViewById(R.id.edit)).setVisibility(View.GONE);

		// A non-empty source name marks a measurement filled by an outside source. It gets the
		// read-only layout and is never saved from this screen.
		String sourceName = dataMeasurement.getSourceName();

		// If clicked measurement is measurement source measurement then show it in different
		// format. Otherwise show regular measurement
		if (sourceName.equals(null) || sourceName.equals("")) {
			// A named context needs the layout with a context spinner.
			if (!dataContext.getName().equals("")) {
				setupMultipleRow(dataMeasurement, dataContext,
						dataMeasurement.getFormat());
			} else {
				setupSingleRow(dataMeasurement, dataMeasurement.getFormat());
			}
		} else {
			setupMeasurementSourceRow(dataMeasurement);
		}

		// Runs after the fields and views are final, so the baseline matches what the user first
		// sees.
		checkAndSetForRecordingAtInit();

        pointsState = PointsState.readFromFile(Readings.this);
	}

	/**
	 * Setup table view when clicked measurement is from measurement source
	 *
	 * @param dataMeasurement
	 */
	public void setupMeasurementSourceRow(Measurement dataMeasurement) {

		// Also called again by onMeasurementSourceSyncResponse after the container is emptied, so
		// each call adds exactly one fresh table.
		View header = (View) findViewById(R.id.measurement_header);
		((TextView) header.findViewById(R.id.text)).setText(dataMeasurement
				.getName());

		// The header's edit button becomes a square sync icon: its width is set to the sync height
		// dimension, and its text is cleared so only the background image shows.
		Button editView = ((Button) header.findViewById(R.id.edit));
		editView.setVisibility(View.VISIBLE);
		editView.setBackgroundResource(Helper.getAttributeResourceId(this,
				R.attr.sync_image));
		editView.setText("");

		ViewGroup.LayoutParams lp = editView.getLayoutParams();
		lp.height = (int) getResources().getDimension(R.dimen.img_sync_height);
		lp.width = lp.height;

		LinearLayout linear = (LinearLayout) findViewById(R.id.readingLinearLayout);

		final TableLayout table = (TableLayout) LayoutInflater.from(this)
				.inflate(R.layout.table_measurements, null);

		final TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The same margin goes on all four sides of the table, converted through Helper.getPixels.
		int margin = (int) Helper.getPixels(8);
		tableParams.setMargins(margin, margin, margin, margin);
		table.setLayoutParams(tableParams);

		TableRow row = (TableRow) LayoutInflater.from(this).inflate(
				R.layout.table_row_measurement_source, null);

		// An empty recording hides the value and unit views and shows the no-data text in their
		// place.
		if (dataMeasurement.getRecording().equals("")) {
			((AutoResizeTextView) row
					.findViewById(R.id.measurementRecordingTextView))
					.setVisibility(View.GONE);

			((AutoResizeTextView) row
					.findViewById(R.id.measurementUnitTextView))
					.setVisibility(View.GONE);

			((TextView) row.findViewById(R.id.measurementNoDataTextView))
					.setVisibility(View.VISIBLE);
			((TextView) row.findViewById(R.id.measurementNoDataTextView))
					.setText(getString(R.string.measurement_no_data));

			((AutoResizeTextView) row
					.findViewById(R.id.measurementRecordingTextView))
					.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			((AutoResizeTextView) row
					.findViewById(R.id.measurementRecordingTextView))
					.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else {
			((TextView) row.findViewById(R.id.measurementNoDataTextView))
					.setVisibility(View.GONE);

			((AutoResizeTextView) row
					.findViewById(R.id.measurementRecordingTextView))
					.setVisibility(View.VISIBLE);

			((AutoResizeTextView) row
					.findViewById(R.id.measurementUnitTextView))
					.setVisibility(View.VISIBLE);

			((AutoResizeTextView) row
					.findViewById(R.id.measurementRecordingTextView))
					.setText(dataMeasurement.getRecording());

			((AutoResizeTextView) row
					.findViewById(R.id.measurementUnitTextView))
					.setText(dataMeasurement.getUnit());
		}

		// An empty last-sync string means the measurement has never been synced.
		if (dataMeasurement.getLastSync().equals("")) {
			((AutoResizeTextView) row
					.findViewById(R.id.measurementLastSyncTextView))
					.setText("Not yet synced");
		} else {
			((AutoResizeTextView) row
					.findViewById(R.id.measurementLastSyncTextView))
					.setText("Last Sync " + dataMeasurement.getLastSync());
		}

		((ImageView) row.findViewById(R.id.measurementSourceImageView))
				.setImageResource(R.drawable.fitbit_long);

		// The row goes into the table, and the table into the page container.
		table.addView(row);
		linear.addView(table);
	}

	/**
	 * Setup table view for measurement that has no context
	 *
	 * @param dataMeasurement
	 * @param measurementFormat contains measurement format
	 */
	public void setupSingleRow(Measurement dataMeasurement,
			String measurementFormat) {

		View header = (View) findViewById(R.id.measurement_header);
		((TextView) header.findViewById(R.id.text)).setText(dataMeasurement
				.getName());

		LinearLayout linear = (LinearLayout) findViewById(R.id.readingLinearLayout);

		final TableLayout table = (TableLayout) LayoutInflater.from(this)
				.inflate(R.layout.table_measurements, null);

		final TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int margin = (int) Helper.getPixels(8);
		tableParams.setMargins(margin, margin, margin, margin);
		table.setLayoutParams(tableParams);

		// The format string picks the row layout. Any format other than "Fraction" or "Whole
		// Number" gets the decimal layout.
		if (measurementFormat.equals("Fraction")) {
			TableRow row = (TableRow) LayoutInflater.from(this).inflate(
					R.layout.table_row_single_fraction, null);

			// Fractions are stored as "top/bottom", so "120/80" splits into "120" and "80". An
			// empty recording skips this and leaves both fields blank.
			if (!dataMeasurement.getRecording().equals("")) {
				String[] recordingArray = dataMeasurement.getRecording().split(
						"/");
				final EditText fractionTopEditText = (EditText) row
						.findViewById(R.id.fractionTopEditText);
				// Each field's cursor is placed after its loaded text so typing continues at the
				// end.
				fractionTopEditText.setText(recordingArray[0]);
				((EditText) row.findViewById(R.id.fractionTopEditText))
						.setSelection(((EditText) row
								.findViewById(R.id.fractionTopEditText))
								.getText().length());
				((EditText) row.findViewById(R.id.fractionBottomEditText))
						.setText(recordingArray[1]);
				((EditText) row.findViewById(R.id.fractionBottomEditText))
						.setSelection(((EditText) row
								.findViewById(R.id.fractionBottomEditText))
								.getText().length());
			}

			((AutoResizeTextView) row
					.findViewById(R.id.readingUnitTextView))
					.setText(dataMeasurement.getUnit());

			table.addView(row);

		} else if (measurementFormat.equals("Whole Number")) {
			TableRow row = (TableRow) LayoutInflater.from(this).inflate(
					R.layout.table_row_single_whole_number, null);
			final EditText singleEditText = (EditText) row
					.findViewById(R.id.singleEditText);
			// Loaded as is, so an empty recording leaves the field blank.
			singleEditText.setText(dataMeasurement.getRecording());
			((EditText) row.findViewById(R.id.singleEditText))
					.setSelection(((EditText) row
							.findViewById(R.id.singleEditText)).getText()
							.length());

			((AutoResizeTextView) row
					.findViewById(R.id.readingUnitTextView))
					.setText(dataMeasurement.getUnit());

			table.addView(row);
		} else {
			TableRow row = (TableRow) LayoutInflater.from(this).inflate(
					R.layout.table_row_single_decimal, null);
			final EditText singleEditText = (EditText) row
					.findViewById(R.id.singleEditText);
			
			// Caps input length by whether a dot is present: with "." up to 11 characters, for
			// example ten digits plus the dot, otherwise 10. isChanged blocks re-entry while the
			// filter is being replaced.
			singleEditText.addTextChangedListener(new TextWatcher() {
			    private boolean isChanged = false;
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {}
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after)  {}
			    @Override
			    public void afterTextChanged(Editable s) {
			         if (isChanged) {
			             return;
			         }
			         isChanged = true;
			         if (s.toString().contains(".")) {
			         singleEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
			         } else {
			        	 singleEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			         }
			         isChanged = false;
			    }
			});
			// Set after the watcher is attached, so the loaded recording already gets the matching
			// length cap.
			singleEditText.setText(dataMeasurement.getRecording());
			((EditText) row.findViewById(R.id.singleEditText))
					.setSelection(((EditText) row
							.findViewById(R.id.singleEditText)).getText()
							.length());

			((AutoResizeTextView) row
					.findViewById(R.id.readingUnitTextView))
					.setText(dataMeasurement.getUnit());

			table.addView(row);
		}

		// The keyboard is requested after the row exists, so an input field is there to receive
		// it.
		Helper.showSoftInput(this);

		linear.addView(table);
	}

	/**
	 * Setup table view for measurement that has contexts
	 * 
	 * @param dataMeasurement
	 * @param dataContext - current selected context
	 * @param measurementFormat - contains measurement format
	 */
	public void setupMultipleRow(Measurement dataMeasurement,
			MeasurementContext dataContext, String measurementFormat) {

		View header = (View) findViewById(R.id.measurement_header);
		((TextView) header.findViewById(R.id.text)).setText(dataMeasurement
				.getName());

		LinearLayout linear = (LinearLayout) findViewById(R.id.readingLinearLayout);

		final TableLayout table = (TableLayout) LayoutInflater.from(this)
				.inflate(R.layout.table_measurements, null);

		final TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int margin = (int) Helper.getPixels(8);
		tableParams.setMargins(margin, margin, margin, margin);
		table.setLayoutParams(tableParams);

		// Same format choice as the single row, but the value comes from the context and the unit
		// from the measurement. Fractions use their own spinner row layout.
		if (measurementFormat.equals("Fraction")) {
			TableRow row = (TableRow) LayoutInflater.from(this).inflate(
					R.layout.table_row_multiple_fraction, null);
			TableRow spinnerRow = (TableRow) LayoutInflater.from(this)
					.inflate(R.layout.table_row_multiple_fraction_spinner, null);

			// Same "top/bottom" split as the single row; an empty context recording leaves both
			// halves blank.
			if (!dataContext.getRecording().equals("")) {
				String[] recordingArray = dataContext.getRecording()
						.split("/");
				final EditText fractionTopEditText = (EditText) row
						.findViewById(R.id.fractionTopEditText);
				fractionTopEditText.setText(recordingArray[0]);
				((EditText) row.findViewById(R.id.fractionTopEditText))
						.setSelection(((EditText) row
								.findViewById(R.id.fractionTopEditText))
								.getText().length());
				((EditText) row.findViewById(R.id.fractionBottomEditText))
						.setText(recordingArray[1]);
				((EditText) row.findViewById(R.id.fractionBottomEditText))
						.setSelection(((EditText) row
								.findViewById(R.id.fractionBottomEditText))
								.getText().length());
			}

			((AutoResizeTextView) row
					.findViewById(R.id.readingUnitTextView))
					.setText(dataMeasurement.getUnit());

			table.addView(row);
			// The value row is added first, with the spinner row beneath it.
			table.addView(spinnerRow);

		} else if (measurementFormat.equals("Whole Number")) {
			TableRow row = (TableRow) LayoutInflater.from(this).inflate(
					R.layout.table_row_multiple_whole_number, null);
			TableRow spinnerRow = (TableRow) LayoutInflater.from(this)
					.inflate(R.layout.table_row_multiple_spinner, null);

			((AutoResizeTextView) row
					.findViewById(R.id.readingUnitTextView))
					.setText(dataMeasurement.getUnit());
			final EditText multipleEditText = (EditText) row
					.findViewById(R.id.multipleEditText);
			multipleEditText.setText(dataContext.getRecording());
			((EditText) row.findViewById(R.id.multipleEditText))
					.setSelection(((EditText) row
							.findViewById(R.id.multipleEditText)).getText()
							.length());

			table.addView(row);
			table.addView(spinnerRow);
		} else {
			TableRow row = (TableRow) LayoutInflater.from(this).inflate(
					R.layout.table_row_multiple_decimal, null);
			TableRow spinnerRow = (TableRow) LayoutInflater.from(this)
					.inflate(R.layout.table_row_multiple_spinner, null);

			((AutoResizeTextView) row
					.findViewById(R.id.readingUnitTextView))
					.setText(dataMeasurement.getUnit());
			final EditText multipleEditText = (EditText) row
					.findViewById(R.id.multipleEditText);
			
			// Same dot-dependent length cap as the single decimal field: 11 characters with a dot,
			// 10 without.
			multipleEditText.addTextChangedListener(new TextWatcher() {
			    private boolean isChanged = false;
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {}
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after)  {}
			    @Override
			    public void afterTextChanged(Editable s) {
			         if (isChanged) {
			             return;
			         }
			         isChanged = true;
			         if (s.toString().contains(".")) {
			        	 multipleEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
			         } else {
			        	 multipleEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			         }
			         isChanged = false;
			    }
			});
			multipleEditText.setText(dataContext.getRecording());
			// Only the decimal layout requests focus here.
			multipleEditText.requestFocus();
			((EditText) row.findViewById(R.id.multipleEditText))
					.setSelection(((EditText) row
							.findViewById(R.id.multipleEditText)).getText()
							.length());

			table.addView(row);
			table.addView(spinnerRow);
		}

		linear.addView(table);

		// The table must be attached first: addContextsOnSpinner finds contextSpinner through the
		// activity's findViewById, which searches only the attached view tree.
		addContextsOnSpinner(dataContext, dataMeasurement);

		Helper.showSoftInput(this);
	}

	/**
	 * Returns first context that has no recording. If all context have recording then returns first context
	 * 
	 * @param dataMeasurement
	 * @return
	 */
	public MeasurementContext getAvaliableContext(Measurement dataMeasurement) {
		// Example: contexts A "5", B "" and C "" return B, which is also written to the intent. If
		// every context is filled, the first one is returned and the intent is left unchanged.
		List<MeasurementContext> dataContextList = dataMeasurement.getContexts();
		MeasurementContext dataContext = new MeasurementContext();

		// Find first avaliable context (context that has empty recording)
		for (MeasurementContext tmpDataContext : dataContextList) {
			// Stops at the first context whose recording is empty.
			if (tmpDataContext.getRecording().equals("")) {
				dataContext = tmpDataContext;
				break;
			}
		}

		// If there is no context which has empty recording then use first context
		if (dataContext.getName().equals("")) {
			dataContext = (MeasurementContext) dataMeasurement.getContexts()
					.get(0);
		} else {
			// Only a context found by the search is stored in the intent; the fallback is only
			// returned.
			getIntent().removeExtra("dataContext");
			getIntent().putExtra("dataContext", dataContext);
		}

		return dataContext;
	}

	/**
	 * Read text entered by user and save it in dataMeasurement, then put it in intent
	 * 
	 * @param dataMeasurement
	 */
	public void saveMeasurement(Measurement dataMeasurement) {
		// The recording stays empty unless both fraction halves are filled, so "120" over "" saves
		// "".
		String recording = new String();

		if (dataMeasurement.getFormat().equals("Fraction")) {
			String top = ((EditText) findViewById(R.id.fractionTopEditText))
					.getText().toString();
			String bottom = ((EditText) findViewById(R.id.fractionBottomEditText))
					.getText().toString();

			if (!top.equals("") && !bottom.equals("")) {
				recording = top + "/" + bottom;
			}
		} else {
			// Both the whole-number and decimal single layouts use the singleEditText id.
			recording = ((EditText) findViewById(R.id.singleEditText))
					.getText().toString();
		}

		// Today's copy is matched by id. If none matches, the passed object is updated instead and
		// today's data is left as it was.
		Day today = getPatientInfo().getToday();
		List<Measurement> measurements = today.getMeasurements();

		Measurement measurementRecord = dataMeasurement;
		for (Measurement measurement : measurements) {
			if (measurement.getId().compareTo(dataMeasurement.getId()) == 0) {
				measurementRecord = measurement;
				break;
			}
		}

		// Writing into today's record is what puts the value into patient data; the intent extra
		// is then replaced with that record.
		measurementRecord.setRecording(recording);

		getIntent().removeExtra("dataMeasurement");
		getIntent().putExtra("dataMeasurement", measurementRecord);

		// Pointing the field at today's record lets the back handler's point checks read the value
		// just saved.
		this.dataMeasurement = measurementRecord;
	}

	/**
	 * Read text entered by user and save it in dataContext, then put it in intent
	 * 
	 * @param dataContext
	 * @param dataMeasurement - contains all measurement context
	 */
	public void saveContext(MeasurementContext dataContext,
			Measurement dataMeasurement) {
		// Fractions are built as in saveMeasurement; the value stays empty if either half is
		// blank.
		String recording = new String();

		if (dataMeasurement.getFormat().equals("Fraction")) {
			String top = ((EditText) findViewById(R.id.fractionTopEditText))
					.getText().toString();
			String bottom = ((EditText) findViewById(R.id.fractionBottomEditText))
					.getText().toString();

			if (!top.equals("") && !bottom.equals("")) {
				recording = top + "/" + bottom;
			}
		} else {
			// If the layout has no multipleEditText, the recording stays empty.
			View view = (View) findViewById(R.id.multipleEditText);
			if (view != null) {
				recording = ((EditText) view).getText().toString();
			}
		}

		Day today = getPatientInfo().getToday();
		List<Measurement> measurements = today.getMeasurements();

		Measurement measurementRecord = dataMeasurement;
		for (Measurement measurement : measurements) {
			// Today's measurement is matched by id here, as in saveMeasurement. Among
			// contexts with the same name, the last match is the one updated.
			if (measurement.getId().compareTo(dataMeasurement.getId()) == 0) {
				measurementRecord = measurement;
				break;
			}
		}

		// The measurement extra is refreshed before its context is looked up in it.
		getIntent().removeExtra("dataMeasurement");
		getIntent().putExtra("dataMeasurement", measurementRecord);

		// Falls back to the passed context when today's record has no context with that name.
		MeasurementContext contextRecord = dataContext;
		for (MeasurementContext context : measurementRecord.getContexts()) {
			if (context.getName().equals(dataContext.getName())) {
				contextRecord = context;
			}
		}

		// Setting the value on a context inside today's record stores it in patient data.
		contextRecord.setRecording(recording);

		getIntent().removeExtra("dataContext");
		getIntent().putExtra("dataContext", contextRecord);

		// The field follows the stored context, so the back handler's point checks use the saved
		// value.
		this.dataContext = contextRecord;
	}

	/**
	 * Add context names to spinner and sets selected context
	 * 
	 * @param dataContext
	 *            selected context
	 * @param dataMeasurement
	 */
	public void addContextsOnSpinner(MeasurementContext dataContext,
			Measurement dataMeasurement) {
		Spinner spinner = (Spinner) findViewById(R.id.contextSpinner);

		// Spinner entries are the context names in list order, so positions match getContexts.
		List<String> tmpDataContexts = new ArrayList<String>();
		List<MeasurementContext> dataContexts = dataMeasurement.getContexts();
		for (MeasurementContext context : dataContexts) {
			tmpDataContexts.add(context.getName());
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_alignment_text_view, tmpDataContexts);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(dataAdapter);

		// getPosition finds the first entry equal to the current name, so duplicate names select
		// the earlier one.
		int spinnerPosition = dataAdapter.getPosition(dataContext.getName());
		spinner.setSelection(spinnerPosition);

		// spinnerHandler saves and switches contexts on each selection from here on.
		spinner.setOnItemSelectedListener(spinnerHandler);
	}

	/**
	 * Update intent with newly selected context
	 * 
	 * @param selectedItemText
	 */
	public void updateContextName(String selectedItemText) {
		// Reads the measurement that saveContext has just put in the intent.
		Measurement dataMeasurement = (Measurement) getIntent()
				.getSerializableExtra("dataMeasurement");

		// Removed first: if no name matches, the extra stays absent and the field keeps its old
		// context. With duplicate names, the last match wins.
		getIntent().removeExtra("dataContext");

		for (MeasurementContext context : dataMeasurement.getContexts()) {
			if (context.getName().equals(selectedItemText)) {
				getIntent().putExtra("dataContext", context);
				dataContext = context;
			}
		}
	}

	public void updateContextEditTextValue(String selectedItemText) {
		// Reads the context that updateContextName has just stored.
		Measurement dataMeasurement = (Measurement) getIntent()
				.getSerializableExtra("dataMeasurement");

		MeasurementContext dataContext = (MeasurementContext) getIntent()
				.getSerializableExtra("dataContext");

		// Fills the fields from the new context, or clears them, so text typed for the old context
		// is not left showing.
		if (dataMeasurement.getFormat().equals("Fraction")) {
			if (!dataContext.getRecording().equals("")) {
				// Same split: "120/80" fills top "120" and bottom "80".
				String[] recordingArray = dataContext.getRecording()
						.split("/");
				final EditText fractionTopEditText = (EditText) findViewById(R.id.fractionTopEditText);
				fractionTopEditText.setText(recordingArray[0]);
				((EditText) findViewById(R.id.fractionBottomEditText))
						.setText(recordingArray[1]);

			} else {
				((EditText) findViewById(R.id.fractionTopEditText)).setText("");
				((EditText) findViewById(R.id.fractionBottomEditText))
						.setText("");
			}
		} else {
			if (!dataContext.getRecording().equals("")) {
				((EditText) findViewById(R.id.multipleEditText))
						.setText(dataContext.getRecording());
				((EditText) findViewById(R.id.multipleEditText))
						.setSelection(((EditText) findViewById(R.id.multipleEditText))
								.getText().length());

			} else {
				((EditText) findViewById(R.id.multipleEditText)).setText("");
			}
		}
	}

	/**
	 * Creates spinner listener. This spinner has list of contexts. If spinner selected item
	 * is changed then update intent about new selected context and also update its text fields.
	 */
	AdapterView.OnItemSelectedListener spinnerHandler = new AdapterView.OnItemSelectedListener() {
		// The order matters. The old context is saved from the fields before the switch; after the
		// switch the fields would already belong to the new context and its value would be
		// overwritten.
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			saveContext(dataContext, dataMeasurement);

			updateContextName(parent.getSelectedItem().toString());

			updateContextEditTextValue(parent.getSelectedItem().toString());

			// Resets the baseline for the newly selected context, so points on back compare
			// against the value it had when chosen.
			checkAndSetForRecordingAtInit();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	View.OnClickListener backHandler = new View.OnClickListener() {

		public void onClick(View v) {
			
			// Marks today's data as changed before the save below.
			getPatientInfo().getToday().setDirty(true);

			// Uses the intent copy, which the save methods keep current.
			Measurement dataMeasurement = (Measurement) getIntent()
					.getSerializableExtra("dataMeasurement");

			String sourceName = dataMeasurement.getSourceName();

			// Source measurements are read-only here, so nothing is saved for them.
			if (sourceName.equals(null) || sourceName.equals("")) {
				MeasurementContext dataContext = new MeasurementContext();
				if (getIntent().getSerializableExtra("dataContext") != null) {
					dataContext = (MeasurementContext) getIntent()
							.getSerializableExtra("dataContext");
				}

				// A named context in the intent means the context is saved; otherwise the
				// measurement itself is.
				if (!dataContext.getName().equals("")) {
					// If context is avaliable then update context
					saveContext(dataContext, dataMeasurement);
				} else {
					saveMeasurement(dataMeasurement);
				}
			}
			
			// Update additional points
			if (hasRecordingAtInit) {
				// Outside the block above, dataContext and Readings.this.dataMeasurement are the
				// fields that the save just pointed at today's records. A value emptied since the
				// baseline calls decreaseAdditionalPoints and sets a negative footer flag.
				if (!dataContext.getName().equals("")) {
					if (dataContext.getRecording().equals("")) {
						decreaseAdditionalPoints();
						setAndAddIsFooterPopupPositive(false);
					}
				} else {
					if (Readings.this.dataMeasurement.getRecording().equals("")) {
						decreaseAdditionalPoints();
						setAndAddIsFooterPopupPositive(false);
					}
				}
			} else {
				// A value filled in since the baseline raises points and sets a positive footer
				// flag. An unchanged empty or filled state changes neither.
				if (!dataContext.getName().equals("")) {
					if (!dataContext.getRecording().equals("")) {
						increaseAdditionalPoints();
						setAndAddIsFooterPopupPositive(true);
					}
				} else {
					if (!Readings.this.dataMeasurement.getRecording().equals("")) {
						increaseAdditionalPoints();
						setAndAddIsFooterPopupPositive(true);
					}
				}
			}

			// The same intent, carrying the measurement, context and footer extras, starts
			// Measurements. finish then closes this screen, and onPause runs its save again.
			getIntent().setClass(Readings.this, Measurements.class);
			startActivity(getIntent());
			finish();
		}
	};

	@Override
	public void onPause() {
		// Saves as the back handler does, so typed text is kept however the screen is left. Points
		// are not changed here.
		getPatientInfo().getToday().setDirty(true);
		
		Measurement dataMeasurement = (Measurement) getIntent()
				.getSerializableExtra("dataMeasurement");

		String sourceName = dataMeasurement.getSourceName();

		if (sourceName.equals(null) || sourceName.equals("")) {
			MeasurementContext dataContext = new MeasurementContext();
			if (getIntent().getSerializableExtra("dataContext") != null) {
				dataContext = (MeasurementContext) getIntent()
						.getSerializableExtra("dataContext");
			}

			if (!dataContext.getName().equals("")) {
				// If context is avaliable then update context
				saveContext(dataContext, dataMeasurement);
			} else {
				saveMeasurement(dataMeasurement);
			}
		}

		super.onPause();
	}

	/**
	 * This method is called from MeasurementHeader view when edit button is clicked.
	 */
	@Override
	public void onEditButtonClick() {
		// This method will force sync with measurement source
		if (incrementMeasurementSourceSyncCount()) {
			// The dialog is shown before the task starts and is dismissed in
			// onMeasurementSourceSyncResponse.
			progress = ProgressDialog.show(this, null,
					getString(R.string.dialog_wating));
			// Started with this activity and the current measurement; its result comes back
			// through onMeasurementSourceSyncResponse.
			new MeasurementSourceSyncService(this, this, dataMeasurement)
					.execute();
		} else {
			// Shown instead of syncing once the account's sync count has reached its cap.
			Helper.showError(this, getString(R.string.measurement_source_sync_limit));
		}
	}

	/**
	 * This method get called when measurement sync is completed.
	 */
    @Override
	public void onMeasurementSourceSyncResponse(Patient patient,
			boolean isOnline, Measurement measurement) {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}

		// When offline, the current table is kept and only an error is shown.
		if (!isOnline) {
			Helper.showError(this, getString(R.string.not_online_message));
		} else {
			// A null patient leaves the screen unchanged.
			if (patient != null) {
				// Replaces the activity's patient with the synced one and saves it to file before
				// redrawing.
				mPatient = patient;
				mPatient.saveToFile();

				LinearLayout linear = (LinearLayout) findViewById(R.id.readingLinearLayout);

				// Cleared first, because setupMeasurementSourceRow adds a new table rather than
				// replacing the old one.
				linear.removeAllViews();

				setupMeasurementSourceRow(getUpdatedMeasurement(measurement));
			}
		}
	}
    
	/**
	 * Returns today's record with the same id, or the given measurement when none matches.
	 */
	private Measurement getUpdatedMeasurement(Measurement measurement) {
		Day today = getPatientInfo().getToday();
		List<Measurement> measurements = today.getMeasurements();

		for (Measurement m : measurements) {
			if (m.getId().equals(measurement.getId())) {
				measurement = m;
				break;
			}
		}

		return measurement;
	}

	/**
	 * The count is stored on the account. At 9 it becomes 10, is saved and true is returned; at 10
	 * false is returned and nothing is saved.
	 */
	private boolean incrementMeasurementSourceSyncCount() {
		int count = getAccount().getMeasurementSourceSyncCount();

		if (count >= 10) {
			return false;
		} else {
			count++;
			AbriizAccount account = getAccount();
			account.setMeasurementSourceSyncCount(count);
			account.save();

			return true;
		}
	}
	
	/**
	 * Records whether the shown measurement or context already had a recording.
	 */
	public void checkAndSetForRecordingAtInit() {
		// In every branch the baseline is true exactly when the value in view is non-empty: the
		// context's recording when a context is named, otherwise the measurement's.
		if (dataContext.getName().equals("")) {
			if (dataMeasurement.getSourceName().equals("")) {
				if (!dataMeasurement.getRecording().equals("")) {
					hasRecordingAtInit = true;
				} else {
					hasRecordingAtInit = false;
				}
			} else {
				hasRecordingAtInit = !dataMeasurement.getRecording().equals("");
			}
		} else {
			if (!dataContext.getRecording().equals("")) {
				hasRecordingAtInit = true;
			} else {
				hasRecordingAtInit = false;
			}
		}
	}
	
	public void setAndAddIsFooterPopupPositive(boolean isFooterPopupPositive) {
		// Both layouts are looked up at click time, so the heights are the current on-screen
		// sizes.
		LinearLayout activityReadingsLinearLayout = (LinearLayout) findViewById(R.id.activityReadingsLinearLayout);
		RelativeLayout pointsFooterRelativeLayout = (RelativeLayout) activityReadingsLinearLayout.findViewById(R.id.pointsFooterRelativeLayout);
		
		int maxY = activityReadingsLinearLayout.getHeight();
        int pointsFooterRelativeLayoutHeight = pointsFooterRelativeLayout.getMeasuredHeight();
		// The footer's top edge is the layout height minus the footer's measured height, for
		// example 1200 - 150 = 1050.
		float viewPosition = maxY - pointsFooterRelativeLayoutHeight;

        // Added to the intent that the back handler then uses to start Measurements.
        getIntent().putExtra("isFooterPopupPositive", isFooterPopupPositive);
        getIntent().putExtra("maxY", maxY);
        getIntent().putExtra("pointsFooterRelativeLayoutHeight", pointsFooterRelativeLayoutHeight);
        getIntent().putExtra("viewPosition", viewPosition);
	}
	
	public void increaseAdditionalPoints() {
        // Adds the capped per-measurement points, worked out from today's count of non-source
        // measurements with contexts, to the stored total, then saves it to file.
        Integer additionalPoints =  pointsState.getAdditionalPoints() + pointsState.getMeasurementIndividualPointsWithCap(getPatientInfo().getToday().getNonMeasurementSourcesCountWithContexts());
        pointsState.setAdditionalPoints(additionalPoints);
        pointsState.saveToFile(Readings.this);
	}
	
	public void decreaseAdditionalPoints() {
        // Adds the result of getMeasurementIndividualPoints for the same count to the stored
        // total, then saves it to file.
        Integer additionalPoints =  pointsState.getAdditionalPoints() + pointsState.getMeasurementIndividualPoints(getPatientInfo().getToday().getNonMeasurementSourcesCountWithContexts());
        pointsState.setAdditionalPoints(additionalPoints);
        pointsState.saveToFile(Readings.this);
	}
}
