/*
 * Two day kinds; DoseSchedule uses WEEKDAY to pick the alarm's weekday time and any other value
 * for the weekend time.
 */
package com.zennofen.abriiz.data;

enum DayType {
	WEEKDAY,
	WEEKEND
}
