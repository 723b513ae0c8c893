/*
 * Displays a dashboard of summarized job activity periods for the current range, built from a
 * store query and shown through a recycler adapter. loadItems asks the store for periods with a
 * batch size capped at seven. onListViewBound then fills a fresh adapter with those periods plus
 * one trailing group row that pairs all summaries with one item per distinct job. Tapping a period
 * opens a drill-down screen, and deleting one passes its job ids, id and version to the store.
 * Rebinding and theme refreshes run inside preserveScroll, and the layout manager state is saved
 * and restored across recreation.
 */
package com.ralnenex.handsfreetime.dashboard

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ibm.icu.text.NumberFormat
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.JobActivity
import java.text.DateFormat
import unnamed.ActivityGroup
import unnamed.AddItemSheetListener
import unnamed.ChartMode
import unnamed.CsvReport
import unnamed.DashboardAdapter
import unnamed.ActivityDurations
import unnamed.HtmlDashboard
import unnamed.Intents
import unnamed.JobDashboardItem
import unnamed.ActivityPager
import unnamed.OvershootItemAnimator
import unnamed.ReportGenerator
import unnamed.RelativeDateFormatter
import unnamed.ShareTarget
import unnamed.playResource
import unnamed.ThemeUtils

abstract class SummaryDashboardActivity : DurationableActivity<ActivityPager, RecyclerView>() {

    /**
     * Subclasses override these ranges; note that loadItems passes secondaryRange before
     * primaryRange to createPeriods.
     */
    protected open val primaryRange = ChartMode.Day
    protected open val secondaryRange = ChartMode.Day

    private val maxCount = 7
    protected lateinit var htmlDashboardRenderer: HtmlDashboard
    protected lateinit var csvDashboardRenderer: CsvReport

    final override fun getLayoutResId(): Int
        = R.layout.activity_dashboard

    protected open val dateFormat: DateFormat
        get() = RelativeDateFormatter.DateFormats.getUserDateFormat(this)

    private val linearLayoutManager: LinearLayoutManager?
        get() = listView?.layoutManager as? LinearLayoutManager

    private val adapter: DashboardAdapter?
        get() = listView?.adapter as? DashboardAdapter

    /**
     * Extends the parent's add sheet with an apply-tags entry, and builds new jobs through
     * newJobActivity.
     */
    private val actionsProvider = object : AddItemSheetListener(this@SummaryDashboardActivity) {

        override fun buildItems(): MutableList<ShareTarget> {
            return super.buildItems().apply {
                add(ShareTarget(
                        getString(R.string.applyTags),
                        ThemeUtils.getActionTintedDrawable(this@SummaryDashboardActivity, R.drawable.tag)
                ) {
                    this@SummaryDashboardActivity.trackEvent("onApplyTags")
                    // When range is null, both millis arguments are null; the current jobId is
                    // passed either way.
                    startActivityForResult(Intents.tags(this@SummaryDashboardActivity, range?.startMillis, range?.endMillis, jobId), REQUEST_CODE_TAGS, it)
                })
            }
        }

        override fun newJob(): JobActivity? {
            return this@SummaryDashboardActivity.newJobActivity()
        }
    }

    final override fun addActivityClickListener(): AddItemSheetListener {
        return actionsProvider
    }

    protected open fun createIntentFor(id: Long): Intent {
        return Intents.dailyDashboard(this, id, jobId, null, 8)
    }

    protected abstract val shareTitle: String

    /**
     * Period rows open the drill-down screen for their id; any other row, such as the group row,
     * starts the add-activity flow with the same bundle.
     */
    private var onItemAction: (ActivityDurations, Bundle) -> Unit = { item, bundle ->
        if (item is ActivityPager) {
            startActivityForResult(createIntentFor(item.id)
                    .let { Intents.putDrilldown(it) }, REQUEST_CODE_DRILL_DOWN, bundle)
        } else {
            addActivity(bundle)
        }
    }

    final override fun loadItems(): Set<ActivityPager>? {
        return range?.let {
            // A range of size 30 gives a batch size of 7, while a range of size 3 gives 3.
            val limit = Math.min(it.size(), maxCount)
            jobActivityStore.createPeriods(secondaryRange, primaryRange, it, jobIds(), tagIds(), batchSize = limit)
        }
    }

    final override fun bindItemsView(refresh: Boolean): View = preserveScroll { super.bindItemsView(refresh) }

