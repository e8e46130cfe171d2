package com.zennofen.abriiz.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.LocalAlarms;
import com.zennofen.abriiz.R;

import java.io.FileOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Posts the patient data to the measurement source sync address
 * and stores the server's response. No modal progress is shown.
 *
 */
@SuppressLint("NewApi")
public class MeasurementSourceSyncService extends AsyncTask<Void, Void, Patient> {
	
	public static interface MeasurementSourceSyncResponse {
		/**
		 * Called with the patient data once the sync has finished.
		 * @param patient
		 * @param isOnline
		 * @param measurement
		 */
		void onMeasurementSourceSyncResponse(Patient patient, boolean isOnline, Measurement measurement);
	}
		
	private static final String TAG = "MeasurementSourceSyncService";	
	private boolean mIsOnline;
	private Context mContext;
	private MeasurementSourceSyncResponse mRunner;
    private Measurement mMeasurement;
	
	public MeasurementSourceSyncService(Context context, MeasurementSourceSyncResponse runner, Measurement measurement) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");	
		}

		mContext = context;
		mRunner = runner;
		mIsOnline = false;
		mMeasurement = measurement;

	}
	
	/**
	 * Sends the patient data to the server
	 */
	@Override
	protected Patient doInBackground(Void... params) 	{
		Patient patient = Patient.readFromFile(mContext);
						
		// Check connectivity to server now
		mIsOnline = AbriizUrl.isOnline(mContext);
		
		// Get timeouts
		int timeout = mContext.getResources().getInteger(R.integer.http_client_timeout);

		// Sync!
		if (!mIsOnline) {
			Log.i(TAG, "Skipping sync, not online");
		} else {
			String xml = "";
			if (patient == null) {
				// This doesn't seem legit, but we still accept it
				xml = "";
			} else {
				// Serialize the patient to XML
				xml = AbriizXStream.toXML(patient);
			}

			AndroidHttpClient httpClient = AndroidHttpClient.newInstance(null);
			try {
				String url = AbriizUrl.getMeasurementSourceSyncUrl(mContext);
				if (url == null) {
					Log.e(TAG, "Skipping sync, url not valid: " + url);
				} else {
					Log.d(TAG, "Patient Url: " + url);
					
					// Do the post
					HttpParams p = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(p, timeout);
					HttpConnectionParams.setSoTimeout(p, timeout);
					
					HttpPost httpPost = new HttpPost(url);
					httpPost.setHeader("Authorization", CurrentEnv.getAuthToken(mContext));					
					httpPost.setHeader("Content-Type", "application/xml");
					httpPost.setEntity(new StringEntity(xml, "UTF-8"));

					// The server answers with an XML result
					String response = httpClient.execute(httpPost, new BasicResponseHandler());
					
					// Save off the latest response to settings.xml
					FileOutputStream fos = mContext.openFileOutput("settings.xml", Context.MODE_PRIVATE);
					try {
						fos.write(response.getBytes());
					} finally {
						fos.close();
					}
					
					// We want to return the most up-to-date 
					// last sync datetime
					patient = Patient.readFromFile(mContext);
					
					
					// We will then set the alarms again
					if (patient != null) {
						LocalAlarms.setAlarm(patient);
						LocalAlarms.setQuestionaireAlarm(patient);
					}
				}
								
			} catch (Exception e) {
			    Log.e(TAG, "Sync Error", e);	
			} finally {
				httpClient.close();
			}
			
			Log.i(TAG, "Synced with server");

		}
		
		// We return the patient data, most up to date or not.
		return patient;
	}
		
	@Override
	protected void onPostExecute(Patient patient) {
		// Notify the runner, if any
		if (mRunner != null) {
			mRunner.onMeasurementSourceSyncResponse(patient, mIsOnline, mMeasurement);
		}
	}
}
