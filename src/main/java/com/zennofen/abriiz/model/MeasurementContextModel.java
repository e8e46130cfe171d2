/*
 * Holds a custom measurement context name with its two measurement ids.
 */
package com.zennofen.abriiz.model;

public class MeasurementContextModel {

	public int patient_custom_measurement_id;
	public int patient_measurement_id;
	public String name;

}
