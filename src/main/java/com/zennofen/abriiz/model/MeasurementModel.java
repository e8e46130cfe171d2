/*
 * Measurement with owner ids, name, unit, target and custom context names. Only fields marked
 * @Expose are written or read by a Gson instance built with excludeFieldsWithoutExposeAnnotation.
 */
package com.zennofen.abriiz.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class MeasurementModel implements Serializable {


	/**
	 * Fixed so the serialized form stays compatible when the class changes.
	 */
	private static final long serialVersionUID = -3127278985299242763L;
	
	public int id;
	public int patient_id;
	@Expose public String name;
	@Expose public String unit;
	@Expose public String target_value;
	@Expose public ArrayList<String> custom_contexts;
	
}
