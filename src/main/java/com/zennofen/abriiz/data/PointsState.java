/*
 * Keeps a player's points, streak bonuses, popup flags and display settings, and saves them as XML
 * in the app's private storage through AbriizXStream. Streak amounts and the daily pool totals are
 * delegated to the held PointsStreak. The daily methods compare the stored last-launch time, cut
 * to local midnight, with today's midnight, and act only when the stored day is earlier.
 * setLastLaunchDateString moves that stored time to today, so streak updates and pool resets must
 * run before it on a new day. Game points are turned into earned or removed activity items at
 * tiered costs of 50, 150, 300 or 500, chosen by the activity index held in GameState.
 */
package com.zennofen.abriiz.data;

import android.content.Context;
import android.util.Log;

import com.zennofen.abriiz.AbriizApplication;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.game.data.GameState;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@XStreamAlias("points_state")
public class PointsState {
	private static final String TAG = "Points State";
	/**
	 * A single file name is used by saveToFile, readFromFile, fileExists and deleteFile, so all
	 * four always act on the same file in app-private storage.
	 */
	private static final String DataFilename = "pointsState.xml";
	
	/**
	 * Owns the streak length, the daily streak points, the bonus and pool percentages and the
	 * running pool totals that the bonus and pool methods below read and update.
	 */
	private PointsStreak points_streak;
	@XStreamAlias("total_points")
	private Integer total_points;
	@XStreamAlias("additional_points")
	private Integer additional_points;
	@XStreamAlias("accumulated_game_points")
	private Integer accumulated_game_points;
	@XStreamAlias("first_sync")
	private Boolean first_sync;
	@XStreamAlias("default_starting_points")
	private Integer default_starting_points;
	@XStreamAlias("has_seen_welcome_popup")
	private Boolean has_seen_welcome_popup;
	@XStreamAlias("has_seen_negative_footer_measurement_popup")
	private Boolean has_seen_negative_footer_measurement_popup;
	@XStreamAlias("has_seen_positive_footer_measurement_popup")
	private Boolean has_seen_positive_footer_measurement_popup;
	@XStreamAlias("has_seen_negative_footer_medication_popup")
	private Boolean has_seen_negative_footer_medication_popup;
	@XStreamAlias("has_seen_positive_footer_medication_popup")
	private Boolean has_seen_positive_footer_medication_popup;
	@XStreamAlias("last_launch_date")
	private String last_launch_date;
	@XStreamAlias("is_visible")
	private Boolean is_visible;
	@XStreamAlias("show_messages")
	private Boolean show_messages;
	@XStreamAlias("is_branded")
	private Boolean is_branded;
	
	/**
	 * One pattern both writes and parses last_launch_date. Changing it would make saved strings
	 * fail to parse, and getLastLaunchDate would then fall back to the current time.
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * A new state starts with 100 total points and 25 as the reseed amount. Its last launch is set
	 * to now, so the first day counts as already launched and earns no daily streak points.
	 */
	public PointsState()
	{
		points_streak = new PointsStreak();
		total_points = 100;
		additional_points = 0;
		accumulated_game_points = 0;
		first_sync = true;
		default_starting_points = 25;
		has_seen_welcome_popup = false;
		has_seen_negative_footer_measurement_popup = false;
		has_seen_positive_footer_measurement_popup = false;
		has_seen_negative_footer_medication_popup = false;
		has_seen_positive_footer_medication_popup = false;
		last_launch_date = dateTimeFormat.format(new Date());
		is_visible = true;
		show_messages = true;
		is_branded = true;
	}
	
	/**
	 * Both bounds are inclusive: isBetween(24, 1, 24) and isBetween(1, 1, 24) are both true.
	 */
	private boolean isBetween(int number, int start, int end)
	{
		return (number >= start && number <= end);
	}
	
	public Integer getTotalPoints()
	{
		return total_points;
	}
	
