/*
 * Shows a dashboard for a year of job activity. It uses the same SummaryDashboardActivity flow as
 * the weekly screen, but with a month-summary HTML renderer, day and month chart granularity and
 * month-formatted dates. readJobId picks the starting instant from the stored yearly preference, a
 * start-time query parameter on the launch URI, or saved instance state, and wraps it in a
 * MonthRange2 that the base class keeps. createIntentFor turns a chosen time into a drill-down
 * launch of the monthly dashboard for the same job. The shown start is written to saved state and,
 * outside drill-downs, to preferences so the same year is reopened later.
 */
package com.ralnenex.handsfreetime.dashboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Set;

import javax.inject.Inject;

import unnamed.Intents;
import unnamed.AppSettings;
import unnamed.CalendarRange;
import unnamed.CsvReport;
import unnamed.ChartMode;
import unnamed.HtmlDashboard;
import unnamed.ReminderSchema;
import unnamed.JobDeletedEvent;
import unnamed.JobUpdatedEvent;
import unnamed.Label;
import unnamed.LongParser;
import unnamed.MonthRange2;
import unnamed.MonthSummary;
import unnamed.NotificationEvent;
import unnamed.RelativeDateFormatter;

public final class YearlyDashboardActivity extends SummaryDashboardActivity {
    
    @Inject
    public MonthSummary htmlRenderer;
    
    @Inject
    public CsvReport csvRenderer;
    
    private final ChartMode primaryGranularity = ChartMode.Day;
    
    /**
     * The secondary chart range groups by month, while the primary range stays at day granularity.
     */
    private final ChartMode secondaryGranularity = ChartMode.Month;
    
    private final String periodName = "Yearly";
    private HashMap viewCache;
    
    @Override
    public final String getScreenName() {
        return "Yearly Dashboard";
    }
    
    @Override
    public final String getScreenshotFileName() {
        return "yearlyDashboard.png";
    }
    
    @Override
    protected final CharSequence dashboardTitle() {
        return getString(com.ralnenex.handsfreetime.R.string.yearlyDashboard);
    }
    
    @Override
    protected final DateFormat getDateFormat() {
        // Dates are formatted from the monthFormat string resource, which is passed as the pattern
        // to getBestPattern together with this context.
        String pattern = getString(com.ralnenex.handsfreetime.R.string.monthFormat);
        return RelativeDateFormatter.DateFormats.getBestPattern(this, pattern);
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
        // Fields are injected before the renderers are handed over, and both renderers are handed
        // over before super.onCreate. Unlike the weekly screen, no shortcut launch is tracked.
        getAppComponent().inject(this);
        setHtmlDashboardRenderer((HtmlDashboard) htmlRenderer);
        setCsvDashboardRenderer(csvRenderer);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected final Intent createIntentFor(long timeInMillis) {
        // The monthly dashboard intent carries the given time boxed as a Long and the current job
        // id. Intents.putDrilldown marks it as a drill-down, the same kind of flag that
        // isDrilldown checks before a screen saves its remembered time.
        Intent intent = Intents.putDrilldown(Intents.monthlyDashboard(this, Long.valueOf(timeInMillis), getJobId(), null, 8));
        return intent;
    }
    
    @Override
    protected final void readJobId(Bundle savedInstanceState, Intent intent) {
        super.readJobId(savedInstanceState, intent);
        AppSettings settings = getPreferences();
        SharedPreferences preferences = settings.sharedPreferences;
        Long storedTime;
        // The preference is read only when its key exists, so a missing key gives null and the
        // current time is used instead.
        if (preferences.contains(AppSettings.yearlyDashboardTimeKey())) {
            storedTime = settings.getLong(settings.sharedPreferences, AppSettings.yearlyDashboardTimeKey());
        } else {
            storedTime = null;
        }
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
                hasTime = queryParameterNames.contains(ReminderSchema.JobActivitySchema.getStartTimeColumn());
            } else {
                hasTime = false;
            }
            // Precedence matches the weekly screen: the URI parameter overrides the stored or
            // current time, and saved state overrides both. Example: stored T1 and URI T2 with no
            // saved state gives T2.
            if (hasTime) {
                // The time chosen so far is the fallback passed to parseLongOrDefault.
                timeInMillis = LongParser.parseLongOrDefault(data.getQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn()), timeInMillis);
            }
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ReminderSchema.JobActivitySchema.getStartTimeColumn())) {
                timeInMillis = savedInstanceState.getLong(ReminderSchema.JobActivitySchema.getStartTimeColumn(), timeInMillis);
            }
        }
        // The instant is wrapped in MonthRange2, which becomes the range the other methods read
        // through getRange.
        setRange(new MonthRange2(timeInMillis));
    }
    
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getRange() != null) {
            String key = ReminderSchema.JobActivitySchema.getStartTimeColumn();
            CalendarRange currentRange = getRange();
            // Written under the start-time key that readJobId looks for in saved state; -1 is
            // written only when the second getRange call returns null.
            outState.putLong(key, currentRange != null ? currentRange.getStartMillis() : -1L);
        }
    }
    
    /**
     * Remembers the shown year unless the screen was opened as a drill-down.
     */
    @Override
    protected final void onItemsUpdating() {
        if (getRange() != null && !Intents.isDrilldown(getIntent())) {
            AppSettings settings = getPreferences();
            CalendarRange currentRange = getRange();
            Long time = currentRange.getStartMillis();
            SharedPreferences preferences = settings.sharedPreferences;
            // Stored under the yearly key before super.onItemsUpdating runs; readJobId checks this
            // same key when the screen is next opened normally.
            settings.put(preferences, AppSettings.yearlyDashboardTimeKey(), time);
        }
        super.onItemsUpdating();
    }
    
    /**
     * Otto handlers that pass each event unchanged to the matching base-class method.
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
        // A map from boxed view id to the view found for it, created on first use; a null result
        // is stored but looked up again on the next call.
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
    
    public YearlyDashboardActivity() {
        super();
    }
}
