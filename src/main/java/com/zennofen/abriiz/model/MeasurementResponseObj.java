/*
 * Response holding status or error fields, one measurement and its contexts.
 */
package com.zennofen.abriiz.model;

import java.util.ArrayList;

public class MeasurementResponseObj {
	public String status;
	public String error_code;
	public String error;
	public MeasurementModel measurement;
	public ArrayList<MeasurementContextModel> contexts;
}