	/**
	 * Adds the pending additional points without clearing them, so callers clear them separately
	 * with clearAdditionalPoints. The 25-point reseed applies only when the total is exactly 0.
	 * For example, total 0 with additional 10 gives 35, while total 40 with additional 10 gives
	 * 50.
	 */
	public void updateTotalPoints() 
	{
		if(total_points == 0) {
			total_points+=(default_starting_points + additional_points);
		} else {
			total_points+=additional_points;
		}
	}

	public Integer getAdditionalPoints()
	{
		return additional_points;
	}
	
	public void setAdditionalPoints(Integer additional_points)
	{
		this.additional_points = additional_points;
	}

	/**
	 * Both times are cut to local midnight so the comparison is by calendar day. A last launch at
	 * 23:50 yesterday and a call at 00:10 today therefore still add streak points. Calling this
	 * twice before setLastLaunchDateString on the same new day adds the streak points twice.
	 */
	public void updateAdditionalPointsWithDailyStreak()
	{
		Calendar last_launch_cal = Calendar.getInstance();
		last_launch_cal.setTime(getLastLaunchDate());
		last_launch_cal.set(Calendar.HOUR_OF_DAY, 0);
		last_launch_cal.set(Calendar.MINUTE, 0);
		last_launch_cal.set(Calendar.SECOND, 0);
		last_launch_cal.set(Calendar.MILLISECOND, 0);
		Date last_launch_date = last_launch_cal.getTime();
		
		Date today = new Date();
		Calendar todays_cal = Calendar.getInstance();
		todays_cal.setTime(today);
		todays_cal.set(Calendar.HOUR_OF_DAY, 0);
		todays_cal.set(Calendar.MINUTE, 0);
		todays_cal.set(Calendar.SECOND, 0);
		todays_cal.set(Calendar.MILLISECOND, 0);
		Date todays_date = todays_cal.getTime();
				
		// Add daily streak points only on the first launch of a new day
		if (last_launch_date.getTime() < todays_date.getTime()) {
			additional_points += points_streak.getDailyStreakPoints();
		}
	}
	
	public void clearAdditionalPoints()
	{
		additional_points = 0;
	}

	public Integer getAccumulatedGamePoints()
	{
		return accumulated_game_points;
	}
	
	public void setAccumulatedGamePoints(Integer game_points)
	{
		accumulated_game_points = game_points;
	}
	
	/**
	 * Moves the pending additional points into the game pool, which calculateEarnedActivityItems
	 * spends and calculateRemovedActivityItems refunds.
	 */
	public void updateAccumulatedGamePoints()
	{
		accumulated_game_points += additional_points;
	}
	
