package com.zennofen.abriiz.data;

import java.io.Serializable;

/**
 * One source (device or service) a catalogue measurement can be read from. Id "0" is the
 * self-entered choice that MeasurementsAddSingle adds.
 */
public class AvailableMeasurementsSource implements Serializable {

	private static final long serialVersionUID = -2958541096452372906L;

	/**
	 * String fields default to "", not null.
	 */
	private String id = "";
	private String name = "";

	public String getId() {
		return id;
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
}
