/*
 * Keeps the user's patient record in the app-private file settings.xml, converted to and from XML
 * by AbriizXStream, and talks to the server through two background tasks. readFromFile parses the
 * file and attaches the Context that saveToFile later needs to write it back. getToday finds or
 * builds today's Day from the BasicInformation templates. GetTheGoals posts to the goals address
 * and parses the JSON reply with Gson. SyncPatient posts the stored record as XML when forced or
 * when any day is dirty, replaces the file with the server's reply, reloads it and re-arms the
 * local alarms. Both tasks report to an optional callback through onPostExecute.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.LocalAlarms;
import com.zennofen.abriiz.R;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Represents the patient information for the user.
 * Class also provides code for storing patient data 
 * to file plus web service calls to fetch the goals
 * and to POST the patient data to the server.
 * 
 *
 */
@XStreamAlias("Patient")
public class Patient
{
	private static final String TAG = "Patient";
	
	/**
	 * The sync task below also overwrites this same file with the server's reply, so the file
	 * always holds whatever was written last.
	 */
	static final String DataFilename = "settings.xml";
	
	/**
	 * Left out of the XML and only set by readFromFile, so saveToFile works only on instances that
	 * were loaded from the file.
	 */
	@XStreamOmitField
	private Context mContext = null;
	
	
	@XStreamAlias("FirstName")
	private String FirstName;
	
	@XStreamAlias("LastName")
	private String LastName;
	
	@XStreamAlias("EmailAddress")
	private String EmailAddress;
	
	@XStreamAlias("PatientId")
	private String PatientId;
	
	@XStreamAlias("AllowMobileChange")
	private Boolean AllowMobileChange;
	
	@XStreamAlias("BasicInformation")
	private BasicInformation BasicInformation;
	
	@XStreamAlias("EverydayInformation")
	private ArrayList<Day> EverydayInformation;

	/**
	 * Starts with empty strings, false and empty collections rather than nulls, so a new patient
	 * serializes with every section present and getToday can loop over the templates without null
	 * checks.
	 */
	public Patient() 
	{
			FirstName = "";
			LastName = "";
			EmailAddress = "";
			PatientId = ""; 	
			AllowMobileChange = false; 												// Create default empty patient
			
			BasicInformation = new BasicInformation();
			EverydayInformation = new ArrayList<Day>();
	}
	
	public Context getContext() {
		return mContext;
	}
	
	/*
	 * Fetches the goals from the server in a background task
	 */
	public static void getGoals(Context context, GetGoalsResponse runner) {
		// The runner is called on the main thread and receives null goals when offline, when no
		// URL is configured or when the request fails.
		new GetTheGoals(context, runner).execute();
	}
	
	public String getPatientId() {
		return PatientId;
	}
	
	public void  setPatientId(String PatientId) {
		this.PatientId = PatientId;
	}
	
	public Boolean getAllowMobileChange() {
		return AllowMobileChange;
	}
	
	public void setAllowMobileChange(Boolean AllowMobileChange) {		
		this.AllowMobileChange = AllowMobileChange;
		}
	
	public String getFirstName() {
		return FirstName;
	}
	
	public void setFirstName(String FirstName) {
			this.FirstName = FirstName;
	}
	
	public String getLastName() {
		return LastName;
	}
	
	public void setLastName(String LastName) {
			this.LastName = LastName;
	}
	
	public String getEmailAddress() {
		return EmailAddress;
	}
	
	public void setEmailAddress(String EmailAddress) {
		this.EmailAddress = EmailAddress;
	}

	public BasicInformation getBasicInformation() {
		return BasicInformation;
	}
	
	public void setBasicInformation(BasicInformation information) {
		this.BasicInformation = information;
	}
	public List<Day> getDays() {
		return EverydayInformation;
	}
	
