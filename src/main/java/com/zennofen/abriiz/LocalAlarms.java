package com.zennofen.abriiz;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.zennofen.abriiz.data.Dose;
import com.zennofen.abriiz.data.DoseSchedule;
import com.zennofen.abriiz.data.Patient;
import com.zennofen.abriiz.data.Prescription;
import com.zennofen.abriiz.data.PrescriptionMap;
import com.zennofen.abriiz.data.ThemeType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One receiver serves both dose alarms, which carry the "Ids" extra, and the questionnaire alarm,
 * which carries requestCode 1519. Each firing reschedules the next dose alarm.
 */
public class LocalAlarms extends BroadcastReceiver {

   private static final String TAG = "LocalAlarms";

   @Override
   public void onReceive(final Context context, final Intent intent) {

      // Reading the patient file and building notifications run off the main thread. goAsync keeps
      // the broadcast, and so the process, alive until that work finishes.
      final PendingResult pending = goAsync();
      AsyncTask<Void, Void, Void> load = new AsyncTask<Void, Void, Void>() {

         @Override
         protected Void doInBackground(Void... params) {

             Patient patient = Patient.readFromFile(context);

             if ( patient != null ) {
                 // Notify first, then schedule the next slot. setAlarm replaces any pending dose
                 // alarm, so only one is ever waiting.
                 showNotification( patient, intent );
                 setAlarm( patient );
             }

            pending.finish();
            return null;
         }
      };

      load.execute();
   }

   // Single Alarm Receiver - controls all notifications

   private static void showNotification(Patient patient, Intent intent) {
       // A flat list of pairs: prescription id, then dose id. [12, 0, 12, 1] means doses 0 and 1
       // of prescription 12.
       ArrayList<Integer> ids = intent.getIntegerArrayListExtra("com.zennofen.abriiz.Ids");

       // Expect even ids
       if ( ids == null || ids.size()%2 != 0 ) {

           // Do notification for questionaire
           int requestCode = intent.getExtras().getInt("requestCode");
           // Only the questionnaire alarm posts here. An odd-sized or absent list with any other
           // requestCode posts nothing.
           if ( requestCode == 1519 ) {

              String title = patient.getContext().getString(R.string.app_name);
              String msg = patient.getContext().getString(R.string.questionaires_notification_content);
              String count = null;

              NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
              inboxStyle.addLine(msg);

              NotificationCompat.Builder builder = new NotificationCompat.Builder(patient.getContext())
                  .setSmallIcon(R.drawable.ic_launcher)
                  .setContentTitle(title)
                  .setContentText(msg)
                  .setContentInfo(count)
                  .setStyle(inboxStyle)
                  .setAutoCancel(true)
                  .setDefaults(Notification.DEFAULT_ALL);

               // Pass PendingIntent to the notification builder
               builder.setContentIntent(getQuestionaireNotificationIntent(patient.getContext()));

               NotificationManager mgr = (NotificationManager) patient.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
               // Notification id 0 is shared with dose reminders, so each replaces the other.
               mgr.notify(0, builder.build());
           }

           return;
       }

       // Keeps the same pair layout as ids, so that Daily receives only the missed doses.
       ArrayList<Integer> missedIds = new ArrayList<Integer>(ids.size());
       List<String> missedNames = new ArrayList<String>();
       String msg = null;
       String count = null;

       NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
       PrescriptionMap prescriptions = patient.getBasicInformation().getPrescriptions();

       // Check to see if medicine is taken or not
       // id is in pair: presc id and dose id
       for (int i=0; i<ids.size(); i+=2 )
       {
           Integer prescId = ids.get( i   );
           Integer doseId  = ids.get( i+1 );

           Prescription presc = prescriptions.get( prescId );

           // Taken state comes from today's record and the name from the basic information. Only
           // doses not yet taken are listed.
           Dose dose = patient.getToday().getPrescriptions().get( prescId ).getDoses().get( doseId );
           if ( !dose.isTaken() ) {
               missedIds.add( prescId );
               missedIds.add( doseId  );

               String name = presc.getPrescriptionName();
               missedNames.add( name );
               inboxStyle.addLine( name );
           }
       }

       // If at least one dose is not taken, do notification
       if ( missedIds.size() > 0 ) {
           msg = TextUtils.join(", ", missedNames);

           // Show count if >1 prescriptions that needs taking
           if (missedNames.size() > 1) {
               // Counts doses, not prescriptions. Two untaken doses of one prescription list its
               // name twice and show "(2)".
               count = String.format(Locale.getDefault(), "(%d)", missedNames.size());
           }

           // Notification title comes from the current theme's attributes
           ThemeType themeType = ThemeType.current(patient.getContext());
           TypedArray msgTypedArray = themeType.getAttributes(patient.getContext());
           String title = msgTypedArray.getString(R.styleable.abriiz_theme_at16_missed_medication_title);
           // The TypedArray must be recycled after reading. Nothing may read it afterwards.
           msgTypedArray.recycle();

           NotificationCompat.Builder builder = new NotificationCompat.Builder(patient.getContext())
               .setSmallIcon(R.drawable.ic_launcher)
               .setContentTitle(title)
               .setContentText(msg)
               .setContentInfo(count)
               .setStyle(inboxStyle)
               .setAutoCancel(true)
               .setDefaults(Notification.DEFAULT_ALL);

           // Pass PendingIntent to the notification builder
           builder.setContentIntent(getNotificationIntent(patient.getContext(), missedIds));

           NotificationManager mgr = (NotificationManager) patient.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
           mgr.notify(0, builder.build());
       }
   }

