/*
 * Handles job actions sent as intents, on the worker thread that IntentService uses for
 * onHandleIntent. The last path segment of the intent data gives a numeric id, and the intent
 * action decides what to do with it. It can record a start, stop or break in JobActivityStore,
 * delete an entry, snooze a reminder or break through a lazily built JobReminderScheduler, or open
 * the job's screen. Each handled intent first clears all notifications, plays a sound for most
 * actions, and reports an analytics event labelled with the referrer extra and an optional
 * event-name extra. Injected fields are filled in onCreate, before any intent is handled.
 */
package com.ralnenex.handsfreetime.job;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Reminder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.ActivityAction;
import unnamed.Analytics;
import unnamed.Intents;
import unnamed.JobActivityStore;
import unnamed.JobReminderScheduler;
import unnamed.LocationReminderStore;
import unnamed.LongParser;
import unnamed.NotificationHelper;
import unnamed.SoundUtilsKt;

public final class JobActionService extends IntentService {
    public static final Companion Companion = new Companion();
    /**
     * One minute (60000 ms), used both as the reminder snooze length and as the break snooze
     * passed to startBreak.
     */
    private static final long snoozeDurationMillis = TimeUnit.MINUTES.toMillis(1L);
    
    @Inject
    public JobActivityStore jobActivityStore;
    
    @Inject
    public LocationReminderStore jobReminderStore;
    @Inject
    public Analytics eventTracker;
    /**
     * Used here only to reach the notification manager; it is separate from the
     * JobReminderScheduler that getMessaging returns.
     */
    @Inject
    public NotificationHelper messaging;
    /**
     * Holds a JobReminderScheduler built for this service on the first getMessaging call, so only
     * the snooze paths create one.
     */
    private final Lazy messagingLazy;
    
    public JobActionService() {
        super("JobActionService");
        final class JobMessagingFactory extends Lambda implements Function0 {
            @Override
            public final Object invoke() {
                return new JobReminderScheduler(JobActionService.this);
            }
            
            JobMessagingFactory() {
                super(0);
            }
        }
        messagingLazy = LazyKt.lazy(new JobMessagingFactory());
    }
    
    @Override
    public final void onCreate() {
        super.onCreate();
        // The component comes from SoundUtilsKt.getEasyHours and is used after super.onCreate; the
        // injected stores, tracker and helper stay null until this line runs.
        SoundUtilsKt.getEasyHours(this).getComponent().inject(this);
    }
    