	/**
	 * Matches on day of year plus year, so a stored day from the same date a year earlier is not
	 * taken for today. If no day matches, it builds one from the BasicInformation templates and
	 * appends it to the list, so a second call on the same date returns that same object.
	 */
	public Day getToday() {
		Calendar today = Calendar.getInstance();
		int toDayOfYear = today.get(Calendar.DAY_OF_YEAR);
		int toYear = today.get(Calendar.YEAR);
		Calendar targetDate = Calendar.getInstance();
		for(Day day : getDays())
		{
			// Each stored Day needs a date here; the Calendar is reused and only re-pointed for
			// each day.
			targetDate.setTime(day.getDate());
			if(toDayOfYear == targetDate.get(Calendar.DAY_OF_YEAR) && toYear ==  targetDate.get(Calendar.YEAR))
				return day;
		}
		Day aDay = new Day();
		List<Condition> conditions = getBasicInformation().getConditions();
		for(int i=0;i<conditions.size();i++)
		{
			Condition condition = new Condition(conditions.get(i));
			// Today's conditions and triggers start unselected, whatever the template says.
			condition.setSelected(false);
			aDay.getConditions().add(condition);
		}
		List<Trigger> triggers = getBasicInformation().getTriggers();
		for(int i=0;i<triggers.size();i++)
		{
			Trigger trigger = new Trigger(triggers.get(i));
			trigger.setSelected(false);
			aDay.getTriggers().add(trigger);
		}
		PrescriptionMap prescriptions = getBasicInformation().getPrescriptions();
		Prescription prescription;
		for(Integer id : prescriptions.keySet())
		{
			prescription = new Prescription(prescriptions.get(id));
			for (Integer doseId : prescription.getDoses().keySet()) {
				Dose dose = prescription.getDoses().get(doseId);
				// The new day's doses carry no alarm or time window.
				dose.setAlarm(null);
				dose.setTimeWindow(null);
				// A "Dose::Scheduled" dose (compared case-insensitively) keeps a taken flag that
				// defaults to false and has its count cleared. Any other dose type keeps a taken
				// count that defaults to 0 and has its flag cleared.
				if(dose.getDoseType().equalsIgnoreCase("Dose::Scheduled")){
					dose.setTakenCount(null);
					dose.setTaken((dose.isTaken() != null) ? dose.isTaken() : false);
				}else{
					dose.setTaken(null);
					dose.setTakenCount((dose.getTakenCount() != null) ? dose.getTakenCount() : 0);
				}
			}
			aDay.getPrescriptions().put(prescription);
		}
		// The new day is added only in memory; a saveToFile call is needed to keep it.
		getDays().add(aDay);
		return aDay;
	}
    
	/**
	 * Writes the patient data to the settings file
	 */
	public void saveToFile() {

		// Serializes the whole record except mContext, which is marked to be omitted.
		String xml = AbriizXStream.toXML(this);

		try
		{
			// MODE_PRIVATE replaces any earlier contents. An IOException is only logged, so
			// callers are not told that the save failed.
			FileOutputStream fos = mContext.openFileOutput(DataFilename, Context.MODE_PRIVATE);
			try {
				fos.write(xml.getBytes());
			} finally {
				fos.close();
			}
			Log.i(TAG, "Data saved to file");
		}
		catch (java.io.IOException ioex)
		{
			Log.e(TAG, "Error saving data", ioex);
		}
	}
	
	public static boolean fileExists(Context context) {
		File file = context.getFileStreamPath(DataFilename); 		
	     
		if(!file.exists()) {
			return false;
		} else {
			return true;
		}			
	}

	/**
	 * Returns null when the file is missing, cannot be read or cannot be parsed.
	 */
	public static Patient readFromFile(Context context) {
		Patient patient = null;
		
		if (fileExists(context)) {
			try	{
				FileInputStream fis = context.openFileInput(DataFilename);
				try {
					patient = (Patient) AbriizXStream.fromXML(fis);
				} finally {
					fis.close();
				}
				// The context is attached after parsing because it is never stored in the XML. A
				// file that parses to another type fails the cast, which is caught by the general
				// handler below.
				patient.mContext = context;
			} catch (XStreamException xe) {
				// Unparseable XML is deleted, so later calls find no file and return null instead
				// of failing again. Other errors leave the file in place.
				Log.e(TAG, "Cannot deserialize", xe);
				File dataFile = context.getFileStreamPath(DataFilename);
				dataFile.delete();
			} catch (Exception e) {
				Log.e(TAG, "Error reading data", e);
			} 
		}
				
		return patient;
	}
	
	public static void deleteFile(Context context) {
		File dataFile = context.getFileStreamPath(DataFilename);
		if (dataFile.exists()) {
			dataFile.delete();	
		}
	}
	
	public static void syncToServer(Context context, boolean force) {
		// Without a runner, the result of the sync is discarded; force sends the data even if no
		// day is dirty.
		new SyncPatient(context, null, force).execute();
	}
	
	public static void syncToServer(Context context, boolean force, SyncPatientResponse runner) {
		new SyncPatient(context, runner, force).execute();
	}
	
	public static interface GetGoalsResponse {
		void onGoalsResponse(Goals goals, boolean isOnline);
	}
	
	public static interface SyncPatientResponse {
		void onPatientResponse(Patient patient, boolean isOnline);
	}
	
	private static class GetTheGoals extends AsyncTask<Void, Void, Goals> {
		
		private GetGoalsResponse mRunner;	
		private boolean mIsOnline;
		private Context mContext;
		
		public GetTheGoals(Context context, GetGoalsResponse runner) {
			mContext = context;
			mRunner = runner;
			mIsOnline = false;
		}

