/*
 * Configures the shared summary dashboard to show one month at a time. It injects month-specific
 * HTML and CSV renderers and hands them to the base class before its onCreate, and it supplies the
 * title, screen names and chart modes the base asks for. readJobId picks the month start,
 * onSaveInstanceState keeps it across recreation, and onItemsUpdating writes it to the preferences
 * so the next launch opens the same month. Bus events are forwarded to the base class's handlers.
 */
package com.ralnenex.handsfreetime.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralnenex.handsfreetime.R;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Set;

import javax.inject.Inject;

import unnamed.AppSettings;
import unnamed.CalendarRange;
import unnamed.CsvReport;
import unnamed.DashboardTableC;
import unnamed.ChartMode;
import unnamed.HtmlDashboard;
import unnamed.Intents;
import unnamed.ReminderSchema;
import unnamed.JobDeletedEvent;
import unnamed.JobUpdatedEvent;
import unnamed.Label;
import unnamed.LongParser;
import unnamed.MonthRange;
import unnamed.NotificationEvent;

/**
 * Shows the Dashboard aggregated into monthly values.
 *
 * The shown month comes from the saved state, the intent's data or the last stored period.
 */
public final class MonthlyDashboardActivity extends SummaryDashboardActivity {

  /**
   * Both ranges start as ChartMode.Day, set in the constructor.
   */
  private ChartMode defaultPeriod;
  private ChartMode currentPeriod;
  /**
   * Returned by getShareTitle; fixed to "Monthly" in the constructor.
   */
  private String title;
  @Inject public DashboardTableC htmlMonthlyDashboardRenderer;

  @Inject public CsvReport csvMonthlyDashboardRenderer;

  @Override public final String getScreenName() {
    return "Monthly Dashboard";
  }

  @Override protected final CharSequence dashboardTitle() {
    return (CharSequence) getString(R.string.monthlyDashboard);
  }

  @Override protected final ChartMode getPrimaryRange() {
    return this.defaultPeriod;
  }

  @Override protected final ChartMode getSecondaryRange() {
    return this.currentPeriod;
  }

  @Override protected final String getShareTitle() {
    return this.title;
  }

  @Override public final void onCreate(Bundle savedInstanceState) {
    getAppComponent().inject(this);
    // The renderers are set between injection and super.onCreate, so the base class already has
    // them during its onCreate.
    this.setHtmlDashboardRenderer((HtmlDashboard)htmlMonthlyDashboardRenderer);
    this.setCsvDashboardRenderer(csvMonthlyDashboardRenderer);
    super.onCreate(savedInstanceState);
    // Launches from a shortcut are logged as a Menu/onShortcut event named monthly.
    if (Intents.isShortcut(this.getIntent())) {
      this.getEventTracker().trackEvent("Menu", "onShortcut", "name", "monthly");
    }

  }

  /**
   * Picks the month start by precedence, each later source overriding the earlier: the stored
   * period preference (or the current time if it is absent), then the intent data's start-time
   * query parameter, then the saved instance state. With a stored value S, a URI parameter U and
   * no saved state, the range is built from U, parsed with S passed as the default.
   */
  @Override protected final void readJobId(Bundle savedInstanceState, Intent intent) {
    super.readJobId(savedInstanceState, intent);
    AppSettings preferences = this.getPreferences();
    Long weekValue;
    if (preferences.sharedPreferences.contains(AppSettings.getPeriodKey())) {
      weekValue = preferences.getLong(preferences.sharedPreferences, AppSettings.getPeriodKey());
    } else {
      weekValue = null;
    }
    long weekStart = weekValue != null ? weekValue.longValue() : System.currentTimeMillis();
    long startFrom = weekStart;
    Uri data = intent != null ? intent.getData() : null;
    if (data != null) {
      Set<String> queryParameterNames = data.getQueryParameterNames();
      boolean hasStart = queryParameterNames != null
              ? queryParameterNames.contains(ReminderSchema.JobActivitySchema.getStartTimeColumn()) : false;
      if (hasStart) {
        startFrom = LongParser.parseLongOrDefault((CharSequence)data.getQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn()), startFrom);
      }
    }
    if (savedInstanceState != null && savedInstanceState.containsKey(ReminderSchema.JobActivitySchema.getStartTimeColumn())) {
      startFrom = savedInstanceState.getLong(ReminderSchema.JobActivitySchema.getStartTimeColumn(), startFrom);
    }


    this.setRange((CalendarRange)(new MonthRange(startFrom)));
  }

  @Override protected final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (this.getRange() != null) {
      CalendarRange range = this.getRange();
      // Saved under the same start-time key that readJobId reads, so a recreated activity reopens
      // this month.
      outState.putLong(ReminderSchema.JobActivitySchema.getStartTimeColumn(), range != null ? range.getStartMillis() : -1L);
    }

  }

  @Override public final String getScreenshotFileName() {
    return "monthlyDashboard.png";
  }

  @Override protected final void onItemsUpdating() {
    // Stores the range start as the remembered period before the base update. Drilldown intents
    // are excluded, so they leave the stored period unchanged.
    if (this.getRange() != null && !Intents.isDrilldown(this.getIntent())) {
      AppSettings preferences = this.getPreferences();
      CalendarRange range = this.getRange();
      Long startMillis = range.getStartMillis();
      preferences.put(preferences.sharedPreferences, AppSettings.getPeriodKey(), startMillis);
    }

    super.onItemsUpdating();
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
  public final void snackAvailable(Label message) {
    super.showMessage(message);
  }

  private HashMap viewCache;

  @Override
  public final View findCachedView(int id) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View) viewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  public MonthlyDashboardActivity() {
    this.defaultPeriod = ChartMode.Day;
    this.currentPeriod = this.defaultPeriod;
    this.title = "Monthly";
  }
}
