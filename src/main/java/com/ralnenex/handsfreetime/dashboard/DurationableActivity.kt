/*
 * Base screen for dashboards that show duration items for one calendar range, filtered by job and
 * tag. The range header is a ViewSwitcher holding two TextViews: the previous and next buttons,
 * horizontal swipes and a date popup each change `range` and then call updateRange. updateRange
 * rebinds the header, then calls updateItems, which asks the subclass's loadItems for the set and
 * shows either a list view or an empty prompt in a second switcher. A jobId taken from the saved
 * state or the intent overrides the job and tag filter held in preferences. Each onResume
 * refreshes the amount format and reloads everything.
 */
package com.ralnenex.handsfreetime.dashboard

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.GestureDetectorCompat
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewStub
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import com.ralnenex.handsfreetime.ApplicationActivity
import com.ralnenex.handsfreetime.FlavorActivity
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.Job
import com.ralnenex.handsfreetime.model.JobActivity
import com.ralnenex.handsfreetime.widget.VerticalSwipeRefreshLayout
import java.text.DateFormat
import java.util.Calendar
import javax.inject.Inject
import unnamed.JobUpdatedEvent
import unnamed.ActivityHelper
import com.ibm.icu.text.NumberFormat
import unnamed.NotchedPopup
import unnamed.BusRegistrar
import unnamed.DatePopup
import unnamed.CalendarRange
import unnamed.CalendarRanges.CalendarUtil
import unnamed.ThemeUtils
import unnamed.ActivityDurations
import unnamed.Intents
import unnamed.ReminderSchema.JobSchema
import unnamed.RelativeDateFormatter.DateFormats
import unnamed.JobActivityStore
import unnamed.JobDeletedEvent
import unnamed.LocationDao
import unnamed.NavigationDrawerController
import unnamed.AddItemSheetListener
import unnamed.LongParser
import unnamed.playResource
import unnamed.makeDefaultBundle

/**
 * D is the item type that loadItems returns and LV is the list view type held in the items
 * switcher. Subclasses supply the items and can override the layout, menu, header format and
 * hooks.
 */
abstract class DurationableActivity<D : ActivityDurations, LV : View> : FlavorActivity() {
    /**
     * Points at whichever header TextView bindRangeView bound last, so after an animated change it
     * is the incoming view.
     */
    protected var rangeView: TextView? = null
    protected var listView: LV? = null
    protected var range: CalendarRange? = null
    /**
     * Stays null until loadItems runs with a non-null range; hasNoItems treats null as empty.
     */
    protected var items: Set<D>? = null
    /**
     * When non-null, this single job replaces the filter preferences and the tag filter is
     * dropped.
     */
    protected var jobId: Long? = null
    /**
     * Recreated on every onResume, so a currency setting changed on another screen takes effect on
     * return.
     */
    protected var amountFormatter: NumberFormat? = null

    @Inject
    lateinit var busRegistrar: BusRegistrar
    @Inject
    lateinit var jobActivityStore: JobActivityStore
    @Inject
    lateinit var jobStore: LocationDao

    /**
     * Inflated by bindItemsView whenever the switcher has no reusable list view.
     */
    protected open val listLayout: Int = R.layout.dashboard_recycler_list
    protected open val menuRes: Int = R.menu.dashboard_list

    /**
     * The ViewStub is inflated on first access only; INVISIBLE keeps the WebView in the layout
     * without showing it.
     */
    protected val printView: WebView by lazy {
        val view = findViewById<ViewStub>(R.id.webView).inflate() as WebView
        view.visibility = View.INVISIBLE
        view
    }

