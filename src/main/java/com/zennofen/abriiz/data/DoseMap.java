/*
 * A HashMap of doses keyed by their own dose id, written and read as a list of Dose nodes through
 * DoseMapConverter.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.HashMap;

/**
 * Helper class for dealing with a patient's usual doses
 */
@XStreamAlias("Doses")
@XStreamConverter(DoseMapConverter.class)
public class DoseMap extends HashMap<Integer, Dose> {
	private static final long serialVersionUID = 1L;

	public DoseMap() {
		super();
	}

	/**
	 * The given key is ignored, so put(5, a dose with id 2) stores it at key 2.
	 */
	@Override
	public Dose put(Integer key, Dose value) {
		return put(value);
	}

	public Dose put(Dose value) {
		return super.put(value.getDoseId(), value);
	}
}
