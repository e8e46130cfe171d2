/*
 * Holds a streak counter and the parameters of a three-segment piecewise-linear formula that turns
 * streak length into daily points. It also holds the percentages used to split those points into
 * medication and measurement pools and bonuses. Callers update the streak from the last launch
 * date with setCurrentStreakLength, then call setDailyStreakPoints to recompute the daily value
 * from it. That value is passed to the calculate_ helpers, which round up with Math.ceil. The
 * XStream aliases fix the element names used when the object is read from or written to XML.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Calendar;
import java.util.Date;

@XStreamAlias("points_streak")
public class PointsStreak {
	@XStreamAlias("daily_streak_points")
	private Integer daily_streak_points;

	@XStreamAlias("current_streak_length")
	private Integer current_streak_length;

	@XStreamAlias("first_time_period")
	private Integer first_time_period;

	@XStreamAlias("first_gradient")
	private Integer first_gradient;

	@XStreamAlias("first_constant")
	private Integer first_constant;

	@XStreamAlias("second_time_period")
	private Integer second_time_period;

	@XStreamAlias("second_gradient")
	private Integer second_gradient;

	@XStreamAlias("second_constant")
	private Integer second_constant;

	@XStreamAlias("third_gradient")
	private Integer third_gradient;

	@XStreamAlias("third_constant")
	private Integer third_constant;

	@XStreamAlias("medication_pool_percentage")
	private Integer medication_pool_percentage;

	@XStreamAlias("medication_bonus_percentage")
	private Integer medication_bonus_percentage;

	@XStreamAlias("measurement_pool_percentage")
	private Integer measurement_pool_percentage;

	@XStreamAlias("measurement_bonus_percentage")
	private Integer measurement_bonus_percentage;

	@XStreamAlias("accumulated_medication_pool_points")
	private Integer accumulated_medication_pool_points;

	@XStreamAlias("accumulated_measurement_pool_points")
	private Integer accumulated_measurement_pool_points;


	/**
	 * The defaults keep the curve continuous. Streak days 1 to 5 earn 75 per day (75 up to 375),
	 * days 6 to 30 earn 375 plus 10 per day beyond day 5 (385 up to 625), and later days stay at
	 * 625.
	 */
	public PointsStreak()
	{
		this.daily_streak_points = 0;
		this.current_streak_length = 1;

		this.first_time_period = 5;
		this.first_gradient = 75;
		this.first_constant = 0;

		this.second_time_period = 30;
		this.second_gradient = 10;
		this.second_constant = 375;

		this.third_gradient = 0;
		this.third_constant = 625;

		this.medication_pool_percentage = 30;
		this.medication_bonus_percentage = 5;

		this.measurement_pool_percentage = 20;
		this.measurement_bonus_percentage = 5;

		// The accumulated pools start at zero and change only through their setters.
		this.accumulated_medication_pool_points = 0;
		this.accumulated_measurement_pool_points = 0;
	}

	public Integer getMeasurementBonusPercentage() {
		return measurement_bonus_percentage;
	}

	public Integer getMedicationBonusPercentage() {
		return medication_bonus_percentage;
	}

	public Integer getMeasurementPoolPercentage() {
		return measurement_pool_percentage;
	}

	public Integer getMedicationPoolPercentage() {
		return medication_pool_percentage;
	}

	public Integer getCurrentStreakLength() {
		return current_streak_length;
	}

	/**
	 * Truncates both dates to local midnight in the default time zone and compares calendar days.
	 * A last launch exactly one day back extends the streak, two or more days back resets it to 1,
	 * and a launch today or later leaves it unchanged.
	 */
	public void setCurrentStreakLength(Date last_launch) {
		// Get Today's Date
		Date today = new Date();
		Calendar today_cal = Calendar.getInstance();
		today_cal.setTime(today);
		today_cal.set(Calendar.HOUR_OF_DAY, 0);
		today_cal.set(Calendar.MINUTE, 0);
		today_cal.set(Calendar.SECOND, 0);
		today_cal.set(Calendar.MILLISECOND,0);
		Date today_date = today_cal.getTime();

		// Get last_launched Date
		Calendar last_launch_cal = Calendar.getInstance();
		last_launch_cal.setTime(last_launch);
		last_launch_cal.set(Calendar.HOUR_OF_DAY, 0);
		last_launch_cal.set(Calendar.MINUTE, 0);
		last_launch_cal.set(Calendar.SECOND, 0);
		last_launch_cal.set(Calendar.MILLISECOND,0);
		Date last_launched_date = last_launch_cal.getTime();

		// Get the difference in days between today and the last_launched day
		// (rounded, so days shortened or lengthened by daylight saving still count as whole days)
		int days_count = (int) Math.round((today_date.getTime() - last_launched_date.getTime()) / (double) (1000 * 60 * 60 * 24));

		// Check if the last launched was not today
		if(last_launched_date.getTime() < today_date.getTime()){
			// Example: a last launch yesterday at 23:50 and a check today at 00:10 give days_count
			// 1, so the streak grows although only 20 minutes passed.
			if(days_count==1){
				// Increment the streak
				this.current_streak_length++;
			}else if(days_count>1){
				// Reset the streak
				this.current_streak_length = 1;
			}
		}
	}

	public Integer getDailyStreakPoints() {
		return daily_streak_points;
	}

	/**
	 * Chooses the segment by comparing the streak with first_time_period and second_time_period,
	 * both bounds inclusive. Example: a streak of 12 falls in the second segment, giving 375 + 10
	 * * (12 - 5) = 445.
	 */
	public void setDailyStreakPoints() {
		Integer current_streak_length = this.current_streak_length;
		Integer daily_streak_points;
		if(current_streak_length <= this.first_time_period){
			daily_streak_points = this.first_constant + (this.first_gradient * current_streak_length);
		}else if(current_streak_length <= this.second_time_period){
			daily_streak_points = this.second_constant + (this.second_gradient * (current_streak_length-this.first_time_period));
		}else{
			daily_streak_points = this.third_constant + (this.third_gradient * (current_streak_length-this.second_time_period));
		}
		this.daily_streak_points = daily_streak_points;
	}

	public Integer getAccumulatedMedicationPoolPoints() {
		return accumulated_medication_pool_points;
	}

	public void setAccumulatedMedicationPoolPoints(Integer accumulated_medication_pool_points) {
		this.accumulated_medication_pool_points = accumulated_medication_pool_points;
	}

	public Integer getAccumulatedMeasurementPoolPoints() {
		return accumulated_measurement_pool_points;
	}

	public void setAccumulatedMeasurementPoolPoints(Integer accumulated_measurement_pool_points) {
		this.accumulated_measurement_pool_points = accumulated_measurement_pool_points;
	}

	/**
	 * Returns ceil(points * percentage / 100), or 0 when points is null. Example: 445 points at 5%
	 * gives 22.25, which rounds up to 23.
	 */
	public Integer calculate_bonus_points(Integer daily_streak_points, Integer bonus_percentage) {
		Integer bonus_points;
		if(daily_streak_points!=null) {
			Double double_daily_streak_points = daily_streak_points.doubleValue();
			Double double_bonus_percentage = bonus_percentage.doubleValue();
			Double double_bonus_points = Math.ceil(double_daily_streak_points * double_bonus_percentage / 100);
			bonus_points = double_bonus_points.intValue();
		}else{
			bonus_points = 0;
		}
		return bonus_points;
	}

	/**
	 * Same rounding as the bonus calculation. Example: 445 points at 30% gives 133.5, which rounds
	 * up to 134.
	 */
	public Integer calculate_pool_points(Integer daily_streak_points, Integer pool_percentage) {
		Integer pool_points;
		if(daily_streak_points!=null) {
			Double double_daily_streak_points = daily_streak_points.doubleValue();
			Double double_pool_percentage = pool_percentage.doubleValue();
			Double double_pool_points = Math.ceil(double_daily_streak_points * double_pool_percentage / 100);
			pool_points = double_pool_points.intValue();
		}else{
			pool_points = 0;
		}
		return pool_points;
	}

	/**
	 * Splits a pool evenly and rounds each share up, so the shares can add up to more than the
	 * pool: 134 over 3 gives 45 each, 135 in total. A zero in either argument returns 0 before any
	 * division takes place.
	 */
	public Integer calculate_individual_points(Integer pool_points, Integer number_of_count) {
		Integer individual_points;
		if(pool_points.equals(0) || number_of_count.equals(0)) {
			individual_points = 0;
		}else {
			Double double_pool_points = pool_points.doubleValue();
			Double double_number_of_count = number_of_count.doubleValue();
			Double double_individual_points = Math.ceil(double_pool_points / double_number_of_count);
			individual_points = double_individual_points.intValue();
		}
		return individual_points;
	}
}
