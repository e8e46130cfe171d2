/*
 * Serializable description of one kind of measurement: id, name, unit, format style, and the
 * sources and contexts it offers. The strings start as "" and the lists as empty ArrayLists, so a
 * new instance has no nulls. Setters store the list passed in directly.
 */
package com.zennofen.abriiz.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AvailableMeasurements implements Serializable{

	private static final long serialVersionUID = 1542424383972448455L;

	private String id = "";
	
	/**
	 * The named values for format_style. Comparing them against format_style is case-sensitive,
	 * with spaces included, as in "Whole Number".
	 */
	public static final String FORMAT_STYLE_WHOLE_NUMBER = "Whole Number";
	public static final String FORMAT_STYLE_DECIMAL = "Decimal";
	public static final String FORMAT_STYLE_FRACTION = "Fraction";
	
	
    private String name = "";
    private String unit = "";
    private String format_style = "";
    
    /**
     * Each getter returns this same list, so changes a caller makes to it change this object.
     */
    private List<AvailableMeasurementsSource> sources = new ArrayList<AvailableMeasurementsSource>();
    private List<AvailableMeasurementsContext> contexts = new ArrayList<AvailableMeasurementsContext>();
    

	public List<AvailableMeasurementsContext> getContexts() {
		return contexts;
	}


	public void setContexts(List<AvailableMeasurementsContext> contexts) {
		this.contexts = contexts;
	}


	public List<AvailableMeasurementsSource> getSources() {
		return sources;
	}


	public void setSources(List<AvailableMeasurementsSource> sources) {
		this.sources = sources;
	}


	public String getId() {
		return id;
	}


	public String getFormat_style() {
		return format_style;
	}


	public void setFormat_style(String format_style) {
		this.format_style = format_style;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getUnit() {
		return unit;
	}


	public void setUnit(String unit) {
		this.unit = unit;
	}
}
