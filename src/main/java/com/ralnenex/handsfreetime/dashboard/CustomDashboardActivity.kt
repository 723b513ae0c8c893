/*
 * Shows the summary dashboard over a user-chosen date range, charted by day, with its own HTML and
 * CSV renderers. readJobId resolves the range in layers: stored preferences first (defaulting to
 * the week ending now), then query parameters on the intent's data URI, then saved instance state,
 * each later source overriding the earlier. The range is written to the instance state bundle on
 * save and to preferences in onItemsUpdating, except for drilldown intents, so the next plain
 * launch reopens it. The picker popup snaps the chosen dates to whole days before updating the
 * range.
 */
package com.ralnenex.handsfreetime.dashboard

import android.content.Intent
import android.os.Bundle
import android.widget.PopupWindow
import com.ralnenex.handsfreetime.R
import com.squareup.otto.Subscribe
import unnamed.DashboardTableA
import unnamed.DateRange
import unnamed.DateRangePopup
import unnamed.ReminderSchema.JobActivitySchema
import unnamed.JobDeletedEvent
import unnamed.JobUpdatedEvent
import unnamed.Label
import unnamed.LongParser
import unnamed.NotificationEvent
import unnamed.playResource
import unnamed.Intents
import unnamed.CsvReport
import unnamed.AppSettings
import unnamed.ChartMode
import unnamed.CalendarRanges.CalendarUtil
import java.util.Calendar
import javax.inject.Inject

class CustomDashboardActivity : SummaryDashboardActivity() {
    @Inject
    lateinit var htmlCustomDashboardRenderer: DashboardTableA

    @Inject
    lateinit var csvCustomDashboardRenderer: CsvReport

    /**
     * The secondary range reuses the primary mode, so both report ChartMode.Day.
     */
    private val interval = ChartMode.Day
    private val secondaryInterval = interval
    private var label = "Custom";

    override fun getScreenName(): String {
        return "Interval Dashboard"
    }
    override fun getScreenshotFileName(): String {
        return "customDashboard.png"
    }

    override fun dashboardTitle(): CharSequence {
        return getString(R.string.customDashboard)
    }

    override val primaryRange: unnamed.ChartMode get() {
        return interval
    }

    override val secondaryRange: ChartMode get() {
        return secondaryInterval
    }

    override val shareTitle: String get() {
        return label
    }