   private static PendingIntent getNotificationIntent(Context context, ArrayList<Integer> ids) {
       Intent i;

       // From API 12 the notification opens Daily directly. Older versions go through Abriiz with
       // LaunchActivity 1, while the questionnaire uses 3.
       if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ) {
           i = new Intent(context, Daily.class);
       } else {
           i = new Intent(context, Abriiz.class);
           i.putExtra( "com.zennofen.abriiz.LaunchActivity", 1);
       }

       i.putIntegerArrayListExtra( "com.zennofen.abriiz.Ids", ids);

       /*
       // The stack builder object will contain an artificial back stack for the started Activity.
       // This ensures that navigating backward from the Activity leads out of your application to
       // Home screen.
       */
       TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
       // Adds the back stack for the Intent (but not the Intent itself)
       stackBuilder.addParentStack(Daily.class);
       // Adds the Intent that starts the Activity to the top of the stack
       stackBuilder.addNextIntent(i);

       // FLAG_UPDATE_CURRENT puts the latest missed Ids into a matching existing PendingIntent.
       PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

       return resultPendingIntent;
   }

    private static PendingIntent getQuestionaireNotificationIntent(Context context) {
        Intent i;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ) {
            i = new Intent(context, Questionaires.class);
        } else {
            i = new Intent(context, Abriiz.class);
            i.putExtra( "com.zennofen.abriiz.LaunchActivity", 3);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Questionaires.class);
        stackBuilder.addNextIntent(i);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

        return resultPendingIntent;
    }

   /**
    * extra is the PendingIntent flag set.
    */
   private static PendingIntent getAlarmIntent(Context context, int extra, ArrayList<Integer> ids) {
       Intent i = new Intent(context, LocalAlarms.class);

       i.putIntegerArrayListExtra( "com.zennofen.abriiz.Ids", ids);

       // Request code 0 and the same component give an equal PendingIntent on every call, because
       // extras are ignored when matching. So AlarmManager.set replaces the previous dose alarm.
       PendingIntent pi = PendingIntent.getBroadcast( context, 0, i, extra );

       return pi;
   }

   public static void setAlarm(Patient patient) {

      if ( patient != null ) {
         // Schedules a single alarm for the earliest upcoming dose slot. If there are no doses,
         // nothing is scheduled and any pending dose alarm is left as is.
         NextDoses nd = getNextDoses( patient );

         if ( nd != null ) {

            // Build a list of prescription ids in pair with dose id
            ArrayList<Integer> ids = new ArrayList<Integer>();

            for ( DoseSchedule ds : nd.Doses ) {
               ids.add( ds.getPrescription().getPrescriptionId() );
               ids.add( ds.getDose().getDoseId() );
            }

            PendingIntent pi = getAlarmIntent( patient.getContext(), PendingIntent.FLAG_UPDATE_CURRENT, ids );
            AlarmManager mgr = (AlarmManager) patient.getContext().getSystemService(Context.ALARM_SERVICE);

            // set fires once. Repetition relies on onReceive calling setAlarm again after each
            // firing.
            mgr.set( AlarmManager.RTC_WAKEUP, nd.AlarmTime.getTimeInMillis(), pi );
         }
      }
   }

    /**
     * The time is expected as "HH:mm" in 24-hour form. Without a colon, split yields one element
     * and reading index 1 throws. Non-numeric parts throw NumberFormatException.
     */
    public static void setQuestionaireAlarm( Patient patient ) {

        String timeToQuestionaire = patient.getBasicInformation().getQuestionaireTimeToNotify();
        String questionaireLink = patient.getBasicInformation().getQuestionaireLink();
        if ( timeToQuestionaire != null && questionaireLink != null ) {

            // Calender will set date default to today.
            Calendar q_date = Calendar.getInstance();

            String[] q_time_txt = timeToQuestionaire.split(":");
            Integer q_time_hr = Integer.parseInt( q_time_txt[0] );
            Integer q_time_min = Integer.parseInt( q_time_txt[1] );

            // Set the time to extracted values from the timeToQuestionaire
            q_date.set(Calendar.HOUR_OF_DAY, q_time_hr);
            q_date.set(Calendar.MINUTE, q_time_min);
            q_date.set(Calendar.SECOND, 0);
            q_date.set(Calendar.MILLISECOND, 0);

            // Get today
            Calendar today = Calendar.getInstance();

            // If today already passed the q_date, then add one day
            if ( q_date.getTime().before( today.getTime() )) {
                // With "09:30" set at 14:00, the alarm goes to tomorrow at 09:30. Seconds are
                // zeroed, so a time in the current minute also moves to tomorrow.
                q_date.add(Calendar.DATE, 1);
            }

            int extraNumber = 1519;
            Intent intent = new Intent(patient.getContext(), LocalAlarms.class);
            intent.putExtra( "requestCode", extraNumber );

            // Request code 1519 keeps this PendingIntent separate from the dose alarm's code 0, so
            // neither replaces the other. onReceive recognises the alarm by the same number in the
            // extra.
            PendingIntent pi = PendingIntent.getBroadcast( patient.getContext(), extraNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT );

            AlarmManager mgr = (AlarmManager) patient.getContext().getSystemService(Context.ALARM_SERVICE);

            // Set the alarm receiver with new day
            mgr.set( AlarmManager.RTC_WAKEUP, q_date.getTimeInMillis(), pi );

            Log.d(TAG, String.format("Questionaire Alarm set for: %1$tF %1tr", q_date.getTimeInMillis()));
        }
    }

   /**
    * Both schedules must be sorted by getTime() ascending, with equal times adjacent. Returns null
    * when both are empty.
    */
   private static NextDoses getNextDoses(Patient patient) {
      if ( patient != null ) {
         PrescriptionMap prescriptions = patient.getBasicInformation().getPrescriptions();
         List<DoseSchedule> weekday = prescriptions.getWeekdaySchedule();
         List<DoseSchedule> weekend = prescriptions.getWeekendSchedule();

         if ( weekday.size() != 0 || weekend.size() != 0 ) {
            /*
             *  Start with 'now' as the current time and 'time' as the next dose time
             *  Algorithm goes as follow:
             *  1.  Schedule List will be initialized to Weekday or Weekend depending on what 'now' is
             *  2.  nextDoseIndex is determined, this will be index of every single schedule in the 
             *       corresponding time and date.
             *      2.1   if nextDoseIndex == -1, then look for rest of today, increment schedule date
             *      2.2   if rest of the day is also empty, then look for tomorrow, increment schedule date
             *      2.3   If schedule switch day (Friday night or Sunday night) met, then need to switch schedule
             *  3.  The next dose in the schedule will then be get
             *  4.  We set 'time' to match this dose
             *  5.  We record all doses in this time slot, so that it can be process together to minimize
             *       number of alarms pending. Notification can later group them together.
             */
            List<DoseSchedule> schedule;
            int nextDoseIndex;

            Calendar now = Calendar.getInstance();

            // Initialize time to be just the date, start of the day 00:00:00
            // We will ignore time and do not care it, as nextDose will contains the
            // correct time hh:mm
            Calendar time = (Calendar) now.clone();
            // Truncated to today's midnight. The hour and minute come from the chosen dose.
            time.set(Calendar.HOUR_OF_DAY, 0);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);

            // Step 1
            if ( weekday.size() == 0 ) {
               // Weekend-only schedule: on a weekday, or if no dose is left today, take the first
               // one and move to tomorrow. Then roll forward to Saturday or Sunday.
               schedule = weekend;
               nextDoseIndex = getNextDoseIndex( now, schedule );

               if ( nextDoseIndex == -1 || isWeekday( now ) ) {
                  nextDoseIndex = 0;
                  // Adding to DAY_OF_WEEK moves the date forward by whole days, across month and
                  // year ends.
                  time.add(Calendar.DAY_OF_WEEK, 1);
               }

               ensureWeekend( time );

            } else if ( weekend.size() == 0 ) {
               // Weekday-only schedule: same as above, rolling forward to Monday through Friday.
               schedule = weekday;
               nextDoseIndex = getNextDoseIndex( now, schedule );

               if ( nextDoseIndex == -1 || !isWeekday( now ) ) {
                  nextDoseIndex = 0;
                  time.add(Calendar.DAY_OF_WEEK, 1);
               }

               ensureWeekday( time );

            } else {
               boolean isWeekday = isWeekday( now );

               if ( isWeekday ) {
                  schedule = weekday;
               } else {
                  schedule = weekend;
               }

               nextDoseIndex = getNextDoseIndex( now, schedule );

               // No dose is left today, so take the first dose tomorrow. On Friday, tomorrow uses
               // the weekend list, and on Sunday the weekday list.
               if ( nextDoseIndex == -1 ) {

                  // Step 2.1
                  nextDoseIndex = 0;
                  time.add(Calendar.DAY_OF_WEEK, 1);

                  if ( isScheduleSwitchDay(now) ) {
                     if ( isWeekday ) {
                        schedule = weekend;
                     } else {
                        schedule = weekday;
                     }
                  }
               }
            }

            // Step 3
            DoseSchedule nextDose = schedule.get( nextDoseIndex );

            // Step 4
            time.set( Calendar.HOUR_OF_DAY, nextDose.getHours() );
            time.set( Calendar.MINUTE, nextDose.getMinutes() );

            // Step 5
            NextDoses nextDoses = new NextDoses();
            nextDoses.AlarmTime = time;
            nextDoses.Doses = new ArrayList<DoseSchedule>();
            nextDoses.Doses.add( nextDose );

            int timeFlag = nextDose.getTime();
            // Adds the following entries with the same time, so one alarm covers them all. Only
            // adjacent entries are compared, and the scan stops at the end of the list.
            for ( int thisDose = nextDoseIndex; thisDose<schedule.size()-1; ++thisDose ) {
               DoseSchedule doseInNextDose = schedule.get( thisDose+1 );
               if ( doseInNextDose.getTime() != timeFlag ) {
                  break;
               }
               nextDoses.Doses.add( doseInNextDose );
            }

            return nextDoses;
         }
      }

      return null;
   }

   private static boolean isWeekday(Calendar now) {
      // Saturday and Sunday are the weekend. Every other day is a weekday.
      return !(now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY);
   }

   private static boolean isScheduleSwitchDay(Calendar now) {
      // Days whose next day falls in the other schedule list.
      return (now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || now.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY);
   }

   private static void ensureWeekday(Calendar cal) {
      int day = cal.get(Calendar.DAY_OF_WEEK);
      // Advances at most 2 days, from Saturday to Monday.
      while (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
         cal.add(Calendar.DAY_OF_WEEK, 1);
         day = cal.get(Calendar.DAY_OF_WEEK);
      }
   }

   private static void ensureWeekend(Calendar cal) {
      int day = cal.get(Calendar.DAY_OF_WEEK);
      // Advances at most 5 days, from Monday to Saturday.
      while (day != Calendar.SATURDAY && day != Calendar.SUNDAY) {
         cal.add(Calendar.DAY_OF_WEEK, 1);
         day = cal.get(Calendar.DAY_OF_WEEK);
      }
   }

   private static int getNextDoseIndex(Calendar now, List<DoseSchedule> schedule) {
      // Return -1 if there are no more ticks left in today
      int nextTick = -1;
      // Minutes since midnight: 14:05 gives 845. This is compared with getTime() in the same unit.
      int now_flag = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
      int time_flag = 0;

      for ( int i=0; i<schedule.size(); ++i ) {
         time_flag = schedule.get( i ).getTime();
         // Strict comparison, so a dose in the current minute is not counted as next.
         if ( now_flag < time_flag ) {
            nextTick = i;
            break;
         }
      }

      return nextTick;
   }

   /**
    * Alarm time and every dose due at that time.
    */
   private static class NextDoses {
      Calendar AlarmTime;
      List<DoseSchedule> Doses;
   }
}