	/**
	 * Spends accumulated_game_points one item at a time and leaves the remainder in the field. It
	 * returns how many items were earned and does not change gameState's index. For example, index
	 * 23 with 180 points pays 50 to reach 24 (130 left), pays 50 to reach 25 (80 left), then stops
	 * because 80 is below the 150 stage-2 cost. It returns 2 and leaves 80.
	 */
	public Integer calculateEarnedActivityItems(Context context, GameState gameState)
	{
		Integer earnedActivityItems = 0;
		if(gameState != null)
		{
			Integer lastEarnedActivityIndex = gameState.getEarnedActivityIndex();
			Boolean keepGoing = true;
			
			// The loop ends when the pool reaches zero or cannot cover the next item. An index of
			// 0 or above 276 matches no stage, so it stops at once and returns 0 with the points
			// untouched.
			while((accumulated_game_points > 0) && (keepGoing))
			{
				// Stage 1 Activities
				if(isBetween(lastEarnedActivityIndex, 1, 24))
				{
					// The cost is for moving past lastEarnedActivityIndex, so index 24 still costs
					// 50 and index 25 costs 150.
					if(accumulated_game_points - 0 - 50 >= 0)
					{
						lastEarnedActivityIndex += 1;
						setAccumulatedGamePoints(accumulated_game_points - 0 - 50);
						keepGoing = true;
					}
					else
					{
						keepGoing = false;
					}
				}
				// Stage 2 Activities
				else if(isBetween(lastEarnedActivityIndex, 25, 108))
				{
					if(accumulated_game_points - 0 - 150 >= 0)
					{
						lastEarnedActivityIndex += 1;
						setAccumulatedGamePoints(accumulated_game_points - 0 - 150);
						keepGoing = true;
					}
					else
					{
						keepGoing = false;
					}
				}
				// Stage 3 Activities
				else if(isBetween(lastEarnedActivityIndex, 109, 192))
				{
					if(accumulated_game_points - 0 - 300 >= 0)
					{
						lastEarnedActivityIndex += 1;
						setAccumulatedGamePoints(accumulated_game_points - 0 - 300);
						keepGoing = true;
					}
					else
					{
						keepGoing = false;
					}
				}
				// Stage 4 Activities
				else if(isBetween(lastEarnedActivityIndex, 193, 276))
				{
					if(accumulated_game_points - 0 - 500 >= 0)
					{
						lastEarnedActivityIndex += 1;
						setAccumulatedGamePoints(accumulated_game_points - 0 - 500);
						keepGoing = true;
					}
					else
					{
						keepGoing = false;
					}
				}
				else
				{
					keepGoing = false;
				}
			}
			
			// The result is never negative, because the index only grows inside the loop.
			earnedActivityItems = lastEarnedActivityIndex - gameState.getEarnedActivityIndex();
		}
		
		return earnedActivityItems;
	}
	
	/**
	 * Mirrors the earning loop for a negative pool: each step refunds one item cost and lowers the
	 * index. The ranges are shifted up by one so that each refund matches the cost paid to reach
	 * that index. For example, index 26 with -200 refunds 150 (index 25, -50), then 50 (index 24,
	 * 0), and returns -2.
	 */
	public Integer calculateRemovedActivityItems(Context context, GameState gameState)
	{
		Integer reversedActivityItems = 0;
		if(gameState != null)
		{
			Integer lastEarnedActivityIndex = gameState.getEarnedActivityIndex();
			Boolean keepGoing = true;
			
			while((accumulated_game_points < 0) && (keepGoing))
			{
				// Stage 1 Activities
				if(isBetween(lastEarnedActivityIndex, 1, 25))
				{
					// A refund needs a deficit of at least a whole item cost. Index 30 with -100
					// stops at once, returns 0 and keeps -100.
					if(accumulated_game_points + 0 + 50 <= 0 )
					{
						lastEarnedActivityIndex -= 1;
						setAccumulatedGamePoints(accumulated_game_points + 0 + 50);
						keepGoing = true;
					}
					else
					{
						keepGoing = false;
					}
				}
				// Stage 2 Activities
				else if(isBetween(lastEarnedActivityIndex, 26, 109))
				{
					if(accumulated_game_points + 0 + 150 <= 0 )
					{
						lastEarnedActivityIndex -= 1;
						setAccumulatedGamePoints(accumulated_game_points + 0 + 150);
						keepGoing = true;
					}
					else
					{
						keepGoing = false;
					}
				}
				// Stage 3 Activities
				else if(isBetween(lastEarnedActivityIndex, 110, 193))
				{
					if(accumulated_game_points + 0 + 300 <= 0 )
					{
						lastEarnedActivityIndex -= 1;
						setAccumulatedGamePoints(accumulated_game_points + 0 + 300);
						keepGoing = true;
					}
					else
					{
						keepGoing = false;
					}
				}
				// Stage 4 Activities
				else if(isBetween(lastEarnedActivityIndex, 194, 277))
				{
					if(accumulated_game_points + 0 + 500 <= 0 )
					{
						lastEarnedActivityIndex -= 1;
						setAccumulatedGamePoints(accumulated_game_points + 0 + 500);
						keepGoing = true;
					}
					else
					{
						keepGoing = false;
					}
				}
				else
				{
					keepGoing = false;
				}
			}

			// Zero or negative, counting items to take away.
			reversedActivityItems = lastEarnedActivityIndex - gameState.getEarnedActivityIndex();
		}
		
		return reversedActivityItems;
	}
	
