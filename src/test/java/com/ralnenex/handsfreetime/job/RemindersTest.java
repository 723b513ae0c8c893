/*
 * Drives the app's reminder, break-end and clock-in/out notifications under Robolectric. Each test
 * saves a job, records clock actions through the app database helper and finds the alarm the app
 * scheduled by its data URI. It then delivers that alarm's saved intent straight to
 * JobReminderReceiver and reads what was posted under the job's id. The default time zone is
 * swapped before each test so local time sits in the noon hour, and restored after. Notification
 * actions are checked against the pending intents Intents builds, and the snooze action is run
 * through JobActionService to see the alarm move.
 */
package com.ralnenex.handsfreetime.job;

import static com.ralnenex.handsfreetime.job.JobDashboardActivityTest.saveJob;
import static com.ralnenex.handsfreetime.job.JobsTest.activities;
import static com.ralnenex.handsfreetime.job.JobsTest.component;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Reminder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityAction;
import unnamed.AppSettings;
import unnamed.Intents;
import unnamed.ReminderInsertTask;
import unnamed.ReminderSchema;

/** I1-I6: reminder and break-end alarms, their notifications and actions, clock-in/out notices. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shared by fire and the geofence test, which read posted notifications from its shadow by job
     * id.
     */
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final long hour = TimeUnit.HOURS.toMillis(1);
    /**
     * Holds the zone that was default before setUp so tearDown can put it back;
     * TimeZone.setDefault changes the whole JVM and would otherwise reach later tests.
     */
    private TimeZone zone;

    /** Local time near noon, so "8 hours ago" is still today. */
    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Shifting by 12 minus the current UTC hour puts local time in the noon hour: at 20:xx UTC
        // the offset is -8 and the zone GMT-8, and at 03:xx UTC it is +9 and GMT+9. An entry 9
        // hours back then still falls on today's date.
        int offset = 12 - utcHour;
        // A negative offset already carries its minus sign, so only a zero or positive one needs
        // the plus.
        TimeZone.setDefault(TimeZone.getTimeZone(offset >= 0 ? "GMT+" + offset : "GMT" + offset));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Returns the first scheduled alarm whose pending intent carries this data URI, or null when
     * none does. Daily reminders are looked up by the reminder URI and break ends by the job URI.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Uri data) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (data.equals(shadowOf(alarm.operation).getSavedIntent().getData())) {
                return alarm;
            }
        }
        return null;
    }

    /** Delivers the alarm's broadcast the way AlarmManager would; returns what was posted for the job. */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm, Job job) {
        // Cleared first, so a null result means this firing posted nothing, rather than an older
        // notification still being found.
        notifications.cancelAll();
        // The receiver is called directly with the alarm's intent, so the trigger time plays no
        // part and the test decides when the alarm goes off.
        new JobReminderReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        // Runs anything the receiver posted to the main looper, so a notification posted that way
        // is present before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up under the job id narrowed to int.
        return shadowOf(notifications).getNotification((int) job.id);
    }

    /**
     * filterEquals compares action, data, type, component and categories but not extras, so extras
     * in the action's intent go unchecked.
     */
    private static void assertAction(Notification notification, int index, String title, Intent expected) {
        Notification.Action action = notification.actions[index];
        assertEquals(title, action.title.toString());
        assertTrue(expected.filterEquals(shadowOf(action.actionIntent).getSavedIntent()));
    }

    /**
     * Returns the job as the app cache holds it, read back by the id the saved job got.
     */
    private Job job(String name) {
        Job job = saveJob(name, false);
        return component().getCache().getJob(job.id);
    }

    @Test
    public void dailyReminderAlarmNotifiesWithStopAndSnooze() {
        Job job = job("Bakery");
        // Saved as JobEditActivity.saveReminder saves it.
        Reminder reminder = Reminder.Companion.create(Reminder.ReminderType.DailyAfter, job);
        reminder.isEnabled = true;
        // The insert runs under the database's exclusive runner before the job is saved again by
        // id; the reminder URI below is built from reminder.id after this insert.
        component().getDao().getDatabase().runExclusive(new ReminderInsertTask(component().getDao(), reminder));
        component().getAppDatabaseHelper().saveJob(job.id);
        Uri data = ReminderSchema.LocationReminderColumns.ReminderUris.forReminder(reminder.id);
        assertNull("no open entry today, no alarm", alarmFor(data));

        // Worked 5 hours earlier today, clocked in again now: the 8-hour reminder is due in 3 hours.
        long now = System.currentTimeMillis();
        component().getAppDatabaseHelper().insertStartTimeForAction(
                new ActivityAction(job.id, ActivityAction.ActionType.Start, false, now - 9 * hour, null, null, 48), false, true);
        component().getAppDatabaseHelper().insertEndTimeForAction(
                new ActivityAction(job.id, ActivityAction.ActionType.Stop, false, now - 4 * hour, null, null, 48), false, true);
        component().getAppDatabaseHelper().insertStartTimeForAction(
                new ActivityAction(job.id, ActivityAction.ActionType.Start, false, now, null, null, 48), false, true);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(data);
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The one-minute tolerance covers the time between reading now and the app computing the
        // trigger.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 3 * hour)) < TimeUnit.MINUTES.toMillis(1));

        // Fired before the 8 hours are worked: nothing; after them: the reminder.
        assertNull(fire(alarm, job));
        // Firing right away found only 5 worked hours. Index 1 is taken as the entry started at
        // now; moving its start back 3 hours makes it 3 hours long, so the day reaches 5 + 3 = 8
        // and the next firing posts the reminder.
        JobActivity open = activities().get(1);
        open.startTime = open.startTime - 3 * hour;
        component().getAppDatabaseHelper().update(open);
        Notification notification = fire(alarm, job);
        assertNotNull(notification);
        // the job is still clocked in: the text says so, the actions stop or snooze
        assertTrue(notification.tickerText.toString().startsWith("You are still clocked in."));
        // The LED setting, on by default, lights the LED where no channel rules it.
        assertTrue((notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        assertEquals(2, notification.actions.length);
        assertAction(notification, 0, "Stop", Intents.stopJob(context, job, null, null, 4));
        assertAction(notification, 1, "Snooze", Intents.snoozeReminder(context, reminder));

        // Snooze sets the alarm one minute from now.
        long before = System.currentTimeMillis();
        // A freshly created service gets the Snooze action's saved intent on onHandleIntent, as
        // delivery of the pending intent would pass it.
        Robolectric.buildService(JobActionService.class).create().get()
                .onHandleIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        // The times read before and after the service call, each plus one minute, bound the new
        // trigger, so the check holds however long the call took.
        long trigger = alarmFor(data).getTriggerAtMs();
        assertTrue(trigger >= before + TimeUnit.MINUTES.toMillis(1) && trigger <= System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1));
    }

    @Test
    public void breakEndNotifiesWithStartAndSnoozeUnlessNotificationsAreOff() {
        Job job = job("Bakery");
        long now = System.currentTimeMillis();
        // As the dashboard's break picker starts a 15-minute break.
        component().getAppDatabaseHelper().insertStartTimeForAction(ActivityAction.Companion.startBreak(job.id, TimeUnit.MINUTES.toMillis(15)), false, true);
        // The break alarm is found by the job URI, not a reminder URI, and is due 15 minutes after
        // now.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(ReminderSchema.JobSchema.JobUris.forJob(job.id));
        assertNotNull(alarm);
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + TimeUnit.MINUTES.toMillis(15))) < TimeUnit.MINUTES.toMillis(1));

        Notification notification = fire(alarm, job);
        assertNotNull(notification);
        assertEquals("Your break is over.", notification.tickerText.toString());
        assertEquals(2, notification.actions.length);
        assertAction(notification, 0, "Start", Intents.stopBreak(context, job, null, null, 4));
        assertAction(notification, 1, "Snooze", Intents.snoozeBreak(context, job));

        // commit stores the setting synchronously, so the receiver reads notifications as off and
        // the same alarm fired again posts nothing.
        component().getSettings().sharedPreferences.edit().putBoolean(AppSettings.getNotificationsKey(), false).commit();
        assertNull(fire(alarm, job));
    }

    @Test
    public void geofenceClockInAndOutPostNotifications() {
        Job job = job("Bakery");
        // As LocationChangeDetectionService records a fence transition.
        long now = System.currentTimeMillis();
        // Unlike the daily test, the action's third argument and this call's second argument are
        // true, and the insert posts a clock-in notice; idling the looper lets it appear.
        component().getAppDatabaseHelper().insertStartTimeForAction(
                new ActivityAction(job.id, ActivityAction.ActionType.Start, true, now - hour, null, null, 48), true, true);
        shadowOf(Looper.getMainLooper()).idle();
        Notification in = shadowOf(notifications).getNotification((int) job.id);
        assertNotNull(in);
        assertEquals("Clocked in at Bakery", in.tickerText.toString());
        assertAction(in, 0, "Stop", Intents.stopJob(context, job, null, null, 12));
        assertAction(in, 1, "Break", Intents.startBreak(context, job));

        // Clocking out replaces the notice under the same job id with one whose only action is
        // Start.
        component().getAppDatabaseHelper().insertEndTimeForAction(
                new ActivityAction(job.id, ActivityAction.ActionType.Stop, true, now, null, null, 48), true, true);
        shadowOf(Looper.getMainLooper()).idle();
        Notification out = shadowOf(notifications).getNotification((int) job.id);
        assertEquals("Clocked out of Bakery", out.tickerText.toString());
        assertEquals(1, out.actions.length);
        assertAction(out, 0, "Start", Intents.startJob(context, job, null, 12));
    }
}