    final override fun onListViewInflated() {
        listView?.layoutManager = LinearLayoutManager(this)
        onListViewBound()
    }

    final override fun onListViewBound() {
        listView?.itemAnimator = OvershootItemAnimator()
        // A new adapter is created on every bind, so the theme, currency format and callbacks are
        // always current; a null format hides amounts.
        listView?.adapter = DashboardAdapter(dateFormat, activeState, onItemAction, onDeleteActivity)

        adapter?.setItems(mutableListOf<ActivityDurations>().apply {
            val summaries = items?.filterNotNull() ?: emptyList()
            addAll(summaries)

            // Without a range no job items are built, but the group row is still appended.
            val jobAdapters = if (range == null) {
                emptyList()
            } else {
                // distinct keeps a job that appears in several periods to a single item.
                summaries.flatMap { it.jobs }.distinct().map { JobDashboardItem(it, range!!, jobStore, jobActivityStore, preferences.roundingMinutes) }
            }
            // The group row is always the last item in the list.
            add(ActivityGroup(summaries, jobAdapters))

        })
    }

    override fun onResume() {
        super.onResume()
        adapter?.setTheme(activeState)
    }

    /**
     * Only the theme is reapplied here, not the data; preserveScroll keeps the visible row in
     * place.
     */
    final override fun reloadItems() {
        preserveScroll {
            adapter?.setTheme(activeState)
        }
    }

    /**
     * Null whenever the currency preference is off.
     */
    private val activeState: NumberFormat?
        get() = amountFormatter.takeIf { preferences.isCurrencyVisible }

    /**
     * Clears the list while new items are loading.
     */
    override fun onItemsUpdating() {
        adapter?.setItems(emptyList())
    }

    /**
     * The sound plays for every row, but only period rows reach the store; periods with no job are
     * dropped from the id array.
     */
    private var onDeleteActivity: (ActivityDurations) -> Unit = {
        playResource(R.raw.quick_snap)
        if (it is ActivityPager) {
            jobActivityStore.delete(it.periods.map { period -> period.job?.id }.filterNotNull().toLongArray(), it.id, it.version, tagIds())
            trackEvent("onDeleteActivity")
        }
    }

    // Runs the block and restores the first visible row and its offset afterwards
    private fun <T> preserveScroll(block: () -> T): T {
        var topOffset = 0
        val firstPosition = linearLayoutManager?.findFirstVisibleItemPosition() ?: -1
        if (firstPosition != -1) topOffset = linearLayoutManager?.findViewByPosition(firstPosition)?.top ?: 0
        val result = block.invoke()
        val maxPosition = adapter?.itemCount ?: 0

        // With firstPosition 10 and 4 items, the list scrolls to row 3 with offset 0. With an
        // empty adapter or no visible row, newPosition is -1 and no scroll happens.
        val newPosition = if (firstPosition >= maxPosition) maxPosition - 1 else firstPosition
        val newOffset = if (firstPosition >= maxPosition) 0 else topOffset
        if (newPosition != -1) linearLayoutManager?.scrollToPositionWithOffset(newPosition, newOffset)
        return result
    }

    override fun readJobId(savedInstanceState: Bundle?, intent: Intent?) {
        // The layout state is restored before super.readJobId runs.
        if (savedInstanceState?.containsKey(SAVED_LAYOUT_MANAGER) == true) {
            linearLayoutManager?.onRestoreInstanceState(savedInstanceState.getParcelable(SAVED_LAYOUT_MANAGER))
        }
        super.readJobId(savedInstanceState, intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        linearLayoutManager?.let {
            outState.putParcelable(SAVED_LAYOUT_MANAGER, it.onSaveInstanceState())
        }
    }

    @Suppress("UNCHECKED_CAST")
    @SuppressLint("InflateParams")
    final override fun share() {
        // The unchecked casts rely on both renderers accepting a nullable set of nullable periods.
        sharer.showShareSheet(this, items, screenshotFileName, shareTitle,
                htmlDashboardRenderer as ReportGenerator<Set<ActivityPager?>?>,
                csvDashboardRenderer as ReportGenerator<Set<ActivityPager?>?>,
                printView)
    }

    companion object {
        private const val SAVED_LAYOUT_MANAGER = "SAVED_LAYOUT_MANAGER"
        private const val REQUEST_CODE_DRILL_DOWN = 2
        private const val REQUEST_CODE_TAGS = 4
    }
}