	/**
	 * Returns an empty string when gameState is null and a congratulations string for a winner.
	 * Otherwise it works out how many earned items beyond the current activity are needed before
	 * the next challenge, and either reports ready or gives the points still missing.
	 */
	public String getCurrentCharacterProgressMessage(Context context, GameState gameState)
	{
		String progressMessage = "";
		
		if(gameState != null)
		{
			if(gameState.isGameWinner() == false)
			{
				Integer requiredEarnedItemActivityIndex = 0;
				Integer pointsToNextChallenge = 0;
				
				Integer pointsPerQuestToNextChallenge = getEachActivityItemCost(context, gameState);
				
				Integer activityIndex = gameState.getActivityIndex();
				Integer earnedActivityIndex = gameState.getEarnedActivityIndex();
				Integer activityIndexDifference = earnedActivityIndex - activityIndex;
				
				// Special case where user has yet to complete the required 4 quests after the 1st quest of the journey
				if(isBetween(activityIndex, 0, 3))
					requiredEarnedItemActivityIndex += 4 - activityIndex;
				// Special case after required 4 quests have been completed
				else if(isBetween(activityIndex, 4, 9))
					requiredEarnedItemActivityIndex += (4 + 3) - (activityIndex - 4); 
				// On-going repeat
				else if(isBetween(activityIndex, 10, 276))
					requiredEarnedItemActivityIndex += (4 + 3) - ((activityIndex - 4) % 7); 
				
				// Ready once the earned index is at least the required number of items ahead of
				// the activity index. For example, activity 6 needs 7 - 2 = 5, so earned 11 or
				// more is ready.
				if(activityIndexDifference - requiredEarnedItemActivityIndex >= 0)
				{
					// Only the exact text "Abriizlings" picks the first message set; any other
					// choice text uses the cardlings strings.
					if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
						progressMessage = context.getResources().getString(R.string.points_progress_message_ready);
					else
						progressMessage = context.getResources().getString(R.string.points_cardlings_progress_message_ready);
				}
				else
				{
					// The shortfall in items is turned positive and priced at the current
					// activity's item cost. For example, activity 6, earned 8: difference 2,
					// required 5, shortfall 3, so 3 × 50 = 150.
					pointsToNextChallenge = pointsPerQuestToNextChallenge * ((activityIndexDifference - requiredEarnedItemActivityIndex) * -1);
					
					// Points already in the pool count toward the target. With 150 needed and 40
					// accumulated, the message starts with 110; a result of 0 or below reports
					// ready instead.
					Integer progressCount = pointsToNextChallenge - getAccumulatedGamePoints();
					
					if(AbriizApplication.getPatientGameChoiceText().equals("Abriizlings"))
					{
						if(progressCount > 0)
							progressMessage = progressCount + " " + context.getResources().getString(R.string.points_progress_message_number);
						else
							progressMessage = context.getResources().getString(R.string.points_progress_message_ready);
					}
					else
					{
						if(progressCount > 0)
							progressMessage = progressCount + " " + context.getResources().getString(R.string.points_cardlings_progress_message_number);
						else
							progressMessage = context.getResources().getString(R.string.points_cardlings_progress_message_ready);
					}
				}
			}
			else
			{
				progressMessage = context.getResources().getString(R.string.points_progress_message_congratulations);
			}
		}
		
		return progressMessage;
	}
	
