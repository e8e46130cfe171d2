/*
 * Holds one measurement context (id, name, custom flag and recording) as an XStream-mapped
 * Serializable bean, stored in Measurement's context list; Measurement.allContextsRecorded reads
 * its recording to decide whether the measurement is complete.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

@XStreamAlias("PatientMeasurementContext")
public class MeasurementContext implements Serializable {

	private static final long serialVersionUID = 2L;

	@XStreamAlias("id")
	private Integer mId;

	@XStreamAlias("name")
	private String mName;

	@XStreamAlias("iscustom")
	private boolean mIsCustom;

	@XStreamAlias("recording")
	private String mRecording;

	// Constructors

	public MeasurementContext() {

		// A fresh context has an empty recording, which allContextsRecorded treats as not
		// recorded.
		mId = null;
		mName = "";
		mIsCustom = false;
		mRecording = "";
	}

	/**
	 * Field-by-field copy; the fields are immutable values, so the copy shares no mutable state
	 * with the source.
	 */
	public MeasurementContext(MeasurementContext context) {

		mId = context.mId;
		mName = context.mName;
		mIsCustom = context.mIsCustom;
		mRecording = context.mRecording;
	}

	// Getters and Setters

	public Integer getId() {
		return mId;
	}

	public void setId(Integer Id) {
		mId = Id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public boolean getIsCustom() {
		return mIsCustom;
	}

	public void setIsCustom(boolean isCustom) {
		mIsCustom = isCustom;
	}

	public String getRecording() {
		return mRecording;
	}

	public void setRecording(String recording) {
		mRecording = recording;
	}

}
