/*
 * Serializable holder for one measurement entry: a measurement id, a source id, a target value and
 * two lists of context strings. Its snake_case field names sit under the marker for JSON use. Both
 * lists start empty and target_value starts as "", while the two ids stay null until set. The
 * setters keep the list passed in instead of copying it.
 */
package com.zennofen.abriiz.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddMeasurement implements Serializable {

	//============= json use===========================
	private List<String> custom_contexts = new ArrayList<String>();
	private String measurement_id;
	private List<String> contexts = new ArrayList<String>();
	private String target_value = "";
	private String measurement_source_id;
	
	public AddMeasurement(){
		
	}

	public List<String> getCustom_contexts() {
		return custom_contexts;
	}

	public void setCustom_contexts(List<String> custom_contexts) {
		this.custom_contexts = custom_contexts;
	}

	public String getMeasurement_id() {
		return measurement_id;
	}

	public void setMeasurement_id(String measurement_id) {
		this.measurement_id = measurement_id;
	}

	/**
	 * Reads and writes the target_value field, even though these accessors use camelCase.
	 */
	public String getTargetValue() {
		return target_value;
	}

	public void setTargetValue(String targetValue) {
		this.target_value = targetValue;
	}

	public List<String> getContexts() {
		return contexts;
	}

	public void setContexts(List<String> contexts) {
		this.contexts = contexts;
	}

	public String getMeasurement_source_id() {
		return measurement_source_id;
	}

	public void setMeasurement_source_id(String measurement_source_id) {
		this.measurement_source_id = measurement_source_id;
	}

	/**
	 * Fixed so that serialized instances stay compatible while the fields keep matching.
	 */
	private static final long serialVersionUID = -8712269959947150672L;

	
}
