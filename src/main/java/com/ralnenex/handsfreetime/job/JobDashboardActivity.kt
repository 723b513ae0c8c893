/*
 * Shows the user's jobs as a scrolling list with Active and Archived tabs, a search filter, and
 * swipe actions that start, stop, snooze, archive, restore or delete a job. onCreate wires the
 * views and reads saved state or the launch intent, and each onResume rebuilds every row through
 * reloadJobs. reloadJobs also takes one snapshot of the current time, rounding and day, week and
 * month bounds, which the bus handlers reuse to patch single rows in place. Row callbacks write
 * through the stores, and the resulting insert, update and delete events come back to the handlers
 * at the end. Each job row covers four adapter positions, so list indexes are shifted left by two.
 */
package com.ralnenex.handsfreetime.job

import android.app.SearchManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.ibm.icu.text.NumberFormat
import com.ralnenex.handsfreetime.ApplicationActivity
import com.ralnenex.handsfreetime.FlavorActivity
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.Job
import com.ralnenex.handsfreetime.model.JobActivity
import com.squareup.otto.Subscribe

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_jobs.*

import unnamed.ActivityAction
import unnamed.AddItemSheetListener
import unnamed.playResource
import unnamed.BusRegistrar
import unnamed.ThemeUtils
import unnamed.JobActivityStore
import unnamed.RelativeDateFormatter.DateFormats
import unnamed.CalendarRange
import unnamed.RangeOfDay
import unnamed.Holder
import unnamed.JobActivitySummary
import unnamed.ReminderSchema
import unnamed.LocationDao
import unnamed.JobDeletedEvent
import unnamed.JobInsertedEvent
import unnamed.JobListAdapter2
import unnamed.JobUpdatedEvent
import unnamed.Label
import unnamed.makeDefaultBundle
import unnamed.MonthRange
import unnamed.Intents
import unnamed.NavigationDrawerController
import unnamed.NotificationEvent
import unnamed.OvershootItemAnimator
import unnamed.TagDao
import unnamed.RangeOfWeek
import unnamed.LongParser

class JobDashboardActivity : FlavorActivity() {
    @Inject
    lateinit var busRegistrar: BusRegistrar
    @Inject
    lateinit var jobActivityStore: JobActivityStore
    @Inject
    lateinit var tagStore: TagDao
    @Inject
    lateinit var jobStore: LocationDao