	/**
	 * The tier is chosen from the activity index, not the earned index, and starts at 0. Index 25
	 * costs 150. A null state or an index above 276 gives 0, and in
	 * getCurrentCharacterProgressMessage that gives a zero points target.
	 */
	public Integer getEachActivityItemCost(Context context, GameState gameState)
	{
		Integer itemCost = 0;
		
		if(gameState != null)
		{
			Integer activityNumber = gameState.getActivityIndex();
			
			if(isBetween(activityNumber, 0, 24))
			{
				itemCost = 50;
			}
			else if(isBetween(activityNumber, 25, 108))
			{
				itemCost = 150;
			}
			else if(isBetween(activityNumber, 109, 192))
			{
				itemCost = 300;
			}
			else if(isBetween(activityNumber, 193, 276))
			{
				itemCost = 500;
			}
		}
		
		return itemCost;
	}
	
	public Boolean getFirstSync()
	{
		return first_sync;
	}
	

	public Boolean getHasSeenWelcomePopup()
	{
		return has_seen_welcome_popup;
	}
	
	public void setHasSeenWelcomePopup(Boolean has_seen)
	{
		has_seen_welcome_popup = has_seen;
	}

	public Boolean getHasSeenNegativeFooterMeasurementPopup()
	{
		return has_seen_negative_footer_measurement_popup;
	}
	
	public void setHasSeenNegativeFooterMeasurementPopup(Boolean has_seen)
	{
		has_seen_negative_footer_measurement_popup = has_seen;
	}
	
	public Boolean getHasSeenPositiveFooterMeasurementPopup()
	{
		return has_seen_positive_footer_measurement_popup;
	}
	
	public void setHasSeenPositiveFooterMeasurementPopup(Boolean has_seen)
	{
		has_seen_positive_footer_measurement_popup = has_seen;
	}

	public Boolean getHasSeenNegativeFooterMedicationPopup()
	{
		return has_seen_negative_footer_medication_popup;
	}
	
	public void setHasSeenNegativeFooterMedicationPopup(Boolean has_seen)
	{
		has_seen_negative_footer_medication_popup = has_seen;
	}
	
	public Boolean getHasSeenPositiveFooterMedicationPopup()
	{
		return has_seen_positive_footer_medication_popup;
	}
	
	public void setHasSeenPositiveFooterMedicationPopup(Boolean has_seen)
	{
		has_seen_positive_footer_medication_popup = has_seen;
	}
	
	/**
	 * If the stored text does not parse, the current time is used instead. Day comparisons then
	 * see today, so no streak points are added and no pool is reset.
	 */
	public Date getLastLaunchDate()
	{
		Date date = new Date();
		try 
		{
			date = dateTimeFormat.parse(last_launch_date);
		} 
		catch (ParseException e) 
		{
			Log.e(TAG, "Last launch date using today's date", e);
		}
		return date;
	}
	
	public String getLastLaunchDateString()
	{
		return last_launch_date;
	}
	
	/**
	 * Overwrites the stored time only on the first call of a new calendar day, and stores the real
	 * current time rather than midnight. Later calls that day keep the first launch time.
	 */
	public void setLastLaunchDateString()
	{
		Date today = new Date();
		Calendar today_cal = Calendar.getInstance();
		today_cal.setTime(today);
		today_cal.set(Calendar.HOUR_OF_DAY, 0);
		today_cal.set(Calendar.MINUTE, 0);
		today_cal.set(Calendar.SECOND, 0);
		today_cal.set(Calendar.MILLISECOND, 0);
		Date today_date = today_cal.getTime();
		
		Calendar last_launch_cal = Calendar.getInstance();
		last_launch_cal.setTime(getLastLaunchDate());
		last_launch_cal.set(Calendar.HOUR_OF_DAY, 0);
		last_launch_cal.set(Calendar.MINUTE, 0);
		last_launch_cal.set(Calendar.SECOND, 0);
		last_launch_cal.set(Calendar.MILLISECOND, 0);
		Date last_launched_date = last_launch_cal.getTime();
		
		if(last_launched_date.getTime() < today_date.getTime())
		{
			last_launch_date = dateTimeFormat.format(new Date());
		}
	}
	
