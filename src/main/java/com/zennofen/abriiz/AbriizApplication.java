/*
 * Keeps the application context and the patient's game choice text in static fields, filled from
 * the patient file when the process starts. setPatientGameChoiceText re-reads the file to refresh
 * the cached text.
 */
package com.zennofen.abriiz;

import android.app.Application;
import android.content.Context;

import com.zennofen.abriiz.data.Patient;

public class AbriizApplication extends Application
    {
	private static Context context;
	private static String directoryName;
	private static Patient mPatient;
    @Override
    public void onCreate() {
        super.onCreate();

        AbriizApplication.context = getApplicationContext();
        mPatient = Patient.readFromFile(AbriizApplication.getAppContext());
        // With no patient file, directoryName stays null.
        if (mPatient != null) directoryName = mPatient.getBasicInformation().getGame().getGameChoiceText();
    }

    public static Context getAppContext() {
        return AbriizApplication.context;
    }

    public static String getPatientGameChoiceText() { return directoryName; }

    /**
     * Re-reads the patient file instead of using the cached object, so it picks up changes saved
     * since startup.
     */
    public static void setPatientGameChoiceText() {
        mPatient = Patient.readFromFile(AbriizApplication.getAppContext());
        directoryName = mPatient.getBasicInformation().getGame().getGameChoiceText();
    }
}
