/*
 * Holds one patient measurement as an XStream-mapped Serializable bean: scalar fields, an optional
 * source, and a list of MeasurementContext entries that each carry their own recording. addContext
 * grows the context list by replacing it with a new copy, and allContextsRecorded checks that
 * every context has a non-empty recording.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("PatientMeasurement")
public class Measurement implements Serializable {

	// API Objects

	private static final long serialVersionUID = 1L;

	@XStreamAlias("id")
	private Integer mId;

	@XStreamAlias("name")
	private String mName;

	@XStreamAlias("unit")
	private String mUnit;

	@XStreamAlias("format")
	private String mFormat;

	@XStreamAlias("source")
	private MeasurementSource mSource;

	@XStreamAlias("iscustom")
	private boolean mIsCustom;

	@XStreamAlias("recording")
	private String mRecording;

	@XStreamAlias("PatientMeasurementContexts")
	private ArrayList<MeasurementContext> mContexts;

	@XStreamAlias("target")
	private String mTarget;

	@XStreamAlias("removable")
	private String mRemovable;
	
	@XStreamAlias("sourceavailable")
	private boolean mSourceavailable;

	// Constructors

	public Measurement() {

		mId = null;
		mName = "";
		mUnit = "";
		mFormat = "";
		mIsCustom = false;
		mRecording = "";
		mContexts = null;
		mTarget = "";
		mRemovable = "";
	}

	/**
	 * Shallow copy of id, name, unit, format, custom flag, recording and the context list
	 * reference. The default constructor is not chained, so mSource, mTarget and mRemovable stay
	 * null and mSourceavailable stays false.
	 */
	public Measurement(Measurement measurement) {

		mId = measurement.mId;
		mName = measurement.mName;
		mUnit = measurement.mUnit;
		mFormat = measurement.mFormat;
		mIsCustom = measurement.mIsCustom;
		mRecording = measurement.mRecording;
		// Both objects share one list, but addContext swaps in a fresh list instead of mutating
		// it, so adding to one leaves the other unchanged.
		mContexts = measurement.mContexts;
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

	public String getUnit() {
		return mUnit;
	}

	public void setUnit(String unit) {
		mUnit = unit;
	}

	public String getFormat() {
		return mFormat;
	}

	public void setFormat(String format) {
		mFormat = format;
	}

	/**
	 * Requires mSource to be set; neither constructor initialises it.
	 */
	public String getSourceName() {
		return mSource.getName();
	}

	public String getLastSync() {
		return mSource.getLastSync();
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

	public List<MeasurementContext> getContexts() {
		return mContexts;
	}

	public MeasurementSource getmSource() {
		return mSource;
	}

	public void setmSource(MeasurementSource mSource) {
		this.mSource = mSource;
	}

	public String getmRemovable() {
		return mRemovable;
	}

	public void setmRemovable(String mRemovable) {
		this.mRemovable = mRemovable;
	}

	public String getmTarget() {
		return mTarget;
	}

	public void setmTarget(String mTarget) {
		this.mTarget = mTarget;
	}

	/**
	 * Copy-on-write append: builds a new list from the old one (or starts empty when it is null),
	 * adds the context, then replaces the field, so lists already returned by getContexts are not
	 * modified.
	 */
	public void addContext(MeasurementContext context) {
		ArrayList<MeasurementContext> contextArray = new ArrayList<MeasurementContext>();
		if (this.mContexts != null) {
			for (MeasurementContext c : this.mContexts) {
				contextArray.add(c);
			}
		}
		contextArray.add(context);
		this.mContexts = contextArray;
	}

	/**
	 * Requires getContexts() to be non-null. With three contexts whose recordings are "5", "" and
	 * null, only one is counted, 1 is not 3, and the result is false; an empty list gives 0 == 0
	 * and returns true.
	 */
	public Boolean allContextsRecorded() {
		ArrayList<String> contextArray = new ArrayList<String> ();
		for (MeasurementContext c : this.getContexts()) {
			if(c.getRecording() != null && !"".equals(c.getRecording())) {
				contextArray.add(c.getRecording());
			}
		}
		return (contextArray.size() == this.getContexts().size()) ? true : false;
	}

	public boolean ismSourceavailable() {
		return mSourceavailable;
	}

	public void setmSourceavailable(boolean mSourceavailable) {
		this.mSourceavailable = mSourceavailable;
	}
	
}