	public Boolean getIsVisible()
	{
		return is_visible;
	}

	public void setIsVisible(Boolean is_game_visible)
	{
		is_visible = is_game_visible;
	}
	
	public Boolean getShowMessages()
	{
		return show_messages;
	}
	
	public void setShowMessages(Boolean show_messages_settings)
	{
		show_messages = show_messages_settings;
	}
	
	public Boolean getIsBranded()
	{
		return is_branded;
	}
	
	public void setIsBranded(Boolean is_game_branded)
	{
		is_branded = is_game_branded;
	}
	

	// Points & Bonus Stuff
	public Integer getDailyStreakPoints()
	{
		return points_streak.getDailyStreakPoints();
	}
	
	/**
	 * Passes the stored last launch, which setLastLaunchDateString replaces on a new day, so call
	 * order decides whether the streak sees the previous launch or today.
	 */
	public void setCurrentStreakLength()
	{
		points_streak.setCurrentStreakLength(getLastLaunchDate());
	}
	
	public void setDailyStreakPoints()
	{
		points_streak.setDailyStreakPoints();
	}
	
	/**
	 * Both bonus getters scale the current daily streak points by a percentage held in
	 * PointsStreak; the pool getters below do the same with the pool percentages.
	 */
	public Integer getMeasurementBonusPoints()
	{
		Integer measurement_bonus_points = points_streak.calculate_bonus_points(getDailyStreakPoints(), points_streak.getMeasurementBonusPercentage());
		return measurement_bonus_points;
	}
	
	public Integer getMedicationBonusPoints()
	{
		Integer medication_bonus_points = points_streak.calculate_bonus_points(getDailyStreakPoints(), points_streak.getMedicationBonusPercentage());
		return medication_bonus_points;
	}
	
	public Integer getMeasurementPoolPoints()
	{
		Integer measurement_pool_points = points_streak.calculate_pool_points(getDailyStreakPoints(), points_streak.getMeasurementPoolPercentage());
		return measurement_pool_points;
	}
	
	public Integer getMedicationPoolPoints()
	{
		Integer medication_pool_points = points_streak.calculate_pool_points(getDailyStreakPoints(), points_streak.getMedicationPoolPercentage());
		return medication_pool_points;
	}

	/**
	 * Splits the measurement pool by measurement_count through PointsStreak and caps the award so
	 * the running total never passes the pool. The award is then recorded. For example, pool 30,
	 * accumulated 25, share 10: 35 passes 30, so it awards 5 and the total becomes 30. If the
	 * total is already above the pool, the award is negative.
	 */
	public Integer getMeasurementIndividualPointsWithCap(Integer measurement_count)
	{	
		Integer measurement_individual_points = points_streak.calculate_individual_points(getMeasurementPoolPoints(), measurement_count);
		Integer accumulated_measurement_pool_points = points_streak.getAccumulatedMeasurementPoolPoints();
		if (((accumulated_measurement_pool_points + measurement_individual_points) > getMeasurementPoolPoints()) && (accumulated_measurement_pool_points + measurement_individual_points) > getMeasurementPoolPoints())
		{
			measurement_individual_points = getMeasurementPoolPoints() - accumulated_measurement_pool_points;
		} 
		points_streak.setAccumulatedMeasurementPoolPoints(accumulated_measurement_pool_points + measurement_individual_points);
		
		return measurement_individual_points;
	}
	
	/**
	 * Works out the points to take back for a measurement as a negative amount, floored so the
	 * running total stays at or above 0. Accumulated 25 with a share of 10 returns -10 and leaves
	 * 15. Accumulated 8 with a share of 10 returns -8 and leaves 0.
	 */
	public Integer getMeasurementIndividualPoints(Integer measurement_count)
	{	
		Integer measurement_individual_points = points_streak.calculate_individual_points(getMeasurementPoolPoints(), measurement_count);
		Integer accumulated_measurement_pool_points = points_streak.getAccumulatedMeasurementPoolPoints();
		if (accumulated_measurement_pool_points - measurement_individual_points >= 0)
		{
			measurement_individual_points = measurement_individual_points * (-1);
		}
		else if (accumulated_measurement_pool_points - measurement_individual_points < 0)
		{
			measurement_individual_points = 0 - accumulated_measurement_pool_points;
		}
		points_streak.setAccumulatedMeasurementPoolPoints(accumulated_measurement_pool_points + measurement_individual_points);
		return measurement_individual_points;
	}
	
