package com.zennofen.abriiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennofen.abriiz.data.Measurement;
import com.zennofen.abriiz.data.MeasurementDeleteSingleRequest;
import com.zennofen.abriiz.data.MeasurementRequest;
import com.zennofen.abriiz.data.MeasurementSourceSyncService;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.PatientMeasurementUpdateRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of MeasurementsEditList, where a tracked measurement's target is edited or the measurement
 * is deleted. Custom measurements go through MeasurementService, the others through
 * PatientMeasurementUpdateRequest and MeasurementDeleteSingleRequest. After a change the patient
 * is synced and handed to the screen, so its saved copy shows the change.
 */
public class MeasurementEditListAdapter extends ArrayAdapter<Measurement> {

	private MeasurementsEditList activity;
	private ListView listView;
	private MeasurementSourceSyncService.MeasurementSourceSyncResponse patientResponse;

	/**
	 * A null list (no "measurements" extra) shows no rows.
	 */
	public MeasurementEditListAdapter(MeasurementsEditList activity, ArrayList<Measurement> measurements,
			ListView listView, MeasurementsEditList patientResponse) {
		super(activity, R.layout.row_measurement_edit,
				measurements == null ? new ArrayList<Measurement>() : measurements);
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

	private void showEditDialog(final Measurement measurement) {
		final EditText targetText = new EditText(activity);
		targetText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		targetText.setSingleLine();
		targetText.setText(measurement.getmTarget());

		new AlertDialog.Builder(activity)
				.setTitle(measurement.getName())
				.setView(targetText)
				.setPositiveButton(R.string.header_save_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String newTarget = targetText.getText().toString();
						if (!newTarget.equals(measurement.getmTarget())) {
							updateTarget(measurement, newTarget);
						}
					}
				})
				.setNegativeButton(R.string.header_cancel_text, null)
				.show();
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
	 * Sends the measurement with its new target, in the UpdateMeasurements shape; name and unit
	 * stay as they are. Helper.toJson is not used: it writes only @Expose fields.
	 */
	private void updateTarget(final Measurement measurement, final String newTarget) {
		JSONObject update = new JSONObject();
		try {
			update.put("name", measurement.getName());
			update.put("unit", measurement.getUnit());
			update.put("target_value", newTarget);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = update.toString();
		String id = String.valueOf(measurement.getId());

		ChangeHandler handler = new ChangeHandler(measurement) {
			@Override
			void onChanged() {
				measurement.setmTarget(newTarget);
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
					// The screen takes the synced patient as it does after a source sync.
					patientResponse.onMeasurementSourceSyncResponse(patient, isOnline, measurement);
				}
			});
		}
	}
}
