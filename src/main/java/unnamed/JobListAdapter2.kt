/*
 * Backs a RecyclerView list of jobs in which each job that passes the current filter takes four
 * consecutive positions: a header, a snooze actions row, a last-activity row and a totals row.
 * allRows holds every job and visibleRows the filtered subset. setRowFilter, setSwipeListener and
 * replaceRows route their changes through applyChange, which rebuilds visibleRows and sends one
 * matching change notification. Binding maps a position to a job by dividing by four and to a row
 * type by the remainder. Every holder click first closes any open swipe item and then calls the
 * optional constructor callback.
 */
package unnamed

import android.os.Bundle
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.daimajia.swipe.util.Attributes
import com.ibm.icu.text.NumberFormat
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.Job
import com.ralnenex.handsfreetime.model.JobActivity

import java.util.ArrayList
import java.util.Calendar
import unnamed.CalendarRanges.CalendarUtil
import java.util.Date

/**
 * Adapter implementation to display jobs and job activities in the main job view list
 */
class JobListAdapter2(val allRows: MutableList<JobRow> = ArrayList(),
                      initialSwipeListener: NumberFormat? = null,
                      private val onItemClick: ((Holder, Bundle) -> Unit)? = null,
                      private val onActionClick: ((Job, Long?, Bundle?) -> Unit)? = null,
                      private val onActivityClick: ((Holder, Bundle) -> Unit)? = null,
                      private val onToggle: ((Job, Boolean, Boolean) -> Unit)? = null,
                      private val onTotalClick: ((Job, Bundle) -> Unit)? = null,
                      private val onTotalAltClick: ((Job, Bundle) -> Unit)? = null,
                      private val onTotalLongClick: ((Job, Bundle) -> Unit)? = null,
                      private val onRowAction: ((Holder) -> Unit)? = null,
                      private val onDelete: ((Job) -> Unit)? = null,
                      private val onArchive: ((Job) -> Unit)? = null) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {

    /**
     * An adapter contains rows for each job, activity, total, etc. This list contains the jobs that
     * pass the current row filter; each job is shown as four adapter rows.
     */
    val visibleRows = ArrayList<JobRow>()
    /**
     * Changing this rebuilds the filter from the new archived state and the current filterText,
     * then pushes it through setRowFilter. Assigning the same value does nothing.
     */
    var showArchived = false
        set(value) {
            if (field != value) {
                field = value
                setRowFilter(buildRowFilter())
            }
        }

    /**
     * Setting this alone neither rebuilds nor reapplies the filter. It takes effect only once a
     * buildRowFilter result reaches setRowFilter, for example when showArchived flips.
     */
    var filterText: String? = null

    /**
     * Handed to header and total holders as their formatter on create and on bind. A running
     * header with a non-null formatter shows an amount in place of the chronometer.
     */
    private var swipeListener: NumberFormat? = null

    /**
     * Filter predicate used to determine whether a job should be shown or not
     */
    var rowFilter: (JobRow) -> Boolean = buildRowFilter()
        /**
         * Only setRowFilter writes this after construction. The initial value comes from
         * showArchived false and filterText null, so it is not-archived AND accept-all.
         */
        private set
    /**
     * While false, setRowFilter and setSwipeListener only store their value, with no refilter and
     * no notification. replaceRows uses this so three changes produce a single notification.
     */
    private var applyImmediately = true

    /**
     * Combines the archived filter with an optional job name filter. The name match ignores case,
     * and a null name counts as empty. A null or empty filterText accepts every row.
     */
    fun buildRowFilter(): (JobRow) -> Boolean {
        // Each object filter is a single shared instance, so both archived views reuse the same
        // predicate.
        val archivedOrNot = if (showArchived) archivedFilter else notArchivedFilter
        val textFilter = when {
            // The filter text is read when a row is tested, not when the filter is built. For
            // example, with filterText "dev", a job named "Web DEV" matches because the compare
            // ignores case.
            filterText?.isNotEmpty() == true -> {
                { row: JobRow -> row.job.name.orEmpty().contains(filterText!!, true) }
            }
            else -> AcceptAllFilter
        }

        // AndFilter is a plain class without equals, so every call returns a new instance that is
        // unequal to the current rowFilter. Passing it to setRowFilter therefore always counts as
        // a change.
        return AndFilter(archivedOrNot, textFilter)
    }

    /**
     * With applyImmediately true, an unequal value is applied through applyChange, which refilters
     * and notifies. Otherwise it is only stored, and the caller must run applyChange later.
     */
    fun setRowFilter(value: (JobRow) -> Boolean) {
        if (applyImmediately) {
            if (value != rowFilter) {
                "($value) != ($rowFilter)"
                applyChange { rowFilter = value }
            }
        } else {
            rowFilter = value
        }
    }

    /**
     * Follows the same rules as setRowFilter. A change refilters all rows, because applyChange
     * always rebuilds visibleRows, and the formatter is pushed to holders when they next bind.
     */
    fun setSwipeListener(value: NumberFormat?) {
        if (applyImmediately) {
            if (swipeListener != value) {
                applyChange { swipeListener = value }
            }
        } else {
            swipeListener = value
        }
    }

    /**
     * The ordinals double as view types and as the remainder of a position divided by four: HEADER
     * 0, ACTIONS 1, ACTIVITY 2, TOTAL 3. Reordering these entries changes which layout each
     * position gets and the ids from getItemId.
     */
    enum class RowType { HEADER, ACTIONS, ACTIVITY, TOTAL }

    /**
     * Represents a single job in the job adapter.
     */
    interface JobRow {
        val job: com.ralnenex.handsfreetime.model.Job
        val activities: Collection<JobActivity>
        val dayHours: Double
        val weekHours: Double
        val monthHours: Double
        /**
         * Binding a running row requires lastActivity and its startTime to be non-null, because
         * the header asserts both with !!.
         */
        val isRunning: Boolean
        val rate: Double
        /**
         * A Start value makes the header animate the chronometer in. For rows that are not
         * running, the value is passed to the header's setState.
         */
        val state: ActivityAction.ActionType?
        fun refresh()

        /**
         * The last activity associated with the job
         */
        val lastActivity: JobActivity?
        val activityType: JobActivity.ActivityType
    }

    private object NotArchivedFilter : (JobRow) -> Boolean {
        override fun invoke(row: JobRow): Boolean = !row.job.archived
    }

    private object ArchivedFilter : (JobRow) -> Boolean {
        override fun invoke(row: JobRow): Boolean = row.job.archived
    }

    /**
     * Evaluates first and skips second when first already rejects the row.
     */
    private class AndFilter(private val first: (JobRow) -> Boolean, private val second: (JobRow) -> Boolean) : (JobRow) -> Boolean {
        override fun invoke(row: JobRow): Boolean = first.invoke(row) && second.invoke(row)
    }

    private object AcceptAllFilter : (JobRow) -> Boolean {
        override fun invoke(row: JobRow): Boolean = true
    }

    companion object {
        private val notArchivedFilter = NotArchivedFilter
        private val archivedFilter = ArchivedFilter
    }

    init {
        // Stable ids come from getItemId, which gives each of a job's four rows its own id derived
        // from the job id.
        setHasStableIds(true)
        // Single mode lets the swipe library keep at most one row swiped open at a time.
        setMode(Attributes.Mode.Single)
        // A non-null initial value is applied through applyChange, which also fills visibleRows
        // from the allRows passed to the constructor.
        setSwipeListener(initialSwipeListener)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is JobHeaderViewHolder) {
            // Stops the pulse animation started on the action icon when a running header was
            // bound, before the view is reused.
            holder.animation?.cancel()
        }

        // The swipe adapter base class still gets its own recycle handling.
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            // viewType is the value from getItemViewType, so it equals a RowType ordinal.
            viewType == JobListAdapter2.RowType.HEADER.ordinal -> {
                JobHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.jobs_job_header_row, parent, false),
                        swipeListener,
                        { holder, extra ->
                            closeAllItems()
                            // Every wrapper closes open swipe items first, so a click never leaves
                            // another row swiped open. The adapter callbacks are optional and
                            // skipped when null.
                            onItemClick?.invoke(holder, extra)
                        },
                        { holder, millis, extra ->
                            closeAllItems()
                            onToggle?.invoke(holder, millis, extra)
                        }, {
                    closeAllItems()
                    onRowAction?.invoke(it)
                }, {
                    closeAllItems()
                    onDelete?.invoke(it)
                }, {
                    closeAllItems()
                    onArchive?.invoke(it)
                })
            }
            viewType == JobListAdapter2.RowType.ACTIONS.ordinal -> {
                // Only snooze actions are wired here; onActionClick receives the job, an optional
                // millisecond value and extras.
                JobActionsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.jobs_job_actions_row, parent, false), { holder, millis, extra ->
                    closeAllItems()
                    onActionClick?.invoke(holder, millis, extra)
                })
            }
            viewType == JobListAdapter2.RowType.ACTIVITY.ordinal -> {
                JobActivityViewHolder2(LayoutInflater.from(parent.context).inflate(R.layout.jobs_job_activity_row, parent, false), { holder, extra ->
                    closeAllItems()
                    onItemClick?.invoke(holder, extra)
                }, { holder, extra ->
                    closeAllItems()
                    onActivityClick?.invoke(holder, extra)
                }, {
                    closeAllItems()
                    onRowAction?.invoke(it)
                })
            }
            else -> {
                // Handles TOTAL (ordinal 3) and any other view type value. Its day, week and month
                // listeners map to onTotalClick, onTotalAltClick and onTotalLongClick.
                JobTotalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.jobs_job_total_row, parent, false),
                        formatter = swipeListener,
                        dayListener = { holder, extra ->
                            closeAllItems()
                            onTotalClick?.invoke(holder, extra)
                        },
                        weekListener = { holder, extra ->
                            closeAllItems()
                            onTotalAltClick?.invoke(holder, extra)
                        },
                        monthListener = { holder, extra ->
                            closeAllItems()
                            onTotalLongClick?.invoke(holder, extra)
                        })
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, rawPosition: Int) {
        // Four adapter positions share one visible job. For example, rawPosition 9 reads
        // visibleRows[2] as an ACTIONS row.
        val position = rawPosition / 4
        val rowData = visibleRows[position]

        if (holder is JobHeaderViewHolder) {
            // Refreshed on each bind so a holder created under an earlier formatter picks up the
            // current one.
            holder.formatter = swipeListener
            // Falls back to the holder's textColor when the job has no color. The contrast helper
            // then chooses a readable text color resource for that background.
            val jobColor = rowData.job.color?.let { ColorHelper.parseColor(it) } ?: holder.textColor
            val color = ContextCompat.getColor(holder.itemView.context, ColorHelper.contrastTextColor(jobColor))
            holder.surfaceView.setOnLongClickListener(JobHeaderLongClickListener(holder))
            holder.itemView.setBackgroundColor(jobColor)
            holder.jobView.setTextColor(color)

            // An archived job gets a static header: no item or toggle clicks and a dimmed action
            // icon. Restore and delete controls are shown only when the holder has the matching
            // callbacks.
            if (rowData.job.archived) {
                val job = rowData.job
                holder.surfaceView.setOnClickListener(null)
                holder.surfaceView.isClickable = false
                holder.jobView.text = job.name

                holder.actionGroup.apply {
                    isClickable = false
                    setOnClickListener(null)
                }

                holder.actionView.alpha = 0.3f
                holder.archiveView.visibility = View.GONE
                if (holder.onRestore != null) {
                    holder.restoreView.setOnClickListener(RestoreClickListener(holder, job))
                    holder.restoreView.visibility = View.VISIBLE
                } else {
                    holder.restoreView.visibility = View.GONE
                }

                if (holder.onArchive != null) {
                    holder.deleteView.visibility = View.VISIBLE
                    holder.deleteView.setOnClickListener(ArchiveClickListener(holder, job))
                } else {
                    holder.deleteView.visibility = View.GONE
                }

                // Passing a null state lets the holder draw its idle look for an archived job.
                holder.setState(color, null)
            } else {
                // Every listener and visibility is set on both branches, so a recycled holder
                // carries nothing over from a job bound earlier.
                holder.surfaceView.setOnClickListener(JobHeaderSwipeClickListener(rowData, holder))
                holder.surfaceView.isClickable = holder.onItemClick != null
                holder.jobView.text = rowData.job.displayName
                holder.restoreView.visibility = View.GONE
                holder.restoreView.setOnClickListener(null)
                holder.deleteView.visibility = View.GONE
                holder.deleteView.setOnClickListener(null)

                if (holder.onDelete != null) {
                    holder.archiveView.setOnClickListener(JobHeaderDeleteClickListener(rowData, holder))
                    holder.archiveView.visibility = View.VISIBLE
                } else {
                    holder.archiveView.visibility = View.GONE
                }

                val isBreak = rowData.activityType == JobActivity.ActivityType.Break
                // The toggle passes whether the running activity is a break, so the callback can
                // tell a break from work.
                holder.actionGroup.setOnClickListener(ToggleClickListener(rowData, isBreak, holder))
                holder.actionView.alpha = 1f

                if (rowData.isRunning) {
                    holder.actionView.setImageDrawable(ThemeUtils.tintDrawable(ContextCompat.getDrawable(holder.itemView.context,
                            if (rowData.activityType == JobActivity.ActivityType.Break) R.drawable.snooze else R.drawable.timer_2_1097_selected), color))

                    // Safe only under JobRow's rule that a running row has a last activity with a
                    // start time.
                    val activity = rowData.lastActivity!!
                    val activeAction = rowData.state
                    holder.timeView.setTextColor(color)
                    holder.amountView.setTextColor(color)

                    // Set common information
                    holder.timeView.base = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - activity.startTime!!)
                    if (holder.formatter != null) {
                        holder.timeView.visibility = View.GONE
                        holder.amountView.visibility = View.VISIBLE
                        holder.updateAmount(activity)
                    } else {
                        holder.timeView.visibility = View.VISIBLE
                        holder.amountView.visibility = View.GONE
                        holder.amountView.text = ""
                    }

                    // The listener is replaced on each bind so ticks update the amount for the
                    // activity now bound, not an earlier one.
                    holder.timeView.onChronometerTickListener = ChronometerTickListener(holder, activity)

                    // A Start state slides the chronometer in from the right, growing from 10%
                    // scale and fading in over 300 ms. The holder is marked non-recyclable so the
                    // animation is not cut off by reuse.
                    if (ActivityAction.ActionType.Start == activeAction) {
                        holder.chronometerGroup.translationX = holder.chronometerGroup.width.toFloat()
                        holder.chronometerGroup.scaleX = 0.1f
                        holder.chronometerGroup.alpha = 0f

                        if (holder.isRecyclable) {
                            holder.setIsRecyclable(false)
                        }

                        holder.chronometerGroup.animate()
                                .scaleX(1.0f)
                                .translationX(0.0f)
                                .alpha(1.0f)
                                .setDuration(300)
                                .setListener(ChronometerAnimatorListener(holder))
                                .start()
                    } else {
                        // Any other state shows the chronometer in place, undoing transforms left
                        // by an earlier start animation on this holder.
                        holder.chronometerGroup.visibility = View.VISIBLE
                        holder.chronometerGroup.translationX = 0f
                        holder.chronometerGroup.scaleX = 1f
                        holder.chronometerGroup.alpha = 1f
                    }

                    // The pulse animation is loaded once per holder and reset on later binds
                    // instead of reloaded.
                    if (holder.animation == null) {
                        holder.animation = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.pulse)
                    } else {
                        holder.animation!!.reset()
                    }

                    // Always restart the timer and animation when we bind it
                    holder.timeView.start()
                    holder.actionView.startAnimation(holder.animation)
                } else {
                    // A header that is not running draws its idle look from the row's state.
                    holder.setState(color, rowData.state)
                }
            }

            // The row refreshes after the header is drawn, and mItemManger then registers the
            // swipe layout under the raw adapter position.
            rowData.refresh()
            mItemManger.bind(holder.itemView, rawPosition)

        } else if (holder is JobActionsViewHolder) {
            // Verify whether actions is visible for the running clock
            val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams

            // The actions row exists for every job to keep four positions per job. It is shown
            // only for a running, unarchived job whose activity is not a break.
            if (!rowData.job.archived &&
                    rowData.activityType != JobActivity.ActivityType.Break && rowData.isRunning) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                holder.itemView.visibility = View.VISIBLE

                val color = rowData.job.color?.let { ColorHelper.parseColor(it) } ?: holder.screenWidth
                // Each snooze button's current drawable is tinted with the job color.
                val buttons = arrayOf(holder.snoozeButton, holder.snooze15Button, holder.snooze30Button, holder.snooze60Button)
                buttons.forEach { it.setImageDrawable(ThemeUtils.tintDrawable(it.drawable, color)) }
                // Click listeners are attached only when the holder has a callback.
                if (holder.callback != null) {
                    holder.snoozeButton.setOnClickListener(SnoozeNowListener(rowData, holder))
                    holder.snooze15Button.setOnClickListener(Snooze15Listener(rowData, holder))
                    holder.snooze30Button.setOnClickListener(Snooze30Listener(rowData, holder))
                    holder.snooze60Button.setOnClickListener(Snooze60Listener(rowData, holder))
                }
            } else {
                // Collapsing to 0×0 and GONE hides the row without changing the item count or the
                // position arithmetic.
                layoutParams.height = 0
                layoutParams.width = 0
                holder.itemView.visibility = View.GONE
            }

            holder.itemView.layoutParams = layoutParams
        } else if (holder is JobActivityViewHolder2) {
            val job = rowData.job
            val color = job.color?.let { ColorHelper.parseColor(it) } ?: holder.screenWidth
            val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams

            // Cancels a refresh posted during an earlier bind of this holder, so it cannot run
            // against the job bound now.
            if (holder.pendingRefresh != null) {
                holder.handler.removeCallbacks(holder.pendingRefresh)
                holder.pendingRefresh = null
            }

            // Archived jobs collapse their activity row the same way the actions row is collapsed.
            if (job.archived) {
                layoutParams.height = 0
                layoutParams.width = 0
                holder.itemView.visibility = View.GONE
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                holder.itemView.visibility = View.VISIBLE

                val activity = rowData.lastActivity

                // Clearing first matters because holders are reused. Without it, deniers from
                // earlier binds would pile up and keep judging by stale activities.
                holder.swipeLayout.removeAllSwipeDeniers()
                holder.swipeLayout.addSwipeDenier(NullActivityCondition(activity))

                if (activity != null) {
                    // Set text message defaults
                    holder.messageButton.visibility = View.GONE
                    holder.messageButton.text = ""
                    holder.messageButton.setOnClickListener(null)
                    holder.itemView.setOnClickListener(null)

                    // Calculate start and end times truncated to the minute
                    val format = RelativeDateFormatter.DateFormats.getShortTimeFormat(holder.context)
                    // Start and end are truncated to the minute before formatting. An endTime of
                    // null leaves the end text blank, as for an activity still running.
                    val startDate = activity.startTime?.let { CalendarUtil.truncate(it, Calendar.MINUTE).time }
                    val stopDate = activity.endTime?.let { CalendarUtil.truncate(it, Calendar.MINUTE).time }

                    holder.startTimeText.apply {
                        text = if (startDate != null) format.format(startDate) else ""
                        visibility = View.VISIBLE
                    }

                    holder.endTimeText.apply {
                        text = if (stopDate != null) format.format(stopDate) else ""
                        visibility = View.VISIBLE
                    }

                    holder.bind(activity)

                    // Show the break label only for break activities, else clear it
                    holder.typeText.text =
                            if (activity.type == JobActivity.ActivityType.Break) {
                                "${holder.context.getString(R.string._break)}"
                            } else {
                                null
                            }

                    // Ensure the color is showing for the break text
                    holder.typeText.setTextColor(color)

                    holder.tagsText.run {
                        val tagPrefix = holder.context.getString(R.string.tagPrefix)
                        // Every tag name gets the prefix. With a prefix P, tags a and b give "Pa
                        // Pb". Null tags leave the text null.
                        text = activity.tags?.map { it.name }?.joinToString(prefix = tagPrefix, separator = " $tagPrefix")
                    }


                    // Save the number of lines to truncate at.
                    // This can be updated if one of the items are shown
                    var maxLines = 3
                    // The note gets three lines by default, two when tags are shown, and one fewer
                    // again when the date range is shown. For example, tags plus a multi-day range
                    // leave one line.
                    if (activity.tags?.isNotEmpty() == true) {
                        holder.tagsText.visibility = View.VISIBLE
                        maxLines = 2
                    } else {
                        holder.tagsText.visibility = View.GONE
                    }

                    // Only show the date field if the activity crosses two or more days
                    if (!CalendarUtil.isSameDay(startDate, stopDate ?: Date())) {
                        holder.dateText.apply {
                            text = holder.context.getString(R.string.dateRangeFormat, RelativeDateFormatter.DateFormats.getDateTimeFormat(holder.context, startDate), if (stopDate == null) "" else RelativeDateFormatter.DateFormats.getDateTimeFormat(holder.context, stopDate))
                            this.maxLines = 2
                            visibility = View.VISIBLE
                        }
                        maxLines--
                    } else {
                        holder.dateText.apply {
                            text = ""
                            visibility = View.GONE
                        }
                    }

                    holder.noteText.apply {
                        text = activity.note
                        visibility = View.VISIBLE
                        this.maxLines = maxLines
                    }

                    // The row click listener is attached only when the holder has onRowClick.
                    if (holder.onRowClick != null) {
                        holder.surfaceView?.setOnClickListener(RowClickListener(activity, holder, activity, color))
                    }

                    // The delete layout is shown and wired only when the holder has
                    // onDeleteAction, and it is hidden and unwired otherwise.
                    if (holder.onDeleteAction != null) {
                        holder.deleteLayout.visibility = View.VISIBLE
                        holder.deleteLayout.setOnClickListener(ActivityDeleteClickListener(activity, holder, activity, color))
                    } else {
                        holder.deleteLayout.visibility = View.GONE
                        holder.deleteLayout.setOnClickListener(null)
                    }

                    holder.swipeLayout.visibility = View.VISIBLE
                    holder.surfaceView.setOnLongClickListener(RowLongClickListener(holder, activity, color))
                } else {
                    // No activity so clear all fields
                    holder.dateText.apply {
                        text = ""
                        visibility = View.GONE
                    }

                    holder.startTimeText.apply {
                        text = ""
                        visibility = View.GONE
                    }

                    holder.endTimeText.apply {
                        text = ""
                        visibility = View.GONE
                    }

                    holder.tagsText.apply {
                        text = ""
                        visibility = View.GONE
                    }

                    holder.noteText.apply {
                        text = ""
                        visibility = View.GONE
                    }

                    holder.swipeLayout.visibility = View.GONE
                    holder.surfaceView.setOnLongClickListener(null)

                    // Just display the add entry
                    holder.messageButton.visibility = View.VISIBLE
                    holder.messageButton.text = holder.context.getString(R.string.addEntry)
                    // The add-entry click is wired only when the holder has onSummaryClick.
                    if (holder.onSummaryClick != null) {
                        holder.messageButton.setOnClickListener(MessageClickListener(holder, job))
                    }
                }
            }

            // The updated params are assigned back to the view on every path, including archived
            // rows.
            holder.itemView.layoutParams = layoutParams

            // Only rows with an activity take part in swipe tracking. Otherwise the swipe layout
            // is removed from the manager's shown set so it is not treated as open.
            if (rowData.lastActivity != null) {
                mItemManger.bind(holder.itemView, rawPosition)
            } else {
                val layout = holder.itemView.findViewById<SwipeLayout>(R.id.swipe)
                if (layout != null) {
                    mItemManger.removeShownLayouts(layout)
                }
            }
        } else if (holder is JobTotalViewHolder) {
            // Total rows take the current formatter before binding the row's figures.
            holder.formatter = swipeListener
            holder.bind(rowData)
        }
    }

    /**
     * Four positions per visible job, so 3 visible jobs give 12 items.
     */
    override fun getItemCount(): Int = visibleRows.size shl 2

    override fun getItemId(position: Int): Long {
        // Derives each row's id from its job id and RowType. For job id 5: header 5, actions -5,
        // activity Long.MAX_VALUE - 5, total Long.MIN_VALUE + 5. Long arithmetic wraps silently.
        val rowData = visibleRows[position / 4]
        var id = rowData.job.id

        when (position % 4) {
            JobListAdapter2.RowType.HEADER.ordinal ->
                Unit
            JobListAdapter2.RowType.ACTIONS.ordinal ->
                id = -id
            JobListAdapter2.RowType.ACTIVITY.ordinal ->
                id = Long.MAX_VALUE - id
            else ->
                id += Long.MIN_VALUE
        }
        return id
    }

    /**
     * Must agree with onBindViewHolder's division by four and with RowType ordinals.
     */
    override fun getItemViewType(position: Int): Int = position % 4

    /**
     * The item count is captured before the change so the notification can compare old and new
     * sizes. Going from 0 items inserts the whole range, going to 0 removes it, and an equal count
     * marks all items changed. Any other size change, such as 8 to 12 items, falls back to a full
     * data-set change.
     */
    private fun applyChange(change: () -> Unit) {
        val itemCount = itemCount
        change()
        refilterRows()
        val newItemCount = this.itemCount
        when {
            itemCount == 0 && newItemCount > 0 -> notifyItemRangeInserted(0, newItemCount)
            itemCount > 0 && newItemCount == 0 -> notifyItemRangeRemoved(0, itemCount)
            newItemCount == itemCount -> notifyItemRangeChanged(0, newItemCount)
            else -> notifyDataSetChanged()
        }
    }

    /**
     * With applyImmediately false, the filter and formatter are only stored. The single
     * applyChange afterwards swaps in the rows, refilters once and notifies once. The finally
     * block restores immediate mode even if a setter throws.
     */
    fun replaceRows(rows: Collection<JobRow>, swipe: NumberFormat?, filter: (JobRow) -> Boolean) {
        applyImmediately = false
        try {
            setRowFilter(filter)
            setSwipeListener(swipe)
        } finally {
            applyImmediately = true
        }

        applyChange {
            allRows.clear()
            allRows += rows
        }
    }

    /**
     * Rebuild the visible rows from all rows using the current row filter.
     */
    fun refilterRows() {
        // Keeps allRows order and drops rows the current rowFilter rejects. Callers that change
        // allRows directly need this and a notification to update the list.
        visibleRows.run {
            clear()
            addAll(allRows.filter(rowFilter))
        }
    }

    /**
     * Scans allRows, not visibleRows, so the result is an index into the unfiltered list rather
     * than an adapter position. It returns -1 when no row's job equals the argument under equals.
     */
    fun indexOfJob(holder: Holder): Int {
        for ((i, row) in allRows.withIndex()) {
            if (row.job == holder) {
                return i
            }
        }

        return -1
    }
}
