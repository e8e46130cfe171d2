/*
 * XStream-mapped alarm setting with an enabled flag, an id, and separate weekday and weekend
 * times. The two times are read and written by SimpleDateConverter using the pattern in their
 * annotations.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.Date;

@XStreamAlias(value="Alarm")
public class Alarm {
	
	/**
	 * Has no alias, so XStream uses the field name itself. Defaults to 0 rather than null.
	 */
	private Integer destroy = 0;



	public Integer getDestroy() {
		return destroy;
	}


	public void setDestroy(Integer destroy) {
		this.destroy = destroy;
	}

	@XStreamAlias(value = "AlarmEnabled")
	private Boolean AlarmEnabled;

	public Boolean getAlarmEnabled() {
		return AlarmEnabled;
	}


	public void setAlarmEnabled(Boolean alarmEnabled) {
		AlarmEnabled = alarmEnabled;
	}


	@XStreamAlias(value = "AlarmId")
	private String AlarmId;

	

	public String getAlarmId() {
		return AlarmId;
	}


	public void setAlarmId(String alarmId) {
		AlarmId = alarmId;
	}

	/**
	 * Null until set or parsed. When read, the text must match "yyyy-MM-dd HH:mm:ss", for example
	 * "2000-01-01 08:30:00".
	 */
	@XStreamAlias(value = "WeekdayTime")
	@XStreamConverter(value = SimpleDateConverter.class, strings = { "yyyy-MM-dd HH:mm:ss" })
	private Date WeekdayTime = null;

	public Date getWeekdayTime() {
		return WeekdayTime;
	}

	public void setWeekdayTime(Date weekdayTime) {
		WeekdayTime = weekdayTime;
	}

	@XStreamAlias(value = "WeekendTime")
	@XStreamConverter(value = SimpleDateConverter.class, strings = { "yyyy-MM-dd HH:mm:ss" })
	private Date WeekendTime = null;


	public Date getWeekendTime() {
		return WeekendTime;
	}


	public void setWeekendTime(Date weekendTime) {
		WeekendTime = weekendTime;
	}

	
	public Alarm(){


	}
}
