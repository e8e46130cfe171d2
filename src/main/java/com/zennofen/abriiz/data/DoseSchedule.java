package com.zennofen.abriiz.data;

import java.util.Calendar;
import java.util.Date;

/**
 * Represents a time-based dose schedule (similar to an alarm)
 */
public class DoseSchedule {
	
	private DayType mDayType;
	
	private Prescription mRx;

	private Dose mDose;

	private int mTime;
	
	private int mHours;
	
	private int mMinutes;

	/**
	 * Prevent external instantiation of this class
	 */
	private DoseSchedule() {
		// no op
	}
	
	/**
	 * Get a DoseSchedule specific to the provided day type
	 * 
	 * @param dayType
	 *            the day type (weekday or weekend)
	 * @param rx
	 *            the prescription who's dose we want to schedule
	 * @param dose
	 *            the dose to schedule
	 * 
	 * @return a DoseSchedule for the specific day type, if possible; null if the
	 *         incoming data is insufficient or invalid
	 */
	public static DoseSchedule get(DayType dayType, Prescription rx,
			Dose dose) {
		DoseSchedule doseSched = null;

		// Returns null unless the prescription holds this dose's ID and the dose has an alarm. The
		// check is by ID only. A missing time for the chosen day type also gives null.
		if ((rx.getDoses().containsKey(dose.getDoseId())) && dose.getAlarm() != null) {
			Date date;
			if(dayType == DayType.WEEKDAY){
				date = dose.getAlarm().getWeekdayTime();
			}else {
				date = dose.getAlarm().getWeekendTime();
			}
			
			if (date != null) {
				// The default-zone Calendar makes hours and minutes local wall-clock values.
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				doseSched = new DoseSchedule();
				doseSched.mDayType = dayType;
				doseSched.mRx = rx;
				doseSched.mDose = dose;
				doseSched.mHours = cal.get(Calendar.HOUR_OF_DAY); 
				doseSched.mMinutes = cal.get(Calendar.MINUTE); 
				// Minutes since midnight, from 0 to 1439. For example, 07:30 gives 7 * 60 + 30 =
				// 450.
				doseSched.mTime = doseSched.mHours * 60 + doseSched.mMinutes;
			}
		}

		return doseSched;
	}

	/**
	 * Get the schedule's day type
	 * 
	 * @return the day type
	 */
	public DayType getDayType() {
		return mDayType;
	}

	/**
	 * Get the schedule's prescription
	 * 
	 * @return the prescription that's being referenced by the schedule
	 */
	public Prescription getPrescription() {
		return mRx;
	}

	/**
	 * Get the schedule's dose
	 * 
	 * @return the dose that's being referenced by the schedule
	 */
	public Dose getDose() {
		return mDose;
	}

	/**
	 * Get the time
	 * 
	 * @return the time the schedule indicates, in minutes since midnight
	 */
	public int getTime() {
		return mTime;
	}
	
	/**
	 * Get the hours
	 * 
	 * @return the hour of day the schedule indicates
	 */
	public int getHours() {
		return mHours;
	}
	
	/**
	 * Get the minutes
	 * 
	 * @return the minute of the hour the schedule indicates
	 */
	public int getMinutes() {
		return mMinutes;
	}
}
