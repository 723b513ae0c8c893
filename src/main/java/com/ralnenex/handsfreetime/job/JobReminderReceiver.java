/*
 * Posts job reminder notifications when a broadcast arrives. The id comes from the last path
 * segment of the intent's data URI, and the intent's MIME type picks the branch. For the reminder
 * type it loads the reminder and, if it is enabled, has a job and is due, posts a notification
 * with Stop and Snooze actions. For the job type it loads the job and, if its open activity is an
 * unfinished break, posts an end-break notification with Start and Snooze actions. Any other type,
 * or an id that does not parse, does nothing.
 */
package com.ralnenex.handsfreetime.job;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Reminder;

import javax.inject.Inject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import unnamed.ActivityPager;
import unnamed.Intents;
import unnamed.ReminderSchema;
import unnamed.JobReminderScheduler;
import unnamed.LocationDao;
import unnamed.LocationReminderStore;
import unnamed.LongParser;
import unnamed.SoundUtilsKt;

public final class JobReminderReceiver extends BroadcastReceiver {
    @Inject public LocationReminderStore jobReminderStore;
    @Inject public LocationDao jobStore;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The stores are injected here, before any use below, since the receiver takes them from
        // the app component rather than a constructor.
        SoundUtilsKt.getEasyHours(context).getComponent().inject(this);
        Uri data = intent.getData();
        // A missing URI, or a last segment LongParser cannot read, yields null and the broadcast
        // is ignored.
        Long id = LongParser.parseLong(data != null ? data.getLastPathSegment() : null);
        if (id != null) {
            String type = intent.getType();
            String contentType = ReminderSchema.LocationReminderColumns.getContentType();
            if (Intrinsics.areEqual(type, contentType)) {
                LocationReminderStore locationReminderStore = this.jobReminderStore;
                Reminder reminder = locationReminderStore.findById(id.longValue());
                if (reminder != null) {
                    JobReminderScheduler scheduler = new JobReminderScheduler(context);
                    Job job = reminder != null ? reminder.job : null;
                    // Disabled reminders and reminders without a job are skipped silently.
                    if (reminder != null && reminder.isEnabled && job != null) {
                        long currentTimeMillis = System.currentTimeMillis();
                        ActivityPager activityPager = null;
                        boolean due = false;
                        // DailyAt is due whenever it fires. Weekly and DailyAfter are due only
                        // once getBreakMinutes of the weekly or daily total reaches
                        // durationInMinutes, so a 60-minute reminder with 45 minutes counted stays
                        // quiet. Any other type leaves due false and posts nothing.
                        if (Intrinsics.areEqual(Reminder.ReminderType.DailyAt, reminder.reminderType)) {
                            activityPager = scheduler.getDailyTotal(job, currentTimeMillis);
                            due = true;
                        } else if (Intrinsics.areEqual(Reminder.ReminderType.Weekly, reminder.reminderType)) {
                            activityPager = scheduler.getWeeklyTotal(job, currentTimeMillis);
                            due = activityPager.getBreakMinutes() >= reminder.durationInMinutes;
                        } else if (Intrinsics.areEqual(Reminder.ReminderType.DailyAfter, reminder.reminderType)) {
                            activityPager = scheduler.getDailyTotal(job, currentTimeMillis);
                            due = activityPager.getBreakMinutes() >= reminder.durationInMinutes;
                        }
                        if (due) {
                            String message = reminder.message;
                            // Without a custom message, the text is the reminder string, a
                            // newline, then every daily total for the job joined by spaces; a
                            // limit of -1 keeps all entries.
                            if (message == null) {
                                StringBuilder builder = new StringBuilder()
                                        .append(scheduler.context.getString(R.string.reminderMessage)).append("\n");
                                message = builder.append(CollectionsKt.joinToString(
                                        scheduler.getDailyTotalsOf(job, activityPager), " ", "", "", -1, "...", null))
                                        .toString();
                            }
                            NotificationCompat.Builder buildNotification =
                                    JobReminderScheduler.buildNotification(scheduler, job, message, null, null, null, 28);
                            // Sound is attached only when it is enabled in the app settings.
                            if (scheduler.getAppSettings().isSoundEnabled()) {
                                buildNotification.setSound(SoundUtilsKt.getResourceUri(scheduler.context, R.raw.crystal_clear));
                            }
                            CharSequence string = scheduler.context.getResources().getString(R.string.stop);
                            Context applicationContext = scheduler.context.getApplicationContext();
                            // Stop fires the service intent from Intents.stopJob, tagged
                            // onClockOutReminderStop, and Snooze fires the one from
                            // Intents.snoozeReminder; both PendingIntents use request code 0 and
                            // no flags.
                            Intent stopJob = Intents.stopJob(scheduler.context, job, null, "onClockOutReminderStop", 4);
                            buildNotification.addAction(R.drawable.white_timer, string,
                                    PendingIntent.getService(applicationContext, 0, stopJob, 0));
                            CharSequence string2 = scheduler.context.getResources().getString(R.string.snooze);
                            Context applicationContext2 = scheduler.context.getApplicationContext();
                            Intent snoozeReminder = Intents.snoozeReminder(scheduler.context, reminder);
                            buildNotification.addAction(R.drawable.white_snooze, string2,
                                    PendingIntent.getService(applicationContext2, 0, snoozeReminder, 0));
                            scheduler.showNotification(job, message, buildNotification);
                        }
                    }
                }
            } else {
                String contentType2 = ReminderSchema.JobSchema.getContentType();
                if (Intrinsics.areEqual(type, contentType2)) {
                    LocationDao locationDao = this.jobStore;
                    Job job = locationDao.getJob(id.longValue());
                    if (job != null) {
                        JobReminderScheduler scheduler = new JobReminderScheduler(context);
                        if (job != null) {
                            long currentTimeMillis2 = System.currentTimeMillis();
                            // Finds the job's open activity at the current time; the notification
                            // is posted only when that activity is a break with no end time.
                            JobActivity findActive = scheduler.getJobActivityStore2().findOpenActivity(job.id, currentTimeMillis2);
                            if (findActive != null && findActive.endTime == null
                                    && Intrinsics.areEqual(findActive.type, JobActivity.ActivityType.Break)) {
                                String string3 = scheduler.context.getString(R.string.endBreakReminderMessage);
                                NotificationCompat.Builder buildNotification2 =
                                        JobReminderScheduler.buildNotification(scheduler, job, string3, null, null, null, 28);
                                if (scheduler.getAppSettings().isSoundEnabled()) {
                                    buildNotification2.setSound(SoundUtilsKt.getResourceUri(scheduler.context, R.raw.crystal_clear));
                                }
                                CharSequence string4 = scheduler.context.getResources().getString(R.string.start);
                                Context applicationContext3 = scheduler.context.getApplicationContext();
                                // The action labelled Start sends the Intents.stopBreak intent,
                                // and Snooze sends Intents.snoozeBreak for the job.
                                Intent stopBreak = Intents.stopBreak(scheduler.context, job, null, "onBreakReminderStart", 4);
                                buildNotification2.addAction(R.drawable.white_timer, string4,
                                        PendingIntent.getService(applicationContext3, 0, stopBreak, 0));
                                CharSequence string5 = scheduler.context.getResources().getString(R.string.snooze);
                                Context applicationContext4 = scheduler.context.getApplicationContext();
                                Intent snoozeBreak = Intents.snoozeBreak(scheduler.context, job);
                                buildNotification2.addAction(R.drawable.white_snooze, string5,
                                        PendingIntent.getService(applicationContext4, 0, snoozeBreak, 0));
                                scheduler.showNotification(job, string3, buildNotification2);
                            }
                        }
                    }
                }
            }
        }
    }
}