    /**
     * Injection must come first, because reading a lateinit renderer before it is set throws; both
     * renderers are handed to the base class before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        appComponent.inject(this)
        htmlDashboardRenderer = htmlCustomDashboardRenderer
        csvDashboardRenderer = csvCustomDashboardRenderer

        super.onCreate(savedInstanceState)

        if (Intents.isShortcut(intent)) {
            eventTracker.trackEvent("Menu", "onShortcut", "name", "custom")
        }
    }

    override fun readJobId(savedInstanceState: Bundle?, intent: Intent?) {
        super.readJobId(savedInstanceState, intent)

        // With no stored end key, the end falls back to the current time.
        val end = preferences.let { if (it.sharedPreferences.contains(AppSettings.endKey)) it.getLong(it.sharedPreferences, AppSettings.endKey) else null } ?: System.currentTimeMillis()

            // Without a stored start the range defaults to the week before the end
            val start = preferences.let { if (it.sharedPreferences.contains(AppSettings.startKey)) it.getLong(it.sharedPreferences, AppSettings.startKey) else null }
                ?: CalendarUtil.addField(end, Calendar.WEEK_OF_YEAR, -1).timeInMillis

            // Mutable copies let the URI parameters and the saved state below replace the
            // preference values.
            var startMillis = start
            var endMillis = end

            intent?.data?.let { data ->
                data.queryParameterNames?.let { if(it.contains(JobActivitySchema.getEndTimeColumn())) endMillis = LongParser.parseLongOrDefault( data.getQueryParameter(JobActivitySchema.getEndTimeColumn()), endMillis) }
                data.queryParameterNames?.let { if(it.contains(JobActivitySchema.getStartTimeColumn())) startMillis = LongParser.parseLongOrDefault( data.getQueryParameter(JobActivitySchema.getStartTimeColumn()), CalendarUtil.addField(endMillis, Calendar.WEEK_OF_YEAR, -1).timeInMillis) }
            }

            // Saved instance state is applied last, so after a configuration change it wins over
            // the intent and preferences.
            savedInstanceState?.let {//Restore
                if(savedInstanceState.containsKey(JobActivitySchema.getEndTimeColumn()))
                    endMillis = savedInstanceState.getLong(JobActivitySchema.getEndTimeColumn(), System.currentTimeMillis())
                if(savedInstanceState.containsKey(JobActivitySchema.getStartTimeColumn()))
                    startMillis = savedInstanceState.getLong(JobActivitySchema.getStartTimeColumn(), CalendarUtil.addField(endMillis, Calendar.WEEK_OF_YEAR, -1).timeInMillis)
            }

            range = DateRange(startMillis, endMillis)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        range?.let {//Backup
            // The keys match the URI parameter names that readJobId reads back.
            outState.putLong(JobActivitySchema.getStartTimeColumn(), it.startMillis)
            outState.putLong(JobActivitySchema.getEndTimeColumn(), it.endMillis)
        }
    }

    /**
     * Persisting happens before super.onItemsUpdating; a drilldown intent leaves the stored range
     * untouched.
     */
    override fun onItemsUpdating() {
        //Write to shared prefs
        range?.let { range ->
            if (!Intents.isDrilldown(this.intent)) {
                preferences.let { it.put(it.sharedPreferences, AppSettings.startKey, range.startMillis) }
                preferences.let { it.put(it.sharedPreferences, AppSettings.endKey, range.endMillis) }
            }
        }

        super.onItemsUpdating()
    }

    override fun showRangePicker() {
        // Nothing happens without a rangeView; a second call while the popup is showing closes it
        // instead of opening another.
        if (rangeView != null)
            if (popupWindow?.isShowing == true) {
                restoreContentView()
            } else {
                val picker = DateRangePopup(this, range?.start, range?.end)
                picker.setOnDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        restoreContentView()
                        // The start is truncated to midnight and the end pushed to the end of its
                        // day, e.g. picking 10:30 on one day to 09:00 two days later covers both
                        // whole days.
                        val newMaxPeriod = CalendarUtil.truncate(picker.startDate, Calendar.DAY_OF_MONTH).timeInMillis
                        var newMinPeriod = CalendarUtil.endOfDay(picker.endDate).timeInMillis
                        // If the end is not after the start, the end is set equal to the start, so
                        // the range never inverts.
                        if (newMinPeriod <= newMaxPeriod) {
                            newMinPeriod = newMaxPeriod
                        }

                        // Equal bounds skip the sound and the reload below.
                        if (range?.startMillis == newMaxPeriod && range?.endMillis == newMinPeriod)
                            return  //No change

                        (range as DateRange).setRange(newMaxPeriod, newMinPeriod)

                        playResource(R.raw.crystal_clear)
                        updateRange()
                    }
                })
                showPopup(picker)
            }
    }

    /**
     * Bus subscribers that forward job, notification and message events to the base class
     * handlers.
     */
    @Subscribe
    fun jobUpdated(jobUpdatedEvent: JobUpdatedEvent) { super.onActivityChanged(jobUpdatedEvent) }
    @Subscribe
    fun jobDeleted(jobDeletedEvent: JobDeletedEvent) { super.onJobChanged(jobDeletedEvent) }
    @Subscribe
    fun notificationAvailable(notify: NotificationEvent) { super.showNotification(notify) }
    @Subscribe
    fun snackAvailable(message: Label) { super.showMessage(message) }
}