		@Override
		protected Goals doInBackground(Void... params) {			
			Goals goals = null;
			// Connectivity is checked on the background thread, and the flag is passed to the
			// runner together with the result.
			mIsOnline = AbriizUrl.isOnline(mContext);
			int timeout = mContext.getResources().getInteger(R.integer.http_client_timeout);
			
 			if (!mIsOnline) {
 				Log.i(TAG, "Skipped getting goals, not online");
 			} else {	
			 	AndroidHttpClient httpClient = AndroidHttpClient.newInstance(null);
				try	{
					String url = AbriizUrl.getGoalsUrl(mContext);
					if (url == null) {
						Log.e(TAG, "Skipping getting goals, url not valid: " + url);
					} else {
						HttpParams p = httpClient.getParams();
						HttpConnectionParams.setConnectionTimeout(p, timeout);
						HttpConnectionParams.setSoTimeout(p, timeout);
						
						HttpPost httpPost = new HttpPost(url);
						httpPost.setHeader("Authorization", CurrentEnv.getAuthToken(mContext));
						httpPost.setHeader("Content-Type", "application/json");
						// The POST has no body. The JSON reply is turned into Goals by Gson, and
						// any failure leaves goals null.
						String data = httpClient.execute(httpPost, new BasicResponseHandler());
						Gson gson = new Gson();
						// Parse the JSON response into goals
						goals = gson.fromJson(data, Goals.class);
						Log.e("Patient=========", data + "");
					}
				} catch (Exception e) {
				    Log.e(TAG, "Get Goals Error", e);
				} finally {
					httpClient.close();
				}
 			}
			return goals;
		}
		
		@Override
		protected void onPostExecute(Goals goals) {
			if (mRunner != null) {
				mRunner.onGoalsResponse(goals, mIsOnline);
			}
		}
	}
	
	/**
	 * This represents a Patient service task in an 
	 * AsyncTask implementation.
	 * 
	 *
	 */
	private static class SyncPatient extends AsyncTask<Void, Void, Patient> {
						
		private SyncPatientResponse mRunner;
		private boolean mForce;
		private boolean mIsOnline;
		private Context mContext;

		/**
		 * 
		 * @param context
		 * @param runner
		 * @param force whether to send to the server even if nothing is dirty
		 * 
		 */
		public SyncPatient(Context context, SyncPatientResponse runner, boolean force) {
			if (context == null){
				throw new IllegalArgumentException("context cannot be null");	
			} 
			
			mContext = context;
			mForce = force;
			mRunner = runner;
			mIsOnline = false;
		}
		
		
		/**
		 * Sends the patient data to the server
		 */
		@Override
		protected Patient doInBackground(Void... params) 	{
			// The data is read from the file, not from any in-memory instance, so changes that
			// were never saved are not sent.
			Patient patient = Patient.readFromFile(mContext);
			
			// Given the patient data we'll have to check if the prescription data is dirty 
			// If the patient data was not even there meaning it likely hasn't been initialized yet
			boolean isDirty = mForce;
			// A null patient counts as dirty only when force is set; otherwise the loop stops at
			// the first dirty day it finds.
			if (!isDirty && (patient != null)) {
				for (Day day : patient.getDays()) {
					if (day.isDirty()) {
						isDirty = true;
						break;
					}
				}
			}
						
			// Check connectivity to server now
			mIsOnline = AbriizUrl.isOnline(mContext);
			
			// Get timeouts
			int timeout = mContext.getResources().getInteger(R.integer.http_client_timeout);

			// Sync!
			if (!mIsOnline) {
				Log.i(TAG, "Skipping sync, not online");
			} else if (!isDirty) {
				Log.i(TAG, "Skipping sync, not dirty");
			} else {
				String xml = "";
				// With force set and no stored file, an empty body is posted.
				if (patient == null) {
					// This doesn't seem legit, but we still accept it
					xml = "";
				} else {
					// Serialize the patient to XML
					xml = AbriizXStream.toXML(patient);
				}
    
				AndroidHttpClient httpClient = AndroidHttpClient.newInstance(null);
				try {
					String url = AbriizUrl.getPatientInfoUrl(mContext);
					// With no URL, nothing is sent and the local copy is returned unchanged.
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
						Log.e("doInBackground===========", "xml");
						// Save off the latest response to settings.xml
						FileOutputStream fos = mContext.openFileOutput(DataFilename, Context.MODE_PRIVATE);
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
							// Alarms are re-armed from the reloaded data, so they follow the
							// schedule the server returned.
							LocalAlarms.setAlarm(patient);
							LocalAlarms.setQuestionaireAlarm(patient);
						}
					}
									
				} catch (Exception e) {
				    Log.e(TAG, "Sync Error", e);
				    // After any failure the result is null even though a local copy was read.
				    // Skipping because of no connection or no dirty data still returns the local
				    // copy.
				    patient = null;	// Make sure to return null on error
				} finally {
					httpClient.close();
				}
				
				// This is logged after failures as well.
				Log.i(TAG, "Synced with server");

			}
			// We return the patient data, most up to date or not.
			return patient;
		}
			
		@Override
		protected void onPostExecute(Patient patient) {
			// Notify the runner, if any
			if (mRunner != null) {
				// Runs on the main thread. The runner can tell an offline skip from other outcomes
				// through mIsOnline.
				mRunner.onPatientResponse(patient, mIsOnline);
			}
		}
	}
}
