/*
 * Shows a dashboard for a single week of job activity, built on SummaryDashboardActivity with
 * injected HTML and CSV renderers and day granularity for both chart ranges. Which week is shown
 * is decided once in readJobId. It comes from a remembered preference, a start-time query
 * parameter on the launch URI, or saved instance state, and the base class then holds it as its
 * range. onSaveInstanceState writes that start time out for recreation, and onItemsUpdating saves
 * it to preferences so a later normal launch reopens the same week. Otto subscriber methods pass
 * job, notification and message events on to the base class.
 */
package com.ralnenex.handsfreetime.dashboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Set;

import javax.inject.Inject;

import unnamed.Intents;
import unnamed.AppSettings;
import unnamed.CalendarRange;
import unnamed.CsvReport;
import unnamed.DashboardTableD;
import unnamed.ChartMode;
import unnamed.HtmlDashboard;
import unnamed.ReminderSchema;
import unnamed.JobDeletedEvent;
import unnamed.JobUpdatedEvent;
import unnamed.Label;
import unnamed.LongParser;
import unnamed.NotificationEvent;
import unnamed.RangeOfWeek;

public final class WeeklyDashboardActivity extends SummaryDashboardActivity {
    
    @Inject
    public DashboardTableD htmlRenderer;
    
    @Inject
    public CsvReport csvRenderer;
    
    /**
     * Both chart ranges use day granularity, because the secondary value is copied from this one.
     */
    private final ChartMode primaryGranularity = ChartMode.Day;
    
    private final ChartMode secondaryGranularity = primaryGranularity;
    
    private final String periodName = "Weekly";
    /**
     * Created on first use in findCachedView; it maps a boxed view id to the View found for it.
     */
    private HashMap viewCache;
    
    @Override
    public final String getScreenName() {
        return "Weekly Dashboard";
    }
    
    @Override
    public final String getScreenshotFileName() {
        return "weeklyDashboard.png";
    }
    
    @Override
    protected final CharSequence dashboardTitle() {
        return getString(com.ralnenex.handsfreetime.R.string.weeklyDashboard);
    }
    
    @Override
    protected final ChartMode getPrimaryRange() {
        return primaryGranularity;
    }
    
    @Override
    protected final ChartMode getSecondaryRange() {
        return secondaryGranularity;
    }
    
    @Override
    protected final String getShareTitle() {
        return periodName;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Injection must come first, because the two renderers handed to the base class below are
        // the injected fields and are still null before it.
        getAppComponent().inject(this);
        setHtmlDashboardRenderer((HtmlDashboard) htmlRenderer);
        setCsvDashboardRenderer(csvRenderer);
        // The renderers are set before super.onCreate so the base class already has them when its
        // own creation runs.
        super.onCreate(savedInstanceState);
        // Only launches that Intents.isShortcut recognises are tracked, as a "weekly" shortcut
        // event.
        if (Intents.isShortcut(getIntent())) {
            getEventTracker().trackEvent("Menu", "onShortcut", "name", "weekly");
        }
    }
    
    @Override
    protected final void readJobId(Bundle savedInstanceState, Intent intent) {
        super.readJobId(savedInstanceState, intent);
        // Sources are applied from weakest to strongest: the remembered preference (or the current
        // time if there is none), then the URI query parameter, then saved state. Example:
        // preference T1, a URI carrying the start-time parameter T2 and no saved state gives T2;
        // if saved state also holds T3, the result is T3.
        Long storedTime = getPreferences().getWeeklyDashboardTime();
        long timeInMillis;
        if (storedTime != null) {
            timeInMillis = storedTime;
        } else {
            timeInMillis = System.currentTimeMillis();
        }
        Uri data;
        if (intent != null) {
            data = intent.getData();
        } else {
            data = null;
        }
        if (data != null) {
            Set<String> queryParameterNames = data.getQueryParameterNames();
            boolean hasTime;
            if (queryParameterNames != null) {
                // The query parameter name is the job-activity start-time column name, which is
                // also the key used for saved instance state below.
                hasTime = queryParameterNames.contains(ReminderSchema.JobActivitySchema.getStartTimeColumn());
            } else {
                hasTime = false;
            }
            if (hasTime) {
                // The time chosen so far is passed as the fallback for parseLongOrDefault.
                timeInMillis = LongParser.parseLongOrDefault(data.getQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn()), timeInMillis);
            }
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ReminderSchema.JobActivitySchema.getStartTimeColumn())) {
                timeInMillis = savedInstanceState.getLong(ReminderSchema.JobActivitySchema.getStartTimeColumn(), timeInMillis);
            }
        }
        // The chosen instant goes to RangeOfWeek, which becomes the range every other method reads
        // through getRange.
        setRange(new RangeOfWeek(this, timeInMillis));
    }
    
    @Override
    public final void onResume() {
        // Before the base class resumes, an existing range has its start set again from its own
        // start millis. The stored weekly time and then the current time are used only if the
        // second lookup returns null. When there is no range, nothing changes.
        CalendarRange currentRange = getRange();
        if (currentRange != null) {
            CalendarRange latestRange = getRange();
            Long time;
            if (latestRange != null) {
                time = latestRange.getStartMillis();
            } else {
                time = getPreferences().getWeeklyDashboardTime();
            }
            currentRange.setStart(time != null ? time.longValue() : System.currentTimeMillis());
        }
        super.onResume();
    }
    
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getRange() != null) {
            String key = ReminderSchema.JobActivitySchema.getStartTimeColumn();
            CalendarRange currentRange = getRange();
            // Stored under the same start-time key that readJobId checks in saved state, so
            // recreation restores the same week; -1 is written only if the second getRange call
            // returns null.
            outState.putLong(key, currentRange != null ? currentRange.getStartMillis() : -1L);
        }
    }
    
    /**
     * Remembers the shown week unless the screen was opened as a drill-down.
     */
    @Override
    protected final void onItemsUpdating() {
        if (getRange() != null && !Intents.isDrilldown(getIntent())) {
            AppSettings settings = getPreferences();
            CalendarRange currentRange = getRange();
            Long time = currentRange.getStartMillis();
            SharedPreferences preferences = settings.sharedPreferences;
            // This runs before super.onItemsUpdating, so the week start is stored ahead of the
            // base class's update work.
            settings.put(preferences, AppSettings.weeklyDashboardTimeKey(), time);
        }
        super.onItemsUpdating();
    }
    
    /**
     * Otto handlers: each takes one event type from the bus and passes it unchanged to the
     * matching base-class method.
     */
    @Subscribe
    public final void jobUpdated(JobUpdatedEvent event) {
        super.onActivityChanged(event);
    }
    
    @Subscribe
    public final void jobDeleted(JobDeletedEvent event) {
        super.onJobChanged(event);
    }
    
    @Subscribe
    public final void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }
    
    @Subscribe
    public final void snackAvailable(Label event) {
        super.showMessage(event);
    }
    
    @Override
    public final View findCachedView(int id) {
        // The map is created on first use. A null lookup result is stored too, but because it is
        // null, the next call runs findViewById again.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
    
    public WeeklyDashboardActivity() {
        super();
    }
}
