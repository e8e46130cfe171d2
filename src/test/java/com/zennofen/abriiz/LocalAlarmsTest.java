package com.zennofen.abriiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zennofen.abriiz.data.Alarm;
import com.zennofen.abriiz.data.Patient;

/**
 * Local reminder alarms: armed after the patient sync, posting the untaken doses when they
 * fire; and the rule that picks the next slot.
 */
public class LocalAlarmsTest extends AppTestBase {

	private static final String IDS = "com.zennofen.abriiz.Ids";

	private ShadowAlarmManager alarms;

	/** The time zone before setClock moves it. */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void alarmManager() {
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void remindsOfUntakenDoses() throws Exception {
		home();
		waitUntil(() -> alarm(true) != null && alarm(false) != null);
		// The seed's only reminder: dose 61 of prescription 51 at 8:00 on weekdays, 9:00 at weekends.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm(true).getTriggerAtMs());
		assertEquals(Utils.isWeekEnd(at.getTime()) ? 9 : 8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(Arrays.asList(51, 61), intent(alarm(true)).getIntegerArrayListExtra(IDS));
		at.setTimeInMillis(alarm(false).getTriggerAtMs());
		assertEquals("19:30", String.format("%tR", at));

		alarms.fireAlarm(alarm(true));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// It posts the untaken doses and arms the next slot.
		waitUntil(() -> shadowOf(notifications).getNotification(0) != null && alarm(true) != null);
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals("Time to take your medication", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Controller inhaler", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		notification.contentIntent.send();
		idle();
		assertEquals(Daily.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void alarmTakesTheNextSlot() {
		home();
		waitUntil(() -> alarm(true) != null);
		// Dose 62's reminder is off: the next slot is dose 61 tonight.
		assertEquals("0 20:00 [51, 61]", nextSlot(0, 12, 20, 14, false, true, true));
		// Doses due at the same time share one alarm, in dose id order.
		assertEquals("0 20:00 [51, 61, 51, 62]", nextSlot(0, 12, 20, 20, true, true, true));
		// With the day's doses past, the earliest of tomorrow.
		assertEquals("1 08:00 [51, 62]", nextSlot(0, 21, 20, 8, true, true, true));
	}

	@Test
	public void remindersOnOneKindOfDayStartThatDayAtItsFirstDose() {
		home();
		waitUntil(() -> alarm(true) != null);
		// Weekdays only, on Saturday afternoon: Monday's morning dose, not its evening one.
		assertEquals("2 08:00 [51, 61]", nextSlot(Calendar.SATURDAY, 14, 8, 20, true, true, false));
		// Weekends only, on Monday afternoon: Saturday's morning dose.
		assertEquals("5 08:00 [51, 61]", nextSlot(Calendar.MONDAY, 14, 8, 20, true, false, true));
	}

	/**
	 * Arms the alarm at the given local weekday (0: today) and hour for reminders of doses 61 and 62
	 * on weekdays, weekends or both, and describes it: days from today, time and ids.
	 */
	private String nextSlot(int day, int now, int dose61, int dose62, boolean dose62On, boolean weekdays, boolean weekends) {
		setClock(day, now);
		Patient patient = Patient.readFromFile(app);
		remind(patient.getBasicInformation().getPrescriptions().get(51).getDoses().get(61).getAlarm(), dose61, true, weekdays, weekends);
		remind(patient.getBasicInformation().getPrescriptions().get(51).getDoses().get(62).getAlarm(), dose62, dose62On, weekdays, weekends);
		LocalAlarms.setAlarm(patient);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm(true).getTriggerAtMs());
		Calendar date = Calendar.getInstance();
		int days = 0;
		for (; date.get(Calendar.DAY_OF_YEAR) != at.get(Calendar.DAY_OF_YEAR); ++days) {
			date.add(Calendar.DATE, 1);
		}
		return days + " " + String.format("%tR", at) + " " + intent(alarm(true)).getIntegerArrayListExtra(IDS);
	}

	private static void remind(Alarm alarm, int hour, boolean on, boolean weekdays, boolean weekends) {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, 0);
		alarm.setWeekdayTime(weekdays ? at.getTime() : null);
		alarm.setWeekendTime(weekends ? at.getTime() : null);
		alarm.setAlarmEnabled(on);
	}

	/**
	 * Moves the local clock to the hour of the weekday (0: today) by changing the time zone; a
	 * SimpleTimeZone takes offsets of whole days.
	 */
	private static void setClock(int day, int hour) {
		ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
		int minutes = (hour * 60 - utc.getHour() * 60 - utc.getMinute() + 2 * 1440 + 720) % 1440 - 720;
		int today = utc.plusMinutes(minutes).getDayOfWeek().getValue() % 7 + 1;
		minutes += day == 0 ? 0 : (day - today + 7) % 7 * 1440;
		TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "Clock"));
	}

	/** The armed dose alarm, or the questionnaire one. */
	private ScheduledAlarm alarm(boolean dose) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (intent(alarm).hasExtra(IDS) == dose) {
				return alarm;
			}
		}
		return null;
	}

	private static Intent intent(ScheduledAlarm alarm) {
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertNotNull(intent);
		return intent;
	}
}
