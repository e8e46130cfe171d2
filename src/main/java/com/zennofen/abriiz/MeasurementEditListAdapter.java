package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennofen.abriiz.data.Measurement;
import com.zennofen.abriiz.data.MeasurementContext;
import com.zennofen.abriiz.data.MeasurementDeleteSingleRequest;
import com.zennofen.abriiz.data.MeasurementRequest;
import com.zennofen.abriiz.data.MeasurementSourceSyncService;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PatientMeasurementUpdateRequest;
import com.zennofen.abriiz.data.UpdateMeasurements;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of MeasurementsEditList, where a tracked measurement's name, unit, target and contexts are
 * edited or the measurement is deleted. Custom measurements go through MeasurementService, the
 * others through PatientMeasurementUpdateRequest and MeasurementDeleteSingleRequest. After a change
 * the patient is synced and handed to the screen, so its saved copy shows the change.
 */
public class MeasurementEditListAdapter extends ArrayAdapter<Measurement> {

	private MeasurementsEditList activity;
	private ListView listView;
	private MeasurementSourceSyncService.MeasurementSourceSyncResponse patientResponse;

	public MeasurementEditListAdapter(MeasurementsEditList activity, ArrayList<Measurement> measurements,
			ListView listView, MeasurementsEditList patientResponse) {
		super(activity, R.layout.row_measurement_edit, measurements);
		this.activity = activity;
		this.listView = listView;
		this.patientResponse = patientResponse;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.row_measurement_edit, null);
		}
		final Measurement measurement = getItem(position);

		((TextView) convertView.findViewById(R.id.measurement_name)).setText(measurement.getName());
		// XStream leaves fields the patient XML lacks at null, so a missing target shows empty.
		TextView target = (TextView) convertView.findViewById(R.id.measurement_target);
		if (measurement.getmTarget() == null || measurement.getmTarget().length() == 0) {
			target.setText("");
		} else {
			target.setText(measurement.getmTarget() + " " + measurement.getUnit());
		}

		convertView.findViewById(R.id.measurement_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog(measurement);
			}
		});

		// Only a measurement the server marks as not removable keeps its row.
		View delete = convertView.findViewById(R.id.measurement_delete);
		delete.setVisibility("false".equalsIgnoreCase(measurement.getmRemovable()) ? View.INVISIBLE : View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(measurement);
			}
		});
		return convertView;
	}

	/**
	 * Name, unit and target fields, a checked box per context (unchecking one removes it) and a
	 * field for a new custom context.
	 */
	private void showEditDialog(final Measurement measurement) {
		LinearLayout fields = new LinearLayout(activity);
		fields.setOrientation(LinearLayout.VERTICAL);
		final EditText nameText = field(fields, "Name", measurement.getName());
		final EditText unitText = field(fields, "Units", measurement.getUnit());
		final EditText targetText = field(fields, "Target", measurement.getmTarget());
		targetText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		final List<CheckBox> boxes = new ArrayList<CheckBox>();
		final List<MeasurementContext> contexts = measurement.getContexts() == null
				? new ArrayList<MeasurementContext>() : measurement.getContexts();
		for (MeasurementContext context : contexts) {
			CheckBox box = new CheckBox(activity);
			box.setText(context.getName());
			box.setChecked(true);
			fields.addView(box);
			boxes.add(box);
		}
		final EditText contextText = field(fields, "New context", "");

		new AlertDialog.Builder(activity)
				.setTitle(measurement.getName())
				.setView(fields)
				.setPositiveButton(R.string.header_save_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						UpdateMeasurements update = new UpdateMeasurements();
						update.setName(nameText.getText().toString().trim());
						update.setUnit(unitText.getText().toString().trim());
						update.setTarget_value(targetText.getText().toString());
						update.setDelete_contexts(new ArrayList<Integer>());
						update.setDelete_custom_contexts(new ArrayList<Integer>());
						for (int i = 0; i < boxes.size(); i++) {
							if (!boxes.get(i).isChecked()) {
								MeasurementContext context = contexts.get(i);
								(context.getIsCustom() ? update.getDelete_custom_contexts()
										: update.getDelete_contexts()).add(context.getId());
							}
						}
						update.setNew_custom_contexts(new ArrayList<String>());
						if (contextText.getText().toString().trim().length() > 0) {
							update.getNew_custom_contexts().add(contextText.getText().toString().trim());
						}
						update(measurement, update);
					}
				})
				.setNegativeButton(R.string.header_cancel_text, null)
				.show();
	}

	private EditText field(LinearLayout fields, String hint, String value) {
		EditText text = new EditText(activity);
		text.setSingleLine();
		text.setHint(hint);
		text.setText(value);
		fields.addView(text);
		return text;
	}

	private void showDeleteDialog(final Measurement measurement) {
		// Cancel on the positive button and Delete on the negative one, as elsewhere in the app.
		new AlertDialog.Builder(activity)
				.setMessage(measurement.getName() + ": delete this measurement?")
				.setPositiveButton(R.string.dialog_cancel_button, null)
				.setNegativeButton(R.string.dialog_delete_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						delete(measurement);
					}
				})
				.show();
	}

	/**
	 * Sends the UpdateMeasurements with plain Gson, as Helper.toJson writes only @Expose fields.
	 * The row's contexts are refreshed from the synced patient, which has the new ones' ids.
	 */
	private void update(final Measurement measurement, final UpdateMeasurements update) {
		String json = new Gson().toJson(update);
		String id = String.valueOf(measurement.getId());

		ChangeHandler handler = new ChangeHandler(measurement) {
			@Override
			void onChanged() {
				measurement.setName(update.getName());
				measurement.setUnit(update.getUnit());
				measurement.setmTarget(update.getTarget_value());
				notifyDataSetChanged();
			}
		};
		if (measurement.getIsCustom()) {
			MeasurementService.updateMeasurement(activity, id, json, handler, true);
		} else {
			Helper.showProgressDialog(activity);
			PatientMeasurementUpdateRequest.request(activity, json, handler, id);
		}
	}

	private void delete(final Measurement measurement) {
		String id = String.valueOf(measurement.getId());

		ChangeHandler handler = new ChangeHandler(measurement) {
			@Override
			void onChanged() {
				remove(measurement);
				notifyDataSetChanged();
				// The list view is sized to all its rows, so it shrinks by the removed one.
				Helper.setListViewHeightBasedOnChildren(listView);
			}
		};
		if (measurement.getIsCustom()) {
			MeasurementService.deleteMeasurement(activity, id, handler, true);
		} else {
			Helper.showProgressDialog(activity);
			MeasurementDeleteSingleRequest.request(activity, id, handler);
		}
	}

	/**
	 * Takes the reply of any of the update and delete requests. A reply whose status is not
	 * "failure" applies the change to the row and then syncs the patient. MeasurementRequest (the
	 * custom path) shows its own progress and its own offline and empty-reply messages; the other
	 * two requests rely on this class for them.
	 */
	private abstract class ChangeHandler implements MeasurementRequest.ResponseHandler,
			PatientMeasurementUpdateRequest.ResponseHandler, MeasurementDeleteSingleRequest.ResponseHandler {

		private Measurement measurement;

		ChangeHandler(Measurement measurement) {
			this.measurement = measurement;
		}

		abstract void onChanged();

		@Override
		public void onMeasurementResponse(String result, boolean isOnline) {
			handle(result);
		}

		@Override
		public void onPatientMeasurementUpdateResponse(String result, boolean isOnline) {
			Helper.closeProgressDialog();
			handleWithMessages(result, isOnline);
		}

		@Override
		public void onMeasurementDeleteListResponse(String result, boolean isOnline) {
			Helper.closeProgressDialog();
			handleWithMessages(result, isOnline);
		}

		private void handleWithMessages(String result, boolean isOnline) {
			if (!isOnline) {
				Helper.showError(activity, activity.getString(R.string.not_online_message));
			} else if (result == null || result.length() == 0) {
				Helper.showError(activity, activity.getString(R.string.error_http_reqeuest));
			} else {
				handle(result);
			}
		}

		private void handle(String result) {
			if (result == null || result.length() == 0) {
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				if ("failure".equals(json.optString("status"))) {
					Helper.showError(activity, json.optString("error"));
					return;
				}
			} catch (JSONException e) {
				Helper.showError(activity, activity.getString(R.string.error_parse_data));
				return;
			}

			onChanged();
			Helper.showProgressDialog(activity);
			Patient.syncToServer(activity, true, new Patient.SyncPatientResponse() {
				@Override
				public void onPatientResponse(Patient patient, boolean isOnline) {
					Helper.closeProgressDialog();
					if (patient != null) {
						for (Measurement synced : patient.getToday().getMeasurements()) {
							if (synced.getId().equals(measurement.getId())) {
								int position = getPosition(measurement);
								remove(measurement);
								insert(synced, position);
							}
						}
					}
					// The screen takes the synced patient as it does after a source sync.
					patientResponse.onMeasurementSourceSyncResponse(patient, isOnline, measurement);
				}
			});
		}
	}
}