    protected lateinit var recyclerView: RecyclerView
    /**
     * Currency format, refreshed on every resume. The adapter is first built during onCreate,
     * before onResume sets this, so its constructor gets null; later formats reach it through
     * activeFilter in replaceRows and setSwipeListener.
     */
    var filter: NumberFormat? = null
    /**
     * Job to scroll to after the next reloadJobs. restoreState sets it from saved state or from
     * the intent URI, and reloadJobs always clears it.
     */
    private var pendingJobId: Long? = null
    /**
     * Set by reloadJobs together with the bounds and rounding below. The bus handlers dereference
     * all of them with !!, so they need a reloadJobs call to have run first.
     */
    private var currentTime: Long? = null
    private var dailyBounds: CalendarRange? = null
    private var weeklyBounds: CalendarRange? = null
    private var monthlyBounds: CalendarRange? = null
    private var roundingMinutes: Int? = null
    private var showStats = false
    /**
     * Lazy, so the callback properties declared below are already initialized when they are passed
     * to the constructor.
     */
    private val adapter: JobListAdapter2 by lazy { JobListAdapter2(mutableListOf(), filter, onItemOpen, onSnooze, onItemEdit, onStatusToggle, onDaily, onWeekly, onMonthly, onDelete, onArchive, onRestore) }
    private val layoutManager: LinearLayoutManager by lazy { LinearLayoutManager(this@JobDashboardActivity) }
    /**
     * The tag holds the label's string resource id, which onTabSelected matches to choose the
     * archived or active view.
     */
    private val activeTab by lazy { tabLayout.newTab().apply { setText(R.string.active); tag = R.string.active } }
    private val archivedTab by lazy { tabLayout.newTab().apply { setText(R.string.archived); tag = R.string.archived } }
    /**
     * Plays a sound first, then deletes either a job or a single activity, depending on the
     * holder's runtime type.
     */
    private val onDelete: (Holder) -> Unit = { holder: Holder ->
        playResource(R.raw.quick_snap)
        when (holder) {
            is Job -> {
                val id = holder.id
                val result = jobStore.deleteJob(holder)
                // The delete event is posted only when a row was really removed, and jobDeleted
                // then drops the job's four list positions.
                if (result > 0) {
                    jobStore.notifyChanged(JobDeletedEvent(id))
                }

                if (result > 0) trackEvent("onDeleteJob")
            }
            else -> {
                if (holder is JobActivity) {
                    val result = jobActivityStore.delete(holder)
                    if (result > 0) trackEvent("onDeleteActivity")
                }
            }
        }

    }
    /**
     * When active is true a start action is recorded, otherwise a stop. hasBreak only picks the
     * analytics name, since a start while on break ends the break.
     */
    private val onStatusToggle: (Job, Boolean, Boolean) -> Unit = { job: Job, active: Boolean, hasBreak: Boolean ->
        playResource(R.raw.chimey)
        when {
            active -> {
                val result = jobActivityStore.insertStartTimeForAction(ActivityAction.Companion.start(job.id), false)
                if (result) trackEvent(if (hasBreak) "onBreakStop" else "onStart", null, null)
            }
            else -> {
                val result = jobActivityStore.insertEndTimeForAction(ActivityAction.Companion.stop(job.id), false)
                if (result) trackEvent("onStop")
            }
        }
    }

