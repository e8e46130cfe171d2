package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.basic.BooleanConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents a day of data, which tells the day's measurements, triggers,
 * conditions, PRNs, etc.
 */
@XStreamAlias("Day")
public class Day {

	/**
	 * Written with a day-only pattern, so the element carries no time of day.
	 */
	@XStreamAlias("Date")
	@XStreamConverter(value = SimpleDateConverter.class, strings = { "yyyy-MM-dd" })
	private Date mDate = new Date();

	/**
	 * Stored as "YES"/"NO" rather than true/false. The false flag makes matching case-insensitive
	 * on read.
	 */
	@XStreamAlias("Dirty")
	@XStreamConverter(value = BooleanConverter.class, booleans = { false }, strings = { "YES", "NO" })
	private boolean mDirty = false;

	@XStreamAlias("AsthmaAttack")
	private String mAsthmaAttack = "";

	@XStreamAlias("RescueCount")
	private Integer mRescueCount = 0;

	@XStreamAlias("PatientMeasurements")
	private ArrayList<Measurement> mMeasurements = new ArrayList<Measurement>();

	@XStreamAlias("Prescriptions")
	private PrescriptionMap mPrescriptions = new PrescriptionMap();

	@XStreamAlias("Conditions")
	private ArrayList<Condition> mConditions = new ArrayList<Condition>();

	@XStreamAlias("Triggers")
	private ArrayList<Trigger> mTriggers = new ArrayList<Trigger>();

	public Day() {
		// no op constructor
	}

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date value) {
		mDate = value;
	}

	public boolean isDirty() {
		return mDirty;
	}

	public void setDirty(boolean value) {
		mDirty = value;
	}

	public String getAsthmaAttack() {
		return mAsthmaAttack;
	}

	public void setAsthmaAttack(String value) {
		mAsthmaAttack = value;
	}

	public Integer getRescueCount() {
		return mRescueCount;
	}

	public void setRescueCount(Integer value) {
		mRescueCount = value;
	}

	/**
	 * Get the list of measurements
	 * 
	 * @return a list of measurements
	 */
	public List<Measurement> getMeasurements() {
		// Returns the field itself, so changes made by callers change this day directly.
		return mMeasurements;
	}

	/**
	 * Get the list of prescriptions
	 * 
	 * @return a list of prescriptions
	 */
	public PrescriptionMap getPrescriptions() {
		return mPrescriptions;
	}

	/**
	 * Get the list of conditions
	 * 
	 * @return a list of conditions
	 */
	public List<Condition> getConditions() {
		return mConditions;
	}

	/**
	 * Get the list of triggers
	 * 
	 * @return a list of triggers
	 */
	public List<Trigger> getTriggers() {
		return mTriggers;
	}

	/**
	 * Sums context counts across measurements. A measurement with no context list adds one only
	 * when its source name is empty. For example, measurements with 2 contexts, 3 contexts, and
	 * none with an empty source give 6.
	 */
	public Integer getNonMeasurementSourcesCountWithContexts() {
		Integer nonMObsCntWithContext = 0;
		for (Measurement m : getMeasurements()) {
			if(m.getContexts() == null){
				if(m.getSourceName().equals("")){
					nonMObsCntWithContext++;
				}
				continue;
			}
			nonMObsCntWithContext += m.getContexts().size();
		}
		return nonMObsCntWithContext;
	}
}