	/**
	 * Same capping as the measurement version, using doses_count and the medication pool and
	 * total.
	 */
	public Integer getMedicationIndividualPointsWithCap(Integer doses_count)
	{	
		Integer medication_individual_points = points_streak.calculate_individual_points(getMedicationPoolPoints(), doses_count);
		Integer accumulated_medication_pool_points = points_streak.getAccumulatedMedicationPoolPoints();
		if (((accumulated_medication_pool_points + medication_individual_points) > getMedicationPoolPoints()) && (accumulated_medication_pool_points + medication_individual_points) > getMedicationPoolPoints())
		{
			medication_individual_points = getMedicationPoolPoints() - accumulated_medication_pool_points;
		} 
		points_streak.setAccumulatedMedicationPoolPoints(accumulated_medication_pool_points + medication_individual_points);
		return medication_individual_points;
	}

	/**
	 * Same reversal as getMeasurementIndividualPoints, floored at zero, for the medication total.
	 */
	public Integer getMedicationIndividualPoints(Integer doses_count)
	{	
		Integer medication_individual_points = points_streak.calculate_individual_points(getMedicationPoolPoints(), doses_count);
		Integer accumulated_medication_pool_points = points_streak.getAccumulatedMedicationPoolPoints();
		if (accumulated_medication_pool_points - medication_individual_points >= 0)
		{
			medication_individual_points = medication_individual_points * (-1);
		}
		else if (accumulated_medication_pool_points - medication_individual_points < 0)
		{
			medication_individual_points = 0 - accumulated_medication_pool_points;
		}
		points_streak.setAccumulatedMedicationPoolPoints(accumulated_medication_pool_points + medication_individual_points);
		return medication_individual_points;
	}
	
	public Integer getAccumulatedMedicationPoolPoints()
	{
		return points_streak.getAccumulatedMedicationPoolPoints();
	}
	
	/**
	 * Zeroes the medication total only when the stored last launch is on an earlier day. Once
	 * setLastLaunchDateString has run that day, this no longer resets.
	 */
	public void resetAccumulatedMedicationPoolPoints()
	{
		Date today = new Date();
		Calendar today_cal = Calendar.getInstance();
		today_cal.setTime(today);
		today_cal.set(Calendar.HOUR_OF_DAY, 0);
		today_cal.set(Calendar.MINUTE, 0);
		today_cal.set(Calendar.SECOND, 0);
		today_cal.set(Calendar.MILLISECOND, 0);
		Date today_date = today_cal.getTime();
		
		Calendar last_launch_cal = Calendar.getInstance();
		last_launch_cal.setTime(getLastLaunchDate());
		last_launch_cal.set(Calendar.HOUR_OF_DAY, 0);
		last_launch_cal.set(Calendar.MINUTE, 0);
		last_launch_cal.set(Calendar.SECOND, 0);
		last_launch_cal.set(Calendar.MILLISECOND, 0);
		Date last_launched_date = last_launch_cal.getTime();
				
		if(last_launched_date.getTime() < today_date.getTime())
		{
			points_streak.setAccumulatedMedicationPoolPoints(0);
		}
	}
	
	public Integer getAccumulatedMeasurementPoolPoints()
	{
		return points_streak.getAccumulatedMeasurementPoolPoints();
	}
	
