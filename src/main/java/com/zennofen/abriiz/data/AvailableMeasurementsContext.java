package com.zennofen.abriiz.data;

import java.io.Serializable;

/**
 * One context of a catalogue measurement, e.g. "Morning". A negative id marks a context the user
 * added that the server does not know yet.
 */
public class AvailableMeasurementsContext implements Serializable {

	private static final long serialVersionUID = 4263089179151042373L;

	private int id;
	private String name = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