    @Override
    protected final void onHandleIntent(Intent intent) {
        Uri data;
        List<String> pathSegments;
        int size;
        // A null intent, data or segment list counts as zero segments.
        if (intent != null && (data = intent.getData()) != null && (pathSegments = data.getPathSegments()) != null) {
            size = pathSegments.size();
        } else {
            size = 0;
        }
        Long jobId;
        // An id is read only when the path has at least two segments, and it is taken from the
        // last one. Example: the path "jobs/42" gives segments ["jobs", "42"] and id 42, while a
        // bare "42" gives one segment and the intent is ignored.
        if (size > 1) {
            Uri lastData;
            List<String> lastPathSegments;
            String lastSegment;
            if (intent != null && (lastData = intent.getData()) != null
                    && (lastPathSegments = lastData.getPathSegments()) != null) {
                lastSegment = CollectionsKt.last(lastPathSegments);
            } else {
                lastSegment = null;
            }
            jobId = LongParser.parseLong(lastSegment);
        } else {
            jobId = null;
        }
        if (jobId != null) {
            // All notifications are cleared as soon as an id is found and before the action is
            // checked, so this also happens for unrecognised actions.
            messaging.getNotificationManager().cancelAll();
            String action;
            if (intent != null) {
                action = intent.getAction();
            } else {
                action = null;
            }
            String referrer;
            // The referrer extra defaults to "Jobs Dashboard"; when an event-name extra is
            // supplied, it replaces each branch's default event name in tracking.
            if (intent == null || (referrer = intent.getStringExtra("android.intent.extra.REFERRER_NAME")) == null) {
                referrer = "Jobs Dashboard";
            }
            String eventName;
            if (intent != null) {
                eventName = intent.getStringExtra("easyhours.intent.extra.EVENT_NAME");
            } else {
                eventName = null;
            }
            if ("easyhours.intent.action.START".equals(action)) {
                // The sound plays before the insert, so it plays even when the insert returns
                // false and no event is tracked.
                SoundUtilsKt.playResource(this, com.ralnenex.handsfreetime.R.raw.chimey);
                if (jobActivityStore.insertStartTimeForAction(ActivityAction.Companion.start(jobId.longValue()), false, true)) {
                    eventTracker.track(referrer, eventName == null ? "onStart" : eventName, null);
                }
            } else if ("easyhours.intent.action.STOP".equals(action)) {
                SoundUtilsKt.playResource(this, com.ralnenex.handsfreetime.R.raw.chimey);
                if (jobActivityStore.insertEndTimeForAction(ActivityAction.Companion.stop(jobId.longValue()), false, true)) {
                    eventTracker.track(referrer, eventName == null ? "onStop" : eventName, null);
                }
            } else if ("android.intent.action.DELETE".equals(action)) {
                SoundUtilsKt.playResource(this, com.ralnenex.handsfreetime.R.raw.quick_snap);
                // The id is the entry's; the stored entry is loaded with its job, which delete()
                // needs. Tracking needs at least one deleted row.
                if (jobActivityStore.delete(jobActivityStore.findWithTags(jobId.longValue()))
                        > 0) {
                    eventTracker.track(referrer, eventName == null ? "onDelete" : eventName, null);
                }
            } else if ("easyhours.intent.action.SNOOZE".equals(action)) {
                // The data is reminders/<id>. The snooze is only scheduled and tracked when that
                // reminder exists.
                Reminder reminder = jobReminderStore.findById(jobId.longValue());
                if (reminder != null) {
                    getMessaging().snooze(reminder, snoozeDurationMillis);
                    eventTracker.track(referrer, eventName == null ? "onClockOutReminderSnooze" : eventName, null);
                }
            } else if ("easyhours.intent.action.START_BREAK".equals(action)) {
                SoundUtilsKt.playResource(this, com.ralnenex.handsfreetime.R.raw.chimey);
                if (jobActivityStore.insertStartTimeForAction(ActivityAction.Companion.startBreak(jobId.longValue(), null), false, true)) {
                    eventTracker.track(referrer, eventName == null ? "onBreakStart" : eventName, null);
                }
            } else if ("easyhours.intent.action.STOP_BREAK".equals(action)) {
                SoundUtilsKt.playResource(this, com.ralnenex.handsfreetime.R.raw.chimey);
                // Ending a break records the same plain start action that START records; tracking
                // as onBreakStop depends only on that insert returning true.
                if (jobActivityStore.insertStartTimeForAction(ActivityAction.Companion.start(jobId.longValue()), false, true)) {
                    eventTracker.track(referrer, eventName == null ? "onBreakStop" : eventName, null);
                }
            } else if ("easyhours.intent.action.SNOOZE_BREAK".equals(action)) {
                // The job passed here is built from the id alone, and the action is a break start
                // carrying the one-minute snooze. Unlike the other branches, this event is tracked
                // without checking any result.
                getMessaging().handleActivityChange(new Job(jobId.longValue(), null, null, false, 0, null, 16382),
                        ActivityAction.Companion.startBreak(jobId.longValue(), Long.valueOf(snoozeDurationMillis)), true);
                eventTracker.track(referrer, eventName == null ? "onBreakReminderSnooze" : eventName, null);
            } else if ("android.intent.action.VIEW".equals(action)) {
                // The event is tracked before the job screen is launched, with extra flags added
                // to the intent.
                eventTracker.track(referrer, eventName == null ? "onAppOpen" : eventName, null);
                startActivity(Intents.viewJobById(this, jobId, null, 4).addFlags(876609536));
            }
        }
    }
    
    private final JobReminderScheduler getMessaging() {
        // The first access runs the factory set up in the constructor; later calls return the same
        // scheduler.
        return (JobReminderScheduler) messagingLazy.getValue();
    }
    
    /**
     * Has no members other than its private constructor, and the static Companion field is its
     * only instance.
     */
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