	/**
	 * Same day test as resetAccumulatedMedicationPoolPoints, applied to the measurement total.
	 */
	public void resetAccumulatedMeasurementPoolPoints()
	{
		Date today = new Date();
		Calendar today_cal = Calendar.getInstance();
		today_cal.setTime(today);
		today_cal.set(Calendar.HOUR_OF_DAY, 0);
		today_cal.set(Calendar.MINUTE, 0);
		today_cal.set(Calendar.SECOND, 0);
		today_cal.set(Calendar.MILLISECOND, 0);
		Date today_date = today_cal.getTime();
		
		Calendar last_launch_cal = Calendar.getInstance();
		last_launch_cal.setTime(getLastLaunchDate());
		last_launch_cal.set(Calendar.HOUR_OF_DAY, 0);
		last_launch_cal.set(Calendar.MINUTE, 0);
		last_launch_cal.set(Calendar.SECOND, 0);
		last_launch_cal.set(Calendar.MILLISECOND, 0);
		Date last_launched_date = last_launch_cal.getTime();
				
		if(last_launched_date.getTime() < today_date.getTime())
		{
			points_streak.setAccumulatedMeasurementPoolPoints(0);
		}
	}

	// I/O stuff
	public void saveToFile(Context appContext)
	{
		// Serializes the whole object, including points_streak, so streak and pool totals are
		// saved with the points.
		String xmlData = AbriizXStream.toXML(this);              

		try 
		{
			// MODE_PRIVATE replaces any earlier file contents instead of appending to them.
			final FileOutputStream fOut = appContext.openFileOutput(DataFilename, Context.MODE_PRIVATE);
			try
			{
				fOut.write(xmlData.getBytes());
			}
			finally
			{
				fOut.close();
			}
			
			Log.i(TAG, "Data saved to points file");
		} 
		catch (IOException e) 
		{
			// Failures are only logged; the caller gets no signal, and the previous file may be
			// incomplete.
			Log.e(TAG, "Error saving data to points file", e);
		}
	}
	
	
	/**
	 * Starts a PointsStateSyncService that calls back the given runner with its response.
	 */
	public static void syncToServer(Context appContext, PointsStateSyncService.PointsStateSyncResponse runner)
	{
		PointsStateSyncService syncService = new PointsStateSyncService(appContext, runner);
		syncService.execute();
	}
	
	/**
	 * Same as the runner version, but passes null so no callback is made.
	 */
	public static void syncToServer(Context appContext)
	{
		PointsStateSyncService syncService = new PointsStateSyncService(appContext, null);
		syncService.execute();
	}
	
	public static boolean fileExists(Context appContext) 
	{
		File file = appContext.getFileStreamPath(DataFilename);    
		return file.exists();
	}
	
	/**
	 * Returns null when there is no file or reading fails, so callers must handle null, for
	 * example by building a new PointsState. XML that cannot be deserialized also deletes the
	 * file, so later reads return null too. Other errors keep the file.
	 */
	public static PointsState readFromFile(Context appContext)
	{
		PointsState pointsState = null;

	    if(fileExists(appContext)) 
	    {      
	    	try
	    	{
	    		FileInputStream fInput = appContext.openFileInput(DataFilename);
	    		try
	    		{
	    			pointsState = (PointsState) AbriizXStream.fromXML(fInput);
	    		}
	    		finally
	    		{
	    			fInput.close();
	    		}
	    	} 
	    	catch (XStreamException e)
	    	{
	    		Log.e(TAG, "Cannot deserialize points data", e);
	    		File file = appContext.getFileStreamPath(DataFilename);
	    		file.delete();
	    	}
	    	catch (Exception e) 
	    	{
	    		Log.e(TAG, "Error reading points data", e);
			} 
		}
		return pointsState;
	}


	/**
	 * The existence check means a missing file is simply ignored.
	 */
	public static void deleteFile(Context appContext)
	{
		File file = appContext.getFileStreamPath(DataFilename);    
		
		if(file.exists())
		{
			file.delete();
		}
	}
	
}
