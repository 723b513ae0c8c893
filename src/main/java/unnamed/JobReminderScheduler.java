/*
 * Drives reminder alarms and clock-in and clock-out notifications for jobs. Every dependency is
 * resolved lazily through the app component obtained from the context, so construction does no
 * lookups and each dependency is fetched on first use. rescheduleJob recomputes reminder alarms
 * through scheduleReminder and cancels job alarms. handleActivityChange posts a notification or
 * sets a break alarm when an activity starts or stops. All alarms go through setAlarm with
 * broadcast PendingIntents aimed at JobReminderReceiver.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.job.JobReminderReceiver;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Reminder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class JobReminderScheduler {
    /**
     * Holds the app component; every other lazy field reads through it, so it is resolved first
     * whichever dependency is used.
     */
    private final Lazy easyHoursComponent;
    private final Lazy messaging;
    private final Lazy preferences;
    private final Lazy alarmManager;
    private final Lazy jobReminderStore;
    private final Lazy jobActivityStore;
    private final Lazy jobStore;

    public static final Companion companion = new Companion((byte) 0);
    public final Context context;

    public JobReminderScheduler(Context context) {
        this.context = context;
        this.easyHoursComponent = LazyKt.lazy((Function0) new EasyHoursProvider());
        this.messaging = LazyKt.lazy((Function0) new MessagingProvider());
        this.preferences = LazyKt.lazy((Function0) new PreferencesProvider());
        this.alarmManager = LazyKt.lazy((Function0) new AlarmManagerProvider());
        this.jobReminderStore = LazyKt.lazy((Function0) new JobReminderStoreProvider());
        this.jobActivityStore = LazyKt.lazy((Function0) new JobActivityStoreProvider());
        this.jobStore = LazyKt.lazy((Function0) new JobStoreProvider());
    }

    /**
     * Static accessor the provider classes use to reach the shared component from inside their
     * invoke methods.
     */
    public static final AppComponent getEasyHoursComponent2(JobReminderScheduler scheduler) {
        return (AppComponent) scheduler.easyHoursComponent.getValue();
    }

    /**
     * Passing null covers every reminder with a job and every job from getJobs(true), while a job
     * limits both loops to that job. Each reminder is recomputed with no extra delay, but every
     * job alarm is cancelled, since setAlarm with false ignores the time passed.
     */
    public final void rescheduleJob(Job job) {
        for (Reminder reminder : this.getRemindersFor(job)) {
            this.scheduleReminder(reminder, 0L);
        }

        long now = System.currentTimeMillis();
        for (Job job1 : this.getJobsForScheduling(job)) {
            this.setAlarm(false, now, this.getJobPendingIntent(job1));
        }

    }

    /**
     * Only three cases act: a stop, a billable start, and a break start that carries a duration;
     * anything else does nothing. showNotification gates the two notification cases but not the
     * break alarm.
     */
    public final void handleActivityChange(Job job, ActivityAction activityUpdate, boolean showNotification) {

        if (Intrinsics.areEqual(activityUpdate.type, ActivityAction.ActionType.Stop)) {
            if (!showNotification) {
                return;
            }

            String ticker = this.context.getResources().getString(R.string.fenceClockOut, job.name);
            // Mask 20 sets bits 4 and 16 but not 8, so the title becomes the job name and both
            // body and big text become the joined totals: the formatted duration, then the
            // currency amount if shown, separated by one space, with -1 meaning no item limit.
            NotificationCompat.Builder builder = buildNotification(this, job, (CharSequence) ticker, null, (CharSequence) CollectionsKt.joinToString((Iterable) this.getDailyTotalsOf(job, this.getDailyTotal(job, activityUpdate.time)), (CharSequence) " ", "", "", -1, "...", null), null, 20);
            if (this.getAppSettings().isSoundEnabled()) {
                builder.setSound(SoundUtilsKt.getResourceUri(this.context, R.raw.chimey));
            }

            CharSequence startLabel = (CharSequence) this.context.getResources().getString(R.string.start);
            Context appContext = this.context.getApplicationContext();
            // Tapping Start sends this job's startJob service intent; the PendingIntent is made
            // from the application context with request code 0.
            builder.addAction(R.drawable.white_timer, startLabel, PendingIntent.getService(appContext, 0, Intents.startJob(this.context, job, null, 12), 0));
            this.showNotification(job, ticker, builder);
        } else if (Intrinsics.areEqual(activityUpdate.type, ActivityAction.ActionType.Start) && Intrinsics.areEqual(activityUpdate.activityType, JobActivity.ActivityType.Billable)) {
            if (!showNotification) {
                return;
            }

            String ticker = this.context.getResources().getString(R.string.fenceClockIn, job.name);
            // Mask 28 sets bits 4, 8 and 16, so the title is the job name and both the body and
            // the big text are the clock-in ticker.
            NotificationCompat.Builder builder = buildNotification(this, job, (CharSequence) ticker, null, null, null, 28);
            if (this.getAppSettings().isSoundEnabled()) {
                builder.setSound(SoundUtilsKt.getResourceUri(this.context, R.raw.chimey));
            }

            // Shows the time set in buildNotification, which is the moment the notification was
            // built.
            builder.setShowWhen(true);
            CharSequence stopLabel = (CharSequence) this.context.getResources().getString(R.string.stop);
            Context appContext = this.context.getApplicationContext();
            builder.addAction(R.drawable.white_timer_selected, stopLabel, PendingIntent.getService(appContext, 0, Intents.stopJob(this.context, job, null, null, 12), 0));
            CharSequence breakLabel = (CharSequence) this.context.getResources().getString(R.string._break);
            Context breakContext = this.context.getApplicationContext();
            // A running job's notification offers Stop and Break, both as service PendingIntents
            // made from the application context with request code 0.
            builder.addAction(R.drawable.white_snooze, breakLabel, PendingIntent.getService(breakContext, 0, Intents.startBreak(this.context, job), 0));
            this.showNotification(job, ticker, builder);
        } else if (Intrinsics.areEqual(activityUpdate.type, ActivityAction.ActionType.Start) && Intrinsics.areEqual(activityUpdate.activityType, JobActivity.ActivityType.Break) && activityUpdate.duration != null) {
            long now = System.currentTimeMillis();
            Long duration = activityUpdate.duration;
            // The break end uses an exact alarm on the job's PendingIntent, the same one
            // rescheduleJob cancels, so rescheduling this job also removes a pending break alarm.
            this.setAlarm(true, now + duration.longValue(), this.getJobPendingIntent(job));
        }

    }

    /**
     * true sets an alarm of type 0, RTC_WAKEUP, at the wall-clock time triggerAtMillis; false
     * cancels any alarm for the intent and ignores the time.
     */
    private final void setAlarm(boolean trusted, long triggerAtMillis, PendingIntent intent) {
        if (trusted) {
            // From API 19 plain set may be deferred and batched, so setExact is used there to fire
            // on time; older versions deliver set alarms at the requested time.
            if (Build.VERSION.SDK_INT >= 19) {
                this.getAlarmManager2().setExact(0, triggerAtMillis, intent);
                return;
            }

            this.getAlarmManager2().set(0, triggerAtMillis, intent);
            return;
        }

        this.getAlarmManager2().cancel(intent);
    }

    /**
     * Recomputes one reminder's alarm. It acts only when the reminder has a job and is enabled,
     * and the activity store finds an open activity for that job from the start of today;
     * otherwise any existing alarm is left as it was.
     */
    public final void scheduleReminder(Reminder reminder, long extraDelayMillis) {
        long now = System.currentTimeMillis();
        long dayStartMillis = CalendarRanges.CalendarUtil.truncateToDay(Long.valueOf(now)).getTimeInMillis();
        Job reminderJob = reminder.job;
        if (reminderJob != null && reminder.isEnabled && this.getJobActivityStore2().findOpenActivity(reminderJob.id, dayStartMillis) != null) {
            // A reminder type matched by none of the branches keeps -1, so with no extra delay it
            // falls before now and its alarm is cancelled.
            long triggerAtMillis = -1L;
            if (Intrinsics.areEqual(Reminder.ReminderType.DailyAfter, reminder.reminderType)) {
                ActivityPager totals = this.getDailyTotal(reminderJob, dayStartMillis);
                // Fires once the remaining minutes have passed: a 480-minute reminder with 300
                // minutes counted today fires 180 × 60000 = 10,800,000 ms from now. Once the total
                // passes the target the result is in the past, and with no extra delay the alarm
                // is cancelled below.
                triggerAtMillis = (reminder.durationInMinutes - (int) totals.getBreakMinutes()) * 60000 + now;
            } else if (Intrinsics.areEqual(Reminder.ReminderType.Weekly, reminder.reminderType)) {
                ActivityPager totals = this.getWeeklyTotal(reminderJob, dayStartMillis);
                // Same arithmetic against the week's billable total from getWeeklyTotal instead of
                // today's.
                triggerAtMillis = (reminder.durationInMinutes - (int) totals.getBreakMinutes()) * 60000 + now;
            } else if (Intrinsics.areEqual(Reminder.ReminderType.DailyAt, reminder.reminderType)) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(now);
                // The comparison below is strict, so a reminder for the current minute stays on
                // today rather than moving to tomorrow.
                long nowMins = DurationUtils.toTotalMinutes((long) c.get(Calendar.HOUR_OF_DAY), (long) c.get(Calendar.MINUTE));
                // A time of day already passed today moves to tomorrow
                if (reminder.timeInMinutes < nowMins) {
                    // For example, a 09:00 reminder checked at 10:15 is set for 09:00 tomorrow.
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }

                c.set(Calendar.HOUR_OF_DAY, (int) DurationUtils.hoursOf(reminder.timeInMinutes));
                c.set(Calendar.MINUTE, (int) DurationUtils.minutesOf(reminder.timeInMinutes));
                triggerAtMillis = CalendarRanges.CalendarUtil.truncate(c, Calendar.MINUTE).getTimeInMillis();
            }

            // The extra delay applies to every type, after the trigger time is computed.
            triggerAtMillis += extraDelayMillis;
            // Any trigger earlier than now cancels instead of setting, so no alarm is set for a
            // moment already past.
            this.setAlarm(triggerAtMillis >= now, triggerAtMillis, this.getReminderPendingIntent(reminder));
        }

    }

    /**
     * Sets the reminder's alarm again the given delay from now, whatever its type, so a snoozed
     * reminder fires once more after the delay.
     */
    public final void snooze(Reminder reminder, long delayMillis) {
        this.setAlarm(true, System.currentTimeMillis() + delayMillis, this.getReminderPendingIntent(reminder));
    }

    // Bits 4, 8 and 16 of defaultsMask replace message, additionalInfo and styledMessage with their defaults
    public static NotificationCompat.Builder buildNotification(JobReminderScheduler scheduler, Job job, CharSequence ticker, CharSequence message, CharSequence additionalInfo, CharSequence styledMessage, int defaultsMask) {
        if ((defaultsMask & 4) != 0) {
            message = (CharSequence) job.name;
        }

        CharSequence contentText;
        if ((defaultsMask & 8) != 0) {
            contentText = ticker;
        } else {
            contentText = additionalInfo;
        }

        if ((defaultsMask & 16) != 0) {
            styledMessage = contentText;
        }

        // The notification helper gets the job id cast to int along with the context.
        NotificationCompat.Builder builder = scheduler.getMessaging2().buildNotification(scheduler.context, (int) job.id);
        String jobColor = job.color;
        Integer parsedColor;
        int color;
        // The job's colour is used when present and parseable by ColorHelper; otherwise the
        // theme's default colour.
        if (jobColor != null && (parsedColor = ColorHelper.parseColor(jobColor)) != null) {
            color = parsedColor;
        } else {
            color = ThemeUtils.getDefaultColor(scheduler.context);
        }

        // The when time is the build time, and the content intent opens this job's view.
        NotificationCompat.Builder configured = builder.setColor(color).setTicker(ticker).setContentTitle(message).setContentText(contentText).setStyle((NotificationCompat.Style) (new NotificationCompat.BigTextStyle()).bigText(styledMessage)).setWhen(System.currentTimeMillis());
        Context context = scheduler.context;
        configured.setContentIntent(PendingIntent.getActivity(context, 0, Intents.viewJobById(scheduler.context, Long.valueOf(job.id), null, 4), 0));
        // With the LED setting on, the LED blinks in the job's colour instead of the theme's.
        if (scheduler.getAppSettings().isLedEnabled()) {
            // The LED cycles 500 ms on and 2000 ms off.
            builder.setLights(color, 500, 2000);
        }

        // NotificationCompat.Builder setters return the same builder, so the returned object
        // carries everything set through configured.
        return builder;
    }

    public final void showNotification(Job job, String message, NotificationCompat.Builder builder) {
        // Builds the notification and hands it to the notification helper keyed by the job id,
        // with the message as text.
        this.getMessaging2().postNotification(job.id, (CharSequence) message, builder.build());
    }

    public final Collection<Job> getJobsForScheduling(Job job) {
        // null means every job from getJobs(true); otherwise a one-element list with just this
        // job.
        return job == null ? (Collection) ((LocationDao) this.jobStore.getValue()).getJobs(true) : (Collection) CollectionsKt.listOf(job);
    }

    public final Set<Reminder> getRemindersFor(Job job) {
        Set reminders;
        if (job == null) {
            LocationReminderStore reminderStore = this.getJobReminderStore2();
            // All reminders with their job are read inside the database's runShared; a null result
            // becomes an empty set so callers can always iterate.
            reminders = (Set) reminderStore.getDatabase().runShared((Callable) new ReminderWithJobQuery(reminderStore));
            if (reminders == null) {
                reminders = (Set) EmptySet.INSTANCE;
            }
        } else {
            reminders = this.getJobReminderStore2().findByJobId(Long.valueOf(job.id));
        }

        return reminders;
    }

    public final ActivityPager getDailyTotal(Job job, long dayInMillis) {
        // A day range that starts and ends at the same instant, covering this job's billable
        // activity only.
        return this.getJobActivityStore2().createPeriod(ChartMode.Day, new DayRange(dayInMillis, dayInMillis), new long[]{job.id}, new JobActivity.ActivityType[]{JobActivity.ActivityType.Billable});
    }

    public final ActivityPager getWeeklyTotal(Job job, long dayInMillis) {
        // The week containing the given day, built with the context, again billable only and
        // limited to this job.
        return this.getJobActivityStore2().createPeriod(ChartMode.Day, new RangeOfWeek(this.context, dayInMillis), new long[]{job.id}, new JobActivity.ActivityType[]{JobActivity.ActivityType.Billable});
    }

    public final PendingIntent getJobPendingIntent(Job job) {
        Intent intent = (new Intent(this.context.getApplicationContext(), JobReminderReceiver.class)).setDataAndType(ReminderSchema.JobSchema.JobUris.forJob(job.id), ReminderSchema.JobSchema.getContentType());
        // The request code and data URI both come from the job id, so the same job always yields a
        // matching PendingIntent that a later cancel finds. Ids beyond the int range are truncated
        // in the request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context.getApplicationContext(), (int) job.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public final PendingIntent getReminderPendingIntent(Reminder reminder) {
        Intent intent = (new Intent(this.context.getApplicationContext(), JobReminderReceiver.class)).setDataAndType(ReminderSchema.LocationReminderColumns.ReminderUris.forReminder(reminder.id), ReminderSchema.LocationReminderColumns.getContentType());
        // 134217728 is FLAG_UPDATE_CURRENT. The request code and data URI come from the reminder
        // id, so scheduleReminder, snooze and a later cancel all address the same alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context.getApplicationContext(), (int) reminder.id, intent, 134217728);
        return pendingIntent;
    }

    public final List<String> getDailyTotalsOf(Job job, ActivityPager dash) {
        Context context = this.context;
        // Minutes are rounded with the user's rounding setting before anything is formatted, so
        // the duration shown and the earnings computed use the same value.
        long totalMinutes = DurationUtils.roundMinutes(dash.getBreakMinutes(), DurationUtils.getSettings(context).getRoundingMinutes());
        // The first entry is the formatted duration; a second, the currency amount, follows only
        // when currency is visible.
        ArrayList<String> totalsOf = new ArrayList<>(2);
        totalsOf.add(DurationUtils.formatDuration(this.context, totalMinutes));
        if (this.getAppSettings().isCurrencyVisible()) {
            // Earnings are rounded minutes times the rate over 60: 90 minutes at rate 20 gives
            // 30.0.
            totalsOf.add(RelativeDateFormatter.DateFormats.formatCurrency(this.context, totalMinutes * job.rate / 60.0));
        }

        return (List) totalsOf;
    }

    private final NotificationHelper getMessaging2() {
        return (NotificationHelper) this.messaging.getValue();
    }

    private final LocationReminderStore getJobReminderStore2() {
        return (LocationReminderStore) this.jobReminderStore.getValue();
    }

    public final AppSettings getAppSettings() {
        return (AppSettings) this.preferences.getValue();
    }

    public final AlarmManager getAlarmManager2() {
        return (AlarmManager) this.alarmManager.getValue();
    }

    public final JobActivityStore getJobActivityStore2() {
        return (JobActivityStore) this.jobActivityStore.getValue();
    }

    /**
     * Has no members; the byte constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    final class JobStoreProvider extends Lambda implements Function0 {
        JobStoreProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            // The job store is the component's getCache value.
            return JobReminderScheduler.getEasyHoursComponent2(JobReminderScheduler.this).getCache();
        }
    }

    final class JobActivityStoreProvider extends Lambda implements Function0 {
        JobActivityStoreProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            // The activity store is the component's getAppDatabaseHelper value.
            return JobReminderScheduler.getEasyHoursComponent2(JobReminderScheduler.this).getAppDatabaseHelper();
        }
    }

    final class JobReminderStoreProvider extends Lambda implements Function0 {
        JobReminderStoreProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            // The reminder store is the component's getDao value.
            return JobReminderScheduler.getEasyHoursComponent2(JobReminderScheduler.this).getDao();
        }
    }

    final class AlarmManagerProvider extends Lambda implements Function0 {
        AlarmManagerProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return JobReminderScheduler.getEasyHoursComponent2(JobReminderScheduler.this).getAlarmManager();
        }
    }

    final class PreferencesProvider extends Lambda implements Function0 {
        PreferencesProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return JobReminderScheduler.getEasyHoursComponent2(JobReminderScheduler.this).getSettings();
        }
    }

    final class MessagingProvider extends Lambda implements Function0 {
        MessagingProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return JobReminderScheduler.getEasyHoursComponent2(JobReminderScheduler.this).getNotificationHelper();
        }
    }

    final class EasyHoursProvider extends Lambda implements Function0 {
        EasyHoursProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            // Runs once, on the first read of any lazy dependency, since every other provider goes
            // through this component.
            return SoundUtilsKt.getEasyHours(JobReminderScheduler.this.context).getComponent();
        }
    }
}
