/*
 * Application subclass whose static fields act as process-wide state that screens share for doses,
 * patients and a chosen prescription item.
 */
package com.zennofen.abriiz.data;

import android.app.Application;

import com.zennofen.abriiz.PrescriptionNameAdapter;

import java.util.List;

public class ApplicationData extends Application {

	public static DoseMap doseMap;
	public static List<Dose> doses;
	public static Patient orginPatient;
	public static Patient newPatient;
	public static PrescriptionNameAdapter.Item itemPrescription;
	
	/**
	 * Resets only the selected prescription item and empties the dose list in place. The list
	 * object, doseMap and both patients are left as they are.
	 */
	public static void clearData() {
		itemPrescription = null;
		if (doses != null) {
			doses.clear();
		}
	}

}
