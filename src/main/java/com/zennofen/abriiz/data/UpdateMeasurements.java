package com.zennofen.abriiz.data;

import java.io.Serializable;
import java.util.List;

/**
 * Plain holder for one measurement update. Every field starts as null, and the setters keep the
 * given list references without copying them.
 */
public class UpdateMeasurements implements Serializable {
	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * class changes; change it only when old forms must be rejected.
	 */
	private static final long serialVersionUID = 1437554555871555639L;

	/**
	 * Source id, name, unit and target value of a measurement.
	 */
	private String measurement_source_id, name, unit, target_value;

	/**
	 * Names of custom contexts to add, while the delete lists below hold integer ids.
	 */
	private List<String> new_custom_contexts;


	/**
	 * Lists of context ids to delete from a measurement.
	 */
	private List<Integer> delete_custom_contexts, delete_contexts;

	/**
	 * @return delete_custom_contexts
	 */
	public List<Integer> getDelete_custom_contexts() {
	return delete_custom_contexts;
	}

	/**
	 * Set the delete_custom_contexts
	 *
	 */
	public void setDelete_custom_contexts(List<Integer> delete_custom_context) {
	this.delete_custom_contexts = delete_custom_context;
	}

	/**
	 * @return target value of measurements
	 */
	public String getTarget_value() {
	return target_value;
	}

	/**
	 * Set the default target value for the measurement
	 *
	 */
	public void setTarget_value(String target_value) {
	this.target_value = target_value;
	}

	/**
	 * @return new_custom_contexts
	 */
	public List<String> getNew_custom_contexts() {
	return new_custom_contexts;
	}

	/**
	 * Set the new custom contexts
	 *
	 */
	public void setNew_custom_contexts(List<String> new_custom_contexts) {
	this.new_custom_contexts = new_custom_contexts;
	}

	/**
	 * @return delete_contexts
	 */
	public List<Integer> getDelete_contexts() {
	return delete_contexts;
	}

	/**
	 * Set the delete_contexts
	 *
	 */
	public void setDelete_contexts(List<Integer> delete_contexts) {
	this.delete_contexts = delete_contexts;
	}


	/**
	 * @return measurement name
	 */
	public String getName() {
	return name;
	}

	/**
	 * Set the measurement name
	 *
	 */
	public void setName(String name) {
	this.name = name;
	}


	/**
	 * @return measurement unit
	 */
	public String getUnit() {
	return unit;
	}

	/**
	 * Set the measurement unit
	 *
	 */
	public void setUnit(String unit) {
	this.unit = unit;
	}


	/**
	 * @return measurement_source_id
	 */
	public String getMeasurement_source_id() {
	return measurement_source_id;
	}

	/**
	 * Set the measurement_source_id
	 *
	 */
	public void setMeasurement_source_id(String measurement_source_id) {
	this.measurement_source_id = measurement_source_id;
	}
}