    // Horizontal swipes on the range header move to the previous or next range, a tap opens the picker
    protected val gestureDetector: GestureDetectorCompat by lazy {
        GestureDetectorCompat(this, object : GestureDetector.SimpleOnGestureListener() {
            private val touchSlop = ViewConfiguration.get(this@DurationableActivity).scaledTouchSlop
            private val minimumFlingVelocity = ViewConfiguration.get(this@DurationableActivity).scaledMinimumFlingVelocity
            // Starts true, so nothing acts before the first onDown; it is reset on each down,
            // which limits each gesture to one range change.
            private var handled = true

            override fun onDown(event: MotionEvent): Boolean {
                handled = false
                return super.onDown(event)
            }

            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                showRangePicker()
                handled = true
                return true
            }

            // event is the down event and event1 the current one, so deltaX is positive when the
            // finger moved left, which moves to the next range.
            override fun onScroll(event: MotionEvent, event1: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (!handled) {
                    val deltaX = event.rawX - event1.rawX
                    // The angle test keeps mostly horizontal moves: dx=100, dy=50 gives about
                    // 26.6° and passes, while dy=60 gives about 31° and fails. A zero deltaX gives
                    // 90° or NaN, and both fail.
                    if (Math.toDegrees(Math.atan(Math.abs((event.rawY - event1.rawY) / deltaX).toDouble())).toFloat() < 30.0f
                            && Math.abs(deltaX) > touchSlop) {
                        // While scrolling, the distance itself must exceed the scaled minimum
                        // fling velocity as well as the touch slop.
                        if (deltaX > 0.0f && Math.abs(deltaX) > minimumFlingVelocity) {
                            nextRange()
                            handled = true
                            return true
                        }
                        if (deltaX < 0.0f && Math.abs(deltaX) > minimumFlingVelocity) {
                            previousRange()
                            handled = true
                            return true
                        }
                    }
                }
                return false
            }

            // Same direction and angle tests as onScroll, but the speed check uses velocityX, so a
            // short, quick flick can still change the range.
            override fun onFling(event: MotionEvent, event1: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (!handled) {
                    val deltaX = event.rawX - event1.rawX
                    if (Math.toDegrees(Math.atan(Math.abs((event.rawY - event1.rawY) / deltaX).toDouble())).toFloat() < 30.0f
                            && Math.abs(deltaX) > touchSlop) {
                        if (deltaX > 0.0f && Math.abs(velocityX) > minimumFlingVelocity) {
                            handled = true
                            nextRange()
                            return true
                        }
                        if (deltaX < 0.0f && Math.abs(velocityX) > minimumFlingVelocity) {
                            handled = true
                            previousRange()
                            return true
                        }
                    }
                }
                return false
            }
        })
    }

    /**
     * These getters call findViewById on every access and cache nothing.
     */
    private val rangeSwitcherView: ViewSwitcher
        get() = findViewById(R.id.rangeSwitcherView)

    private val itemsSwitcherView: ViewSwitcher
        get() = findViewById(R.id.itemsSwitcherView)

    private val swipeRefreshLayout: VerticalSwipeRefreshLayout
        get() = findViewById(R.id.swipeRefreshLayout)

    private val filterView: TextView
        get() = findViewById(R.id.filterView)

    private val filterGroup: FrameLayout
        get() = findViewById(R.id.filterGroup)

    private val toolbarActionSecondaryView: ImageButton?
        get() = findViewById(R.id.toolbarActionSecondaryView)

    /**
     * With a jobId the selection is exactly that job; otherwise it is the preference filter, which
     * may be null and means no filter.
     */
    private fun selectedJobIds(): LongArray? =
            if (jobId != null) longArrayOf(jobId!!) else preferences.filterJobIds

    /**
     * An empty array, not null, so a single-job screen ignores the tag filter and shows no tag
     * count.
     */
    private fun selectedTagIds(): LongArray? =
            if (jobId != null) LongArray(0) else preferences.filterTagIds

    protected fun isShowingAmounts(): Boolean = preferences.isCurrencyVisible

    protected open fun dashboardTitle(): CharSequence? = getString(R.string.dashboards)

    /**
     * Uses jobId, then the first filtered job, then 0. The new entry starts at the range start,
     * and a null range throws here.
     */
    protected fun newJobActivity(): JobActivity {
        val selectedJobId = jobId ?: selectedJobIds()?.firstOrNull()
        val job = Job(selectedJobId ?: 0L)
        return jobActivityStore.createActivity(job, CalendarUtil.calendarOf(range!!.startMillis).timeInMillis)
    }

    protected open fun addActivityClickListener(): AddItemSheetListener =
            object : AddItemSheetListener(this) {
                override fun newJob(): JobActivity = this@DurationableActivity.newJobActivity()
            }

    /**
     * All setup is skipped when the activity is already finishing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleCallbacks = busRegistrar
        if (!isFinishing) {
            if (Intents.isDrilldown(intent)) {
                ApplicationActivity.setupNavigation(this)
            } else {
                backHandler = NavigationDrawerController(this)
            }
            findViewById<ImageView>(R.id.filterIconView).setImageDrawable(
                    ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.sliders), filterView.currentTextColor))
            // The spinner keeps showing until the first updateItems finishes. A pull-to-refresh
            // reloads the current range without animation.
            swipeRefreshLayout.isRefreshing = true
            swipeRefreshLayout.setOnRefreshListener { updateRange() }
            findViewById<ViewSwitcher>(R.id.rangeSwitcherView)?.setOnTouchListener { _, event ->
                gestureDetector.onTouchEvent(event)
            }
            findViewById<ImageButton>(R.id.rangePreviousView).setOnClickListener { previousRange() }
            findViewById<ImageButton>(R.id.rangeNextView).setOnClickListener { nextRange() }
            // Must run before the filter group is configured, because its visibility depends on
            // jobId.
            readJobId(savedInstanceState, intent)
            if (jobId == null) {
                filterGroup.visibility = View.VISIBLE
                filterGroup.setOnClickListener {
                    ActivityHelper.startActivityForResultWithSharedElement(this, Intents.dashboardFilter(this),
                            REQUEST_FILTER, filterView)
                }
            } else {
                filterGroup.visibility = View.GONE
            }
            // Two header views let the switcher animate from the current range to the next one.
            for (i in 1..2) {
                val view = layoutInflater.inflate(R.layout.dashboard_range, rangeSwitcherView, false) as TextView
                view.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
                rangeSwitcherView.addView(view)
            }
            setupHeader()
        }
    }

    /**
     * Reads jobId from the bundle with no intent, before super restores the view state.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        readJobId(savedInstanceState, null)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The range is reloaded on every resume, which also picks up filter changes made in other
        // screens.
        amountFormatter = DateFormats.getCurrencyFormat(this)
        updateRange()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupHeader()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (jobId != null) {
            outState.putLong(JobSchema.getIdColumn(), jobId!!)
        }
    }

    // The job comes from the saved state or, when present, from the last path segment of the intent's data
    protected open fun readJobId(savedInstanceState: Bundle?, intent: Intent?) {
        // containsKey is checked first, so the -1 default is never the result.
        if (savedInstanceState != null && savedInstanceState.containsKey(JobSchema.getIdColumn())) {
            jobId = savedInstanceState.getLong(JobSchema.getIdColumn(), -1L)
        }
        // Needs at least two path segments, and the last one becomes the job. For a path "jobs/42"
        // that is "42". When both sources are present, the intent wins over the saved state.
        if ((intent?.data?.pathSegments?.size ?: 0) > 1) {
            jobId = LongParser.parseLong(intent?.data?.pathSegments?.last())
        }
    }

    /**
     * Works as a toggle: a tap while the popup is showing only restores the content view.
     */
    protected open fun showRangePicker() {
        if (rangeView != null) {
            if (popupWindow?.isShowing ?: false) {
                restoreContentView()
            } else {
                val picker = DatePopup(this, range?.start)
                picker.setOnDismissListener {
                    restoreContentView()
                    // The picked date is cut to the start of its day. The range moves, plays the
                    // sound and reloads without animation only when that start differs from the
                    // current one.
                    val selected = CalendarUtil.truncate(picker.selectedDate, Calendar.DATE).timeInMillis
                    if (range?.startMillis != selected) {
                        range?.setStart(selected)
                        playResource(R.raw.crystal_clear)
                        updateRange()
                    }
                }
                showPopup(picker)
            }
        }
    }

    // Shows the popup centered below the range header
    protected fun showPopup(window: NotchedPopup) {
        // Centers the popup under the header: a 400 px header and a 300 px popup give an offset of
        // 50. Its only caller here checks that rangeView is non-null.
        ApplicationActivity.showPopup(this, window, rangeView, (rangeView!!.width - window.width) / 2)
    }

    /**
     * The animation slides in from the left, as if going back. With a null range the event is
     * still tracked and the screen still reloads.
     */
    protected fun previousRange() {
        range?.let { it.setStart(it.previous) }
        trackEvent("onPrevious")
        updateRange(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    protected fun nextRange() {
        range?.let { it.setStart(it.next) }
        trackEvent("onNext")
        updateRange(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // An accepted filter clears jobId, so the preference filter applies again from the
            // next selection onward.
            REQUEST_FILTER -> if (resultCode == Activity.RESULT_OK) {
                jobId = null
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(menuRes, menu)
        // The secondary toolbar button is optional. When present it becomes the add button, using
        // the listener from addActivityClickListener.
        toolbarActionSecondaryView?.visibility = View.VISIBLE
        toolbarActionSecondaryView?.setImageDrawable(ThemeUtils.tintWithAttr(this, R.drawable.plus,
                R.attr.actionBarColorAccent, R.color.actionColor))
        toolbarActionSecondaryView?.setOnClickListener(addActivityClickListener())
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The money icon shows whether amounts are visible; onPrepareOptionsMenu runs again after
        // invalidateOptionsMenu.
        menu.findItem(R.id.action_amount)?.setIcon(ThemeUtils.tintWithAttr(this,
                if (preferences.isCurrencyVisible) R.drawable.money_2_selected_827 else R.drawable.money_2_827,
                R.attr.actionBarColorAccent, R.color.actionColor))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_amount -> {
                // Toggles the stored preference, swaps the icon through invalidateOptionsMenu and
                // reloads the items without touching the range header.
                preferences.isCurrencyVisible = !preferences.isCurrencyVisible
                trackEvent("onCurrency", "state", if (preferences.isCurrencyVisible) "on" else "off")
                invalidateOptionsMenu()
                reloadItems()
                true
            }
            R.id.action_share -> {
                share()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Also runs on configuration change, so the title, the filter label and the current header
     * text are rebuilt for the new configuration.
     */
    private fun setupHeader() {
        updateFilterLabel()
        setToolbarTitle(dashboardTitle() as CharSequence)
        bindRangeView(false)
    }

    protected open fun reloadItems() {
        updateItems()
    }

    /**
     * Without animation, the current header view is rebound, so it stays on screen and showNext is
     * skipped. With animation, the next view is filled and then shown.
     */
    protected fun updateRange(inAnimation: Int? = null, outAnimation: Int? = null) {
        val switcherView = rangeSwitcherView
        val animate = inAnimation != null || outAnimation != null
        val view = bindRangeView(animate)
        if (animate) {
            if (inAnimation != null) {
                switcherView.setInAnimation(this, inAnimation)
            }
            if (outAnimation != null) {
                switcherView.setOutAnimation(this, outAnimation)
            }
        }
        if (switcherView.currentView != view) {
            switcherView.showNext()
        }
        updateItems(inAnimation, outAnimation)
        // Resets to fades after the switch, so later changes that pass no direction do not reuse
        // the slide.
        switcherView.setInAnimation(this, android.R.anim.fade_in)
        switcherView.setOutAnimation(this, android.R.anim.fade_out)
    }

    private fun bindRangeView(next: Boolean): View {
        val nextView = if (next) rangeSwitcherView.nextView else rangeSwitcherView.currentView
        val view = nextView as TextView
        rangeView = view
        // With a null range the header text is left as it was. A range that starts and ends on the
        // same day shows one date; otherwise both dates go into the range format.
        if (range != null) {
            val format = headerDateFormat()
            val start = format.format(range?.start)
            if (CalendarUtil.isSameDay(range?.endMillis, range?.startMillis)) {
                rangeView?.text = start
            } else {
                rangeView?.text = getString(R.string.dateRangeFormat, start, format.format(range?.end))
            }
        }
        return view
    }

    protected open fun onListViewInflated() {
        onListViewBound()
    }

    protected open fun onListViewBound() {}

    protected open fun headerDateFormat(): DateFormat =
            DateFormats.getBestPattern(this, getString(R.string.timesheetHeaderDateFormat))

    /**
     * Builds a label such as the plurals for 2 jobs and 1 tag joined by ", ". When no counts are
     * present it falls back to the plain filter label.
     */
    private fun updateFilterLabel() {
        val counts = ArrayList<String>()
        val jobsCount = selectedJobIds()?.size ?: 0
        if (jobsCount > 0) {
            counts.add(resources.getQuantityString(R.plurals.jobsCount, jobsCount, jobsCount))
        }
        val tagsCount = selectedTagIds()?.size ?: 0
        if (tagsCount > 0) {
            counts.add(resources.getQuantityString(R.plurals.tagsCount, tagsCount, tagsCount))
        }
        filterView.text = if (counts.isEmpty()) getString(R.string.filter)
                else resources.getString(R.string.filterCounts, counts.joinToString(", "))
    }

    /**
     * Hook that runs before the filter label and the items are refreshed.
     */
    protected open fun onItemsUpdating() {}

    protected fun updateItems(inAnimation: Int? = null, outAnimation: Int? = null) {
        val switcherView = itemsSwitcherView
        onItemsUpdating()
        updateFilterLabel()
        // A null range keeps the previously loaded items.
        if (range != null) {
            items = loadItems()
        }
        val animate = inAnimation != null || outAnimation != null
        val view = bindItemsView(animate)
        if (animate) {
            if (inAnimation != null) {
                switcherView.setInAnimation(this, inAnimation)
            }
            if (outAnimation != null) {
                switcherView.setOutAnimation(this, outAnimation)
            }
        }
        if (switcherView.currentView != view) {
            switcherView.showNext()
        }
        // The refresh layout tracks whichever view is now showing.
        swipeRefreshLayout.setTargetView(view)
        swipeRefreshLayout.isRefreshing = false
        // Resets to the "nothing" animation so later unanimated changes happen at once.
        switcherView.setInAnimation(this, R.anim.nothing)
        switcherView.setOutAnimation(this, R.anim.nothing)
    }

    // Reuses the list view when possible, otherwise swaps in the empty view or a freshly inflated list
    open fun bindItemsView(next: Boolean): View {
        val switcherView = itemsSwitcherView
        // There are four outcomes: a non-empty set reuses an existing list view; an empty set
        // replaces a non-TextView slot, including a null one, with the empty prompt; a non-empty
        // set with a TextView or null slot inflates a new list; an empty set with a TextView slot
        // is left as it is.
        var whichView = if (next) switcherView.nextView else switcherView.currentView
        val empty = hasNoItems()
        if (whichView != null && isListView(whichView) && !empty) {
            listView = whichView as LV
            onListViewBound()
        } else if (whichView !is TextView && empty) {
            whichView = layoutInflater.inflate(R.layout.view_empty, switcherView, false)
            // With no jobs yet, the prompt offers to add a job; otherwise it offers to add an
            // entry.
            if (jobStore.countJobs(true) == 0) {
                whichView.findViewById<TextView>(R.id.emptyView).setOnClickListener {
                    addJob(whichView.makeDefaultBundle())
                }
                whichView.findViewById<TextView>(R.id.emptyView).setText(R.string.addJobEntry)
            } else {
                whichView.findViewById<TextView>(R.id.emptyView).setOnClickListener {
                    addActivity(whichView.makeDefaultBundle())
                }
                whichView.findViewById<TextView>(R.id.emptyView).setText(R.string.addEntry)
            }
            // Removing the other child keeps two views in the switcher. The added view becomes the
            // non-current one, so updateItems' showNext brings it on screen.
            if (switcherView.nextView != null) {
                switcherView.removeView(switcherView.nextView)
            }
            switcherView.addView(whichView)
        } else if (!empty) {
            // A newly inflated list goes through onListViewInflated, which by default also calls
            // onListViewBound.
            whichView = layoutInflater.inflate(listLayout, switcherView, false) as LV
            listView = whichView as LV
            onListViewInflated()
            if (switcherView.nextView != null) {
                switcherView.removeView(switcherView.nextView)
            }
            switcherView.addView(whichView)
        }
        return whichView
    }

    protected fun addJob(options: Bundle?) {
        trackEvent("onAddJob")
        ActivityCompat.startActivityForResult(this, Intents.newJob(this),
                ApplicationActivity.getRequestCodeFirst(), options)
    }

    /**
     * The new entry is built by newJobActivity and placed at the range start.
     */
    protected fun addActivity(options: Bundle?) {
        trackEvent("onAddActivity")
        ActivityCompat.startActivityForResult(this,
                Intents.insertActivity(this, newJobActivity(), range?.startMillis, null, 8),
                ApplicationActivity.getRequestCodeSecond(), options)
    }

    /**
     * A null set counts as empty, so the empty prompt shows until the first load.
     */
    protected open fun hasNoItems(): Boolean = items?.isEmpty() ?: true

    /**
     * Any view that is not a TextView counts as the list, and the empty prompt is expected to be a
     * TextView.
     */
    protected open fun isListView(view: View): Boolean = view !is TextView

    protected open fun share() {}

    /**
     * With no job selection, every job id in the store is in scope.
     */
    protected fun jobIds(): LongArray = selectedJobIds() ?: jobStore.allIds.toLongArray()

    protected fun tagIds(): LongArray = selectedTagIds() ?: LongArray(0)

    /**
     * Reloads only when the changed job is in scope and its start to end overlaps the shown range;
     * with a null range nothing happens.
     */
    protected fun onActivityChanged(event: JobUpdatedEvent) {
        if (event.id in jobIds()) {
            val currentRange = range
            if (currentRange != null && currentRange.overlaps(event.start, event.end)) {
                updateItems()
            }
        }
    }

    /**
     * Any deleted job in scope triggers a reload, whatever range is shown.
     */
    protected fun onJobChanged(event: JobDeletedEvent) {
        if (event.id in jobIds()) {
            updateItems()
        }
    }

    /**
     * Called only while range is non-null. A null result is treated as an empty set.
     */
    protected abstract fun loadItems(): Set<D>?

    companion object {
        // Request code for the filter screen, checked in onActivityResult.
        private const val REQUEST_FILTER = 3
    }
}