    private val onArchive: (Job) -> Unit = { job: Job ->
        playResource(R.raw.quick_snap)
        val result = jobStore.archiveJob(job)
        if (result > 0) trackEvent("onArchiveJob")
    }
    private val onRestore: (Job) -> Unit = { job: Job ->
        playResource(R.raw.crystal_clear)
        val result = jobStore.restoreJob(job)
        if (result > 0) trackEvent("onRestoreJob")
    }
    /**
     * Archived jobs do not open. An open job starts the editor for a result with
     * requestCodeOpenJob, and an activity starts its editor as a drilldown. Without caller
     * options, both fall back to a slide-in animation.
     */
    private val onItemOpen: (Holder, Bundle?) -> Unit = { holder: Holder, options: Bundle? ->
        when {
            holder is Job && !holder.archived -> {
                ActivityCompat.startActivityForResult(this@JobDashboardActivity,
                        Intents.editJob(this, holder.id),
                        requestCodeOpenJob, options
                        ?: ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
            }
            holder is JobActivity -> {
                ActivityCompat.startActivity(this@JobDashboardActivity,
                        Intents.putDrilldown(Intents.editActivity(this, holder.id, System.currentTimeMillis())),
                        options
                        ?: ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
            }
        }
    }

    private val onItemEdit: (Holder, Bundle?) -> Unit = { holder: Holder, options: Bundle? ->
        when (holder) {
            is Job -> {
                // Null when the job has no open activity at this moment, so the daily dashboard
                // then gets no start time.
                val time = jobActivityStore.findOpenActivity(holder.id, System.currentTimeMillis())?.startTime
                ActivityCompat.startActivity(this@JobDashboardActivity, Intents.putDrilldown(Intents.dailyDashboard(this, time, null, null, 12)), options ?: ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
            }
        }
    }
    /**
     * onDaily, onWeekly and onMonthly differ only in the dashboard they open, each for the current
     * time and this job's id.
     */
    private val onDaily: (Job, Bundle?) -> Unit = { job: Job, options: Bundle? ->
        trackEvent("onDaily")
        ActivityCompat.startActivity(this, Intents.putDrilldown(Intents.dailyDashboard(this, System.currentTimeMillis(), job.id, null, 8)), options ?: ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
    }
    private val onWeekly: (Job, Bundle?) -> Unit = { job: Job, options: Bundle? ->
        trackEvent("onWeekly")
        ActivityCompat.startActivity(this, Intents.putDrilldown(Intents.weeklyDashboard(this, System.currentTimeMillis(), job.id, null, 8)), options ?: ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
    }
    private val onMonthly: (Job, Bundle?) -> Unit = { job: Job, options: Bundle? ->
        trackEvent("onMonthly")
        ActivityCompat.startActivity(this, Intents.putDrilldown(Intents.monthlyDashboard(this, System.currentTimeMillis(), job.id, null, 8)), options ?: ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
    }
    /**
     * duration is in milliseconds and is tracked in seconds, for example 900000 becomes 900, with
     * -1 meaning no duration was given. Both the event and the chime happen only when the break
     * start was stored.
     */
    private val onSnooze: (Job, Long?, Bundle?) -> Unit = { job: Job, duration: Long?, options: Bundle? ->
        val result = jobActivityStore.insertStartTimeForAction(ActivityAction.Companion.startBreak(job.id, duration), false)
        if (result) {
            trackEvent("onSnooze", "duration", duration?.div(1000) ?: -1L)
            playResource(R.raw.chimey)
        }
    }

    override fun getScreenName(): String
        = "Jobs Dashboard"
    override fun getLayoutResId(): Int
        = R.layout.activity_jobs

    /**
     * Saves the first visible position and its top offset, runs block, and then scrolls back. If
     * the list shrank past that position, the last item is used with offset 0. Example: position
     * 10 at offset -30, then 8 items remain, so it scrolls to 7 at 0. An empty list gives -1
     * (NO_POSITION) and no scroll.
     */
    private fun preserveScrollPosition(block: () -> Unit) {
        val firstPosition = layoutManager.findFirstVisibleItemPosition()
        var offset = 0
        if (firstPosition != RecyclerView.NO_POSITION) {
            val firstView = layoutManager.findViewByPosition(firstPosition)
            if (firstView != null) {
                offset = firstView.top - 0
            }
        }

        block()


        val itemCount = adapter.itemCount
        val newPos = if (firstPosition >= itemCount) itemCount - 1 else firstPosition
        val off = if (newPos != firstPosition) 0 else offset
        if (newPos != RecyclerView.NO_POSITION) {
            layoutManager.scrollToPositionWithOffset(newPos, off)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to happen before super.onCreate, because busRegistrar is installed as the
        // lifecycle callbacks here.
        appComponent.inject(this)
        lifecycleCallbacks = busRegistrar
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // The base class may already have finished the activity during its own onCreate. In that
        // case no views are wired.
        if (isFinishing) return

        // the launch flag is consumed once so the load statistics are sent only on a fresh start
        val hours = easyHours
        val freshStart = hours.initialized
        hours.initialized = false
        showStats = freshStart

        // Drilldown launches get up navigation, and all other launches let the navigation drawer
        // handle back.
        if (Intents.isDrilldown(intent)) {
            setupNavigation(this)
        } else {
            backHandler = NavigationDrawerController(this)
        }

        swipeRefreshLayout.apply {
            // The spinner stays visible until the first reloadJobs ends and clears it.
            isRefreshing = true
            setTargetView(listView)
            setOnRefreshListener { reloadJobs() }
        }
        recyclerView = listView
        tabLayout.addTab(activeTab)
        tabLayout.addTab(archivedTab)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.tag.let {
                    when (it) {
                        R.string.active -> {
                            adapter.showArchived = false
                        }
                        R.string.archived -> {
                            adapter.showArchived = true
                        }
                        else -> {
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Reselecting a tab applies its archived flag again.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                onTabSelected(tab)
            }
        })
        searchToolbar.apply {
            onCloseListener = { collapseSearchBar() }
            onQuerySubmitListener = { updateSearchFilter(it) }
            onQueryChangeListener = { updateSearchFilter(it) }
        }
        emptyView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                trackEvent("onAddJob")
                ActivityCompat.startActivityForResult(this@JobDashboardActivity, Intents.newJob(this@JobDashboardActivity), ApplicationActivity.requestCodeFirst, emptyView.makeDefaultBundle())
            }
        })
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = OvershootItemAnimator()
        updateTitle()
        // A saved bundle takes precedence over the intent in restoreState.
        restoreState(savedInstanceState, intent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Called before super so that the archived flag and pending job id are set before the
        // framework restores the views.
        restoreState(savedInstanceState, null)
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun setSearchQuery(query: String?) {
        updateSearchFilter(query)
        searchToolbar.query = query ?: ""
    }

    /**
     * Example: an adapter holding "foo" and a new input of " Foo " compare equal, so the row
     * filter is not rebuilt.
     */
    private fun updateSearchFilter(search: String?) {
        val query = (search ?: "").trim()
        val current = (adapter.filterText ?: "").trim()
        // the adapter keeps the trimmed query, the comparison ignores case
        if (query.toLowerCase() != current.toLowerCase()) {
            adapter.filterText = query
            adapter.setRowFilter(adapter.buildRowFilter())
        }
    }

    /**
     * Posted 50 ms after the search view is switched in. Both collapse and expand remove it, so no
     * stale open runs after a close.
     */
    private val openSearchTask = Runnable {
        searchToolbar.openSearch();
    }

    override fun onResume() {
        // Read before super.onResume. The load statistics flag is cleared only when no first run,
        // unseen release notes or open search is in the way. Otherwise onLoad is sent again on the
        // next resume.
        val closeEditorOnResume = !preferences.isFirstRun
                && preferences.isWhatsNewSeen
                && !searchToolbar.isOpen
                && showStats
        super.onResume()
        // Refreshed before reloadJobs so that the rebuilt rows use the current currency format.
        filter = DateFormats.getCurrencyFormat(this)
        reloadJobs()
        if (showStats) {
            trackEventMap("onLoad", mapOf("jobCount" to LocationDao.countAllJobs(jobStore), "activityCount" to jobActivityStore.count(), "tagCount" to tagStore.count()))
        }
        if (closeEditorOnResume) showStats = false
        // With no active filter text the search bar is closed, for example after returning from
        // another screen.
        if (adapter.filterText.isNullOrEmpty()) {
            collapseSearchBar()
        }
        showRatingDialog()
    }

    override fun onNewIntent(intent: Intent?) {
        restoreState(null, intent)
        super.onNewIntent(intent)
    }

    override fun onBackPressed() {
        // Back first closes an open search, unless the navigation drawer is open or closing and
        // should take the back press.
        if (searchToolbar.isOpen && backHandler?.drawerOpen != true && backHandler?.drawerClosing != true) {
            collapseSearchBar()
        } else super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateTitle()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.jobs, menu)
        toolbarActionSecondaryView?.visibility = View.VISIBLE
        toolbarActionSecondaryView?.setImageDrawable(ThemeUtils.tintWithAttr(this, R.drawable.plus, R.attr.actionBarColorAccent, R.color.actionColor))
        toolbarActionSecondaryView?.setOnClickListener(object : AddItemSheetListener(this) {
            // The add button opens a sheet whose listener creates an activity stamped with the
            // current time.
            override fun newJob(): JobActivity? = jobActivityStore.createActivity(time = System.currentTimeMillis())
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The icon shows the selected money drawable while currency display is on.
        menu?.findItem(R.id.action_amount)?.apply {
            this.icon = ThemeUtils.tintWithAttr(this@JobDashboardActivity, when {
                preferences.isCurrencyVisible -> R.drawable.money_2_selected_827
                else -> R.drawable.money_2_827
            }, R.attr.actionBarColorAccent, android.R.color.white)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_search -> expandSearch()
            // Flips currency display and invalidates the menu so onPrepareOptionsMenu redraws the
            // icon. It then hands the new activeFilter to the adapter while keeping the scroll
            // position.
            R.id.action_amount -> {
                preferences.isCurrencyVisible = !preferences.isCurrencyVisible
                trackEvent("onCurrency", "state", if (preferences.isCurrencyVisible) "on" else "off")
                invalidateOptionsMenu()
                preserveScrollPosition {
                    adapter.setSwipeListener(activeFilter)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Lets the search strip scroll and snap and pins the toolbar, the reverse of expandSearch.
     * Only when the switcher is not on child 0 does it cancel a pending open, close the search,
     * and clear the query and filter.
     */
    private fun collapseSearchBar() {
        appBarLayout.setExpanded(true)
        searchSwitcher.layoutParams = (searchSwitcher.layoutParams as AppBarLayout.LayoutParams).apply {
            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        }
        toolbar.layoutParams = (toolbar.layoutParams as AppBarLayout.LayoutParams).apply {
            scrollFlags = 0
        }

        if (searchSwitcher.displayedChild != 0) {
            mainHandler.removeCallbacks(openSearchTask);
            searchToolbar.closeSearch();
            searchSwitcher.displayedChild = 0;
            setSearchQuery(null)
        }
    }

    /**
     * The query and scroll flags are applied every time. Switching to child 1, tracking and the
     * delayed openSearchTask run only when search was not already shown.
     */
    private fun expandSearch(query: String? = null) {
        appBarLayout.setExpanded(false)
        setSearchQuery(query)
        toolbar.layoutParams = (toolbar.layoutParams as AppBarLayout.LayoutParams).apply {
            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
        }
        searchSwitcher.layoutParams = (searchSwitcher.layoutParams as AppBarLayout.LayoutParams).apply {
            scrollFlags = 0
        }

        if (searchSwitcher.displayedChild != 1) {
            mainHandler.removeCallbacks(openSearchTask);
            searchSwitcher.displayedChild = 1
            trackEvent("onSearch")
            mainHandler.postDelayed(openSearchTask, 50)
        }
    }

    /**
     * Null hides amounts in rows, and the currency format shows them.
     */
    private val activeFilter: NumberFormat?
        get() = when {
            preferences.isCurrencyVisible -> filter
            else -> null
        }

    private fun updateTitle() {
        setToolbarTitle(getString(R.string.jobs))
        emptyView.setText(R.string.addJobEntry)
    }

    /**
     * Collapses open swipe rows, then builds every row from one time snapshot, so all rows share
     * the same day, week and month bounds. replaceRows keeps the current row filter.
     */
    protected fun reloadJobs() {
        adapter.closeAllItems()
        currentTime = System.currentTimeMillis()
        roundingMinutes = preferences.roundingMinutes

        monthlyBounds = MonthRange(currentTime!!)
        weeklyBounds = RangeOfWeek(this, currentTime!!)
        dailyBounds = RangeOfDay(currentTime!!)

        val jobs = jobStore.getJobs(true)
        val rows = jobs.map {
            JobActivitySummary(
                    it,
                    null,
                    jobActivityStore,
                    roundingMinutes!!,
                    currentTime!!,
                    dailyBounds!!,
                    weeklyBounds!!,
                    monthlyBounds!!)
        }.toList()
        adapter.replaceRows(rows, activeFilter, adapter.rowFilter)
        updateTabCounts(jobs)
        updateEmptyState()

        pendingJobId?.let {
            // Example: the job at row index 3 scrolls to adapter position 12.
            val index = adapter.indexOfJob(Job(it))
            if (index >= 0) {
                // each job occupies four adapter positions
                layoutManager.scrollToPositionWithOffset(index shl 2, 0)
            }
        }
        // Cleared even when the job was not found, so a later reload does not jump.
        pendingJobId = null
        swipeRefreshLayout.isRefreshing = false
    }

    private fun refreshTabCounts() {
        updateTabCounts(jobStore.getJobs(true))
    }

    /**
     * Example: five jobs with two archived give the labels "3 Active" and "2 Archived", using the
     * string resources.
     */
    private fun updateTabCounts(jobs: Set<Job>) {
        activeTab.text = "${jobs.sumBy { if (it.archived) 0 else 1 }} ${getString(R.string.active)}"
        archivedTab.text = "${jobs.sumBy { if (it.archived) 1 else 0 }} ${getString(R.string.archived)}"
    }

    private fun updateEmptyState() {
        // Uses allRows rather than visibleRows, so a search that hides every row still shows the
        // empty list and not the add-job prompt.
        val child = if (adapter.allRows.isEmpty()) emptyView else recyclerView
        val view = itemsSwitcherView.indexOfChild(child)
        if (itemsSwitcherView.displayedChild != view) {
            itemsSwitcherView.displayedChild = view
        }
    }

    /**
     * Priority order is a saved bundle, then a search action intent with its query, then a data
     * URI. For a URI with more than one path segment, the last segment is parsed as the job id, so
     * /jobs/42 yields 42.
     */
    private fun restoreState(savedInstanceState: Bundle?, intent: Intent?) {
        var q: String? = null
        pendingJobId = null
        when {
            savedInstanceState != null -> {
                if (savedInstanceState.containsKey(ReminderSchema.JobSchema.getNameColumn())) {
                    q = savedInstanceState.getString(ReminderSchema.JobSchema.getNameColumn())
                }
                if (savedInstanceState.containsKey(ReminderSchema.JobSchema.getIdColumn())) {
                    pendingJobId = savedInstanceState.getLong(ReminderSchema.JobSchema.getIdColumn())
                }
                if (savedInstanceState.containsKey(SAVED_LAYOUT_MANAGER)) {
                    layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(SAVED_LAYOUT_MANAGER))
                }
                adapter.showArchived = savedInstanceState.getBoolean(ReminderSchema.JobSchema.getArchivedColumn(), false)
            }
            "com.google.android.gms.actions.SEARCH_ACTION" == intent?.action -> {
                q = intent?.getStringExtra(SearchManager.QUERY)
            }
            else -> {
                // Elvis binds tighter than the comparison here, so a missing URI or path counts as
                // zero segments.
                if (intent?.data?.pathSegments?.size ?: 0 > 1) {
                    val segment = intent?.data?.pathSegments?.last()
                    pendingJobId = LongParser.parseLong(segment)
                }
            }
        }
        // A pending job closes an open search so the job's row can be shown. Otherwise a non-blank
        // query opens the search with it.
        if (pendingJobId != null && searchSwitcher.displayedChild != 0) {
            collapseSearchBar()
        } else if (!q.isNullOrBlank()) {
            expandSearch(q)
        }
    }

    /**
     * The keys reuse job schema column names. The filter is saved only when it is non-blank, and
     * the archived flag only when it is true, because restoreState defaults it to false.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if (!adapter.filterText?.trim().isNullOrBlank()) {
            outState?.putString(ReminderSchema.JobSchema.getNameColumn(), adapter.filterText)
        }
        if (adapter.showArchived) {
            outState?.putBoolean(ReminderSchema.JobSchema.getArchivedColumn(), adapter.showArchived)
        }
        outState?.putParcelable(SAVED_LAYOUT_MANAGER, recyclerView.layoutManager!!.onSaveInstanceState())
    }

    /**
     * Finds the new job's index in the store's job set and inserts its row at the same index in
     * allRows, which relies on both keeping the same order. After refiltering, a row hidden by the
     * filter triggers a full refresh. A visible row inserts its four positions, so visible index 2
     * inserts positions 8 to 11.
     */
    @Subscribe
    fun jobInserted(event: JobInsertedEvent) {
        val job = Job(event.id)
        val jobs = jobStore.getJobs(true)
        val index = jobs.indexOf(job)
        if (index != -1) {
            updateTabCounts(jobs)
            val newItem = jobs.elementAt(index)
            val base = JobActivitySummary(newItem, null, jobActivityStore, roundingMinutes!!, currentTime!!, dailyBounds!!, weeklyBounds!!, monthlyBounds!!)
            val baseRow = listOf(base)
            preserveScrollPosition {
                if (index >= 0 && index <= adapter.allRows.size) {
                    adapter.allRows.addAll(index, baseRow)
                    adapter.refilterRows()
                    val shown = adapter.visibleRows.toMutableSet()
                    shown.retainAll(baseRow)
                    if (shown.isEmpty()) {
                        adapter.notifyDataSetChanged()
                    } else {
                        adapter.notifyItemRangeInserted(adapter.visibleRows.indexOf(base) shl 2, 4)
                    }
                }
            }
        }
        updateEmptyState()
    }

    /**
     * When a row equal to the new summary is visible and still passes the filter, it is replaced
     * in both lists and its four positions are redrawn. Any other case rebuilds all rows from the
     * store.
     */
    @Subscribe()
    fun jobUpdated(event: JobUpdatedEvent) {
        val job = jobStore.getJob(event.id)
        if (job != null) {
            val jobs = jobStore.getJobs(true)
            updateTabCounts(jobs)

            preserveScrollPosition {
                val base = JobActivitySummary(job, event.actionType, jobActivityStore, roundingMinutes!!, currentTime!!, dailyBounds!!, weeklyBounds!!, monthlyBounds!!)
                if (adapter.visibleRows.contains(base) && adapter.rowFilter(base)) {
                    for (row in listOf(base)) {
                        val visibleIndex = adapter.visibleRows.indexOf(row)
                        if (visibleIndex != -1) {
                            adapter.visibleRows[visibleIndex] = row
                        }
                        val allIndex = adapter.allRows.indexOf(row)
                        if (allIndex != -1) {
                            adapter.allRows[allIndex] = row
                        }
                        if (visibleIndex != -1) {
                            adapter.notifyItemRangeChanged(visibleIndex shl 2, 4)
                        }
                    }
                } else {
                    val baseRow = jobs.map {
                        JobActivitySummary(it, null, jobActivityStore, roundingMinutes!!, currentTime!!, dailyBounds!!, weeklyBounds!!, monthlyBounds!!)
                    }.toList()
                    adapter.replaceRows(baseRow, activeFilter, adapter.rowFilter)
                }
            }
        }
        updateEmptyState()
    }

    /**
     * Looks the job up in allRows and removes its row from both lists. The four positions are
     * animated out only when the row was visible, which keeps the adapter counts consistent.
     */
    @Subscribe()
    fun jobDeleted(event: JobDeletedEvent) {
        val index = adapter.indexOfJob(Job(event.id))
        if (index != -1) {
            refreshTabCounts()
            val deleted = listOf(adapter.allRows.elementAt(index))
            preserveScrollPosition {
                for (row in deleted) {
                    val visibleIndex = adapter.visibleRows.indexOf(row)
                    if (visibleIndex != -1) {
                        adapter.visibleRows.removeAt(visibleIndex)
                    }
                    val allIndex = adapter.allRows.indexOf(row)
                    if (allIndex != -1) {
                        adapter.allRows.removeAt(allIndex)
                    }
                    if (visibleIndex != -1) {
                        adapter.notifyItemRangeRemoved(visibleIndex shl 2, 4)
                    }
                }
            }
        }
        updateEmptyState()
    }

    /**
     * Notification and message events are passed on to the base activity's display methods.
     */
    @Subscribe()
    fun notificationAvailable(event: NotificationEvent) {
        super.showNotification(event)
    }

    @Subscribe()
    fun snackAvailable(event: Label) {
        super.showMessage(event)
    }

    companion object {
        /**
         * Bundle key for the list's scroll state. requestCodeOpenJob tags results from the job
         * editor.
         */
        private const val SAVED_LAYOUT_MANAGER = "SAVED_LAYOUT_MANAGER"
        private const val requestCodeOpenJob = 2
    }

}
