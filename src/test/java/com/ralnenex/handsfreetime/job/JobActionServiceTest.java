/*
 * Robolectric tests that build intents with the app's Intents factory and run them straight
 * through JobActionService.onHandleIntent. They then check the time-entry rows, the alarms set
 * through AlarmManager and the activity started. Every call goes through handle, which posts a
 * notification first and asserts the tray is empty afterwards, so each action is also checked for
 * clearing notifications. alarmFor finds an alarm by the data Uri of its PendingIntent's saved
 * intent, which is how the snooze test tells the reminder's alarm from the break's.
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

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.Intents;
import unnamed.ReminderInsertTask;
import unnamed.ReminderSchema;

/** A9: the notification and widget actions, sent with the app's own intents. */
@RunWith(RobolectricTestRunner.class)
public class JobActionServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Created but never started by the system; intents reach it only through direct onHandleIntent
     * calls from handle.
     */
    private final JobActionService service = Robolectric.buildService(JobActionService.class).create().get();

    /** Runs one action; every action clears the app's notifications. */
    private void handle(Intent intent) {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 99 that only has to exist, so that clearing it shows as a count
        // of zero.
        notifications.notify(99, new Notification.Builder(context, "serviceChannelId").setContentTitle("x").build());
        service.onHandleIntent(intent);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The alarm whose broadcast carries the given data. */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Uri data) {
        // Walks every scheduled alarm and compares Uris with equals; returns null when none match,
        // which the callers turn into an assertion message.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (data.equals(shadowOf(alarm.operation).getSavedIntent().getData())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void startBreakAndStop() {
        Job job = saveJob("Bakery", false);
        // Start opens one billable entry with no end.
        handle(Intents.startJob(context, job, "Today Widget", 8));
        List<JobActivity> rows = activities();
        assertEquals(1, rows.size());
        assertEquals(JobActivity.ActivityType.Billable, rows.get(0).type);
        assertNull(rows.get(0).endTime);

        // The break closes the running billable row and opens a Break row after it, so the
        // id-sorted list holds two rows.
        handle(Intents.startBreak(context, job));
        rows = activities();
        assertEquals(2, rows.size());
        assertNotNull(rows.get(0).endTime);
        assertEquals(JobActivity.ActivityType.Break, rows.get(1).type);
        assertNull(rows.get(1).endTime);

        // Ending the break starts work again.
        handle(Intents.stopBreak(context, job, null, "onBreakReminderStart", 4));
        // The break row is closed and a third, billable row follows it.
        rows = activities();
        assertEquals(3, rows.size());
        assertNotNull(rows.get(1).endTime);
        assertEquals(JobActivity.ActivityType.Billable, rows.get(2).type);

        // Stop leaves every row, billable and break alike, with an end time.
        handle(Intents.stopJob(context, job, null, null, 12));
        for (JobActivity row : activities()) {
            assertNotNull(row.endTime);
        }
    }

    @Test
    public void snoozesPostponeByOneMinute() {
        saveJob("Library", false);
        Job job = saveJob("Bakery", false);
        // The reminder is inserted inside an exclusive database run through ReminderInsertTask,
        // which returns the stored reminder whose id the alarm lookup uses.
        Reminder reminder = component().getDao().getDatabase().runExclusive(
                new ReminderInsertTask(component().getDao(), Reminder.Companion.create(Reminder.ReminderType.DailyAfter, job)));
        long minute = TimeUnit.MINUTES.toMillis(1);

        // before and the time read after the call bound the trigger: it must lie between before +
        // 1 min and now + 1 min, so a snooze of any other length fails.
        long before = System.currentTimeMillis();
        handle(Intents.snoozeReminder(context, reminder));
        // The reminder's alarm is found by the reminder's Uri, while the break snooze below is
        // found by the job's Uri.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(ReminderSchema.LocationReminderColumns.ReminderUris.forReminder(reminder.id));
        assertNotNull("the reminder is set again", alarm);
        assertTrue(alarm.getTriggerAtMs() >= before + minute && alarm.getTriggerAtMs() <= System.currentTimeMillis() + minute);

        before = System.currentTimeMillis();
        handle(Intents.snoozeBreak(context, job));
        alarm = alarmFor(ReminderSchema.JobSchema.JobUris.forJob(job.id));
        assertNotNull("the break end is set", alarm);
        assertTrue(alarm.getTriggerAtMs() >= before + minute && alarm.getTriggerAtMs() <= System.currentTimeMillis() + minute);
    }

    @Test
    public void deleteRemovesAnEntryAndViewOpensTheJobList() {
        Job job = saveJob("Bakery", false);
        handle(Intents.startJob(context, job, null, 4));
        handle(Intents.stopJob(context, job, null, null, 12));
        // The only row, made by the start and stop above.
        long id = activities().get(0).id;
        // A delete action carrying that entry's Uri as its data removes the row.
        handle(new Intent(context, JobActionService.class).setAction(Intent.ACTION_DELETE)
                .setData(ReminderSchema.JobActivitySchema.LocationActivityColumnsCompanion.forActivity(id)));
        assertEquals(0, activities().size());

        // View leaves the database alone and starts an ACTION_VIEW activity for the job's Uri,
        // which the package manager resolves to JobDashboardActivity.
        handle(Intents.viewJob(context, job, "Today Widget", 8));
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(ReminderSchema.JobSchema.JobUris.forJob(job.id), started.getData());
        assertEquals(JobDashboardActivity.class.getName(),
                context.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }
}
