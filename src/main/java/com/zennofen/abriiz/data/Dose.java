/*
 * Holds one prescription dose as XStream maps it to XML: its id, time window, alarm, taken flag,
 * type and taken count, plus a destroy counter with no XML alias. DoseMap files each dose under
 * its id, and DoseSchedule reads the alarm's times.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Helper class for dealing with a prescription's doses
 */
@XStreamAlias("Dose")
public class Dose {

	@XStreamAlias("DoseId")
	private Integer mDoseId;

	@XStreamAlias("TimeWindow")
	private String mTimeWindow;

	@XStreamAlias("Alarm")
	private Alarm mAlarm;

	@XStreamAlias("Taken")
	private Boolean mTaken;

	@XStreamAlias("DoseType")
	private String mType;

	@XStreamAlias("TakenCount")
	private Integer mTakenCount;
	
	private Integer destroy=0;
	
	public Dose() {
		mDoseId = null;
		mTimeWindow = null;
		mAlarm = null;
		mTaken = null;
		mType = null;
		mTakenCount = null;
		destroy=0;
	}
	
	/**
	 * References are copied, so the copy shares the same Alarm object; destroy is not copied and
	 * keeps its initial 0.
	 */
	public Dose(Dose d) {
		this.mDoseId = d.mDoseId;
		this.mTimeWindow = d.mTimeWindow;
		this.mAlarm = d.mAlarm;
		this.mTaken = d.mTaken;
		this.mType = d.mType;
		this.mTakenCount = d.mTakenCount;
	}

	public Integer getDestroy() {
		return destroy;
	}
	
	public void setDestroy(Integer destroy) {
		this.destroy = destroy;
	}
	
	public Integer getDoseId() {
		return mDoseId;
	}

	/**
	 * DoseMap keys a dose by this id when it is put, so changing it later does not move an entry
	 * already stored.
	 */
	public void setDoseId(Integer value) {
		mDoseId = value;
	}

	public String getTimeWindow() {
		return mTimeWindow;
	}

	public void setTimeWindow(String value) {
		mTimeWindow = value;
	}

	/**
	 * Returns null until set, so unboxing the result directly can throw.
	 */
	public Boolean isTaken() {
		return mTaken;
	}

	public void setTaken(Boolean value) {
		mTaken = value;
	}
	
	public Alarm getAlarm() {
		return mAlarm;
	}
	
	public void setAlarm(Alarm value) {
		mAlarm = value;
	}

	public String getDoseType() {
		return mType;
	}

	public void setDoseType(String value) {
		mType = value;
	}

	public Integer getTakenCount() {
		return mTakenCount;
	}

	public void setTakenCount(Integer value) {
		mTakenCount = value;
	}
	
}
