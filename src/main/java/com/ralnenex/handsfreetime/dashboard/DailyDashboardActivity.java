package com.ralnenex.handsfreetime.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import java.util.Set;

import javax.inject.Inject;

import unnamed.CalendarRange;
import unnamed.CsvReport;
import unnamed.DashboardTableB;
import unnamed.ChartMode;
import unnamed.HtmlDashboard;
import unnamed.ReminderSchema;
import unnamed.JobDeletedEvent;
import unnamed.JobUpdatedEvent;
import unnamed.Label;
import unnamed.LongParser;
import unnamed.NotificationEvent;
import unnamed.RangeOfDay;

/**
 * Day dashboard with day buckets for both granularities. The shown day comes from the intent's
 * start time or now; it is not stored in settings.
 */
public final class DailyDashboardActivity extends SummaryDashboardActivity {

    @Inject
    public DashboardTableB htmlDailyDashboardRenderer;

    @Inject
    public CsvReport csvDashboardRenderer;

    private final ChartMode primaryGranularity = ChartMode.Day;

    private final ChartMode secondaryGranularity = primaryGranularity;

    private final String periodName = "Daily";

    @Override
    public final String getScreenName() {
        return "Daily Dashboard";
    }

    @Override
    public final String getScreenshotFileName() {
        return "dailyDashboard.png";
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
        // Injection comes first so the renderer fields are filled before they are handed over and
        // before the base onCreate runs.
        getAppComponent().inject(this);
        setHtmlDashboardRenderer((HtmlDashboard) htmlDailyDashboardRenderer);
        setCsvDashboardRenderer(csvDashboardRenderer);
        super.onCreate(savedInstanceState);
    }

    /**
     * Time precedence: now, then a start-time parameter in the intent URI, then the saved instance
     * state. Each later source overrides the earlier one.
     */
    @Override
    protected final void readJobId(Bundle savedInstanceState, Intent intent) {
        super.readJobId(savedInstanceState, intent);
        long timeInMillis = System.currentTimeMillis();
        Uri data = intent != null ? intent.getData() : null;
        if (data != null) {
            Set<String> queryParameterNames = data.getQueryParameterNames();
            boolean hasTime = queryParameterNames != null
                    && queryParameterNames.contains(ReminderSchema.JobActivitySchema.getStartTimeColumn());
            if (hasTime) {
                // If the parameter does not parse, the time chosen so far is kept.
                timeInMillis = LongParser.parseLongOrDefault(data.getQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn()), timeInMillis);
            }
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(ReminderSchema.JobActivitySchema.getStartTimeColumn())) {
            // The saved state comes last, so a rotation or process restore keeps the day the user
            // had moved to.
            timeInMillis = savedInstanceState.getLong(ReminderSchema.JobActivitySchema.getStartTimeColumn(), timeInMillis);
        }
        setRange(new RangeOfDay(timeInMillis));
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CalendarRange currentRange = getRange();
        if (currentRange != null) {
            outState.putLong(ReminderSchema.JobActivitySchema.getStartTimeColumn(), currentRange.getStartMillis());
        }
    }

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

    public DailyDashboardActivity() {
        super();
    }
}
