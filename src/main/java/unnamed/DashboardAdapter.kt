/*
 * Feeds a RecyclerView with a mixed list of ActivityDurations, mapping each item's runtime type to
 * one of five row layouts and view holders, with swipe-to-reveal rows from the daimajia swipe
 * library. setItems and setTheme are the only ways to change content and number formatting after
 * construction; both do nothing when the value is unchanged and notify the RecyclerView otherwise.
 * getItemViewType picks a type, onCreateViewHolder inflates the row and wires callbacks that close
 * any open swipe row before forwarding, and onBindViewHolder casts the item back to the class that
 * type implies before filling the holder.
 */
package unnamed

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.daimajia.swipe.util.Attributes
import com.ibm.icu.text.NumberFormat
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.JobActivity
import java.text.DateFormat
import java.util.Date

/**
 * The primary constructor is private, so every instance comes from the secondary constructor and
 * starts with an empty list; content arrives later through setItems.
 */
class DashboardAdapter private constructor(
    items: List<ActivityDurations>,
    dateFormat: DateFormat,
    theme: NumberFormat?,
    private val itemActionListener: ((ActivityDurations, Bundle) -> Unit)?,
    private val rowActionListener: ((ActivityDurations) -> Unit)?
) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
    /**
     * Owned copy of the rows; setItems refills it rather than keeping the caller's list, so later
     * changes to that list do not reach the adapter.
     */
    private var items: MutableList<ActivityDurations> = mutableListOf()
    /**
     * Changing this does not notify the RecyclerView, and dashboard rows format their date with
     * the holder's own format (see the bind step below), so only holders created afterwards
     * receive it.
     */
    var dateFormat: DateFormat = dateFormat
    private var theme: NumberFormat? = null

    constructor(dateFormat: DateFormat,
                theme: NumberFormat?,
                itemActionListener: ((ActivityDurations, Bundle) -> Unit)?,
                rowActionListener: ((ActivityDurations) -> Unit)?):
            this(mutableListOf(), dateFormat, theme, itemActionListener, rowActionListener)

    /**
     * Inside init, items and theme are the constructor parameters, not the fields. Since the
     * fields start empty and null, both setter calls return early when those values are also empty
     * or null.
     */
    init {
        // Stable ids come from getItemId, so each item's id must be unique and unchanging within
        // the list.
        setHasStableIds(true)
        // Single mode lets only one swipe row be open at a time.
        setMode(Attributes.Mode.Single)
        setItems(items)
        setTheme(theme)
    }

    fun setItems(newItems: List<ActivityDurations>) {
        // This is List equality, so a new list with the same items in the same order does not
        // trigger a full refresh.
        if (items == newItems) {
            return
        }
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun setTheme(newTheme: NumberFormat?) {
        if (theme == newTheme) {
            return
        }
        theme = newTheme
        // Only a rebind is requested, because onBindViewHolder pushes the current theme into every
        // holder type that uses one.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun getItemViewType(position: Int): Int {
        // Checks run top to bottom and the first match wins. Anything unmatched becomes
        // ITEM_TYPE_ACTIVITY, and onBindViewHolder then casts it to ActivityGroup, which throws
        // ClassCastException for any other class.
        return when (val item = items[position]) {
            is ActivityPager -> ITEM_TYPE_ACTIVITY_PAGER
            is JobActivityGroup -> ITEM_TYPE_ACTIVITY_JOB_GROUP
            is JobActivity -> ITEM_TYPE_ACTIVITY_JOB
            is EmptyDuration -> ITEM_TYPE_EMPTY
            else -> ITEM_TYPE_ACTIVITY
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(group.context)
        val holder: RecyclerView.ViewHolder = when (type) {
            ITEM_TYPE_ACTIVITY_PAGER -> {
                val row = inflater.inflate(com.ralnenex.handsfreetime.R.layout.dashboard_row, group, false)
                // Both callbacks close an open swipe row before reaching the outer listener, so a
                // row is not left slid open while its action runs.
                val toggleListener = { item: ActivityDurations, b: Bundle ->
                    closeAllItems()
                    itemActionListener?.invoke(item, b)
                    Unit
                }
                val expansionListener = { dashboard: ActivityPager ->
                    closeAllItems()
                    rowActionListener?.invoke(dashboard)
                    Unit
                }
                DashboardViewHolder(row, dateFormat, theme, toggleListener, expansionListener)
            }
            ITEM_TYPE_ACTIVITY_JOB -> {
                val row = inflater.inflate(com.ralnenex.handsfreetime.R.layout.job_activity_row, group, false)
                val toggleListener = { activity: JobActivity, b: Bundle ->
                    closeAllItems()
                    itemActionListener?.invoke(activity, b)
                    Unit
                }
                val expansionListener = { activity: JobActivity ->
                    closeAllItems()
                    rowActionListener?.invoke(activity)
                    Unit
                }
                JobActivityViewHolder(row, toggleListener , expansionListener)
            }
            ITEM_TYPE_ACTIVITY_JOB_GROUP -> {
                val row = inflater.inflate(com.ralnenex.handsfreetime.R.layout.job_activity_group_row, group, false)
                JobActivityGroupViewHolder(row, theme, 0)
            }
            ITEM_TYPE_ACTIVITY -> {
                val footer = inflater.inflate(com.ralnenex.handsfreetime.R.layout.total_footer, group, false)
                TotalViewHolder(footer, theme)
            }
            else -> {
                val footer = inflater.inflate(com.ralnenex.handsfreetime.R.layout.view_empty, group, false)
                val clickListener = { emptyDuration: EmptyDuration, b: Bundle ->
                    itemActionListener?.invoke(emptyDuration, b)
                    Unit
                }
                EmptyViewHolder(footer, clickListener)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DashboardViewHolder -> {
                holder.filter = theme
                val activity = items[position] as ActivityPager
                holder.apply {
                    // Stop any pending update of the row before rebinding it.
                    reminderRunnable?.let {
                        handler.removeCallbacks(it)
                        reminderRunnable = null
                    }
                    // Hide the divider on first item.
                    divider.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
                    // Deniers build up on a reused swipe layout, so they are cleared before this
                    // item's own denier is added.
                    swipeLayout.removeAllSwipeDeniers()
                    swipeLayout.addSwipeDenier(DashboardViewHolder.EmptyJobSwipeCheck(activity))
                    surfaceView.setOnLongClickListener(DashboardViewHolder.JobLongClickListener(activity, holder, position, activity))
                    bind(activity)
                    // Inside apply, this is the holder, so the format is the one the holder got at
                    // creation. The id is read as epoch milliseconds.
                    dayView.text = this.dateFormat.format(Date(activity.id))
                    adapter.onItemClick = DashboardViewHolder.SwipeOpenCallback(activity, holder, position, activity)
                    val dayPeriods = activity.periods

                    listView.visibility = if (dayPeriods.isEmpty()) View.GONE else View.VISIBLE
                    // Setting the prefetch count to the period count lets the nested list prefetch
                    // every period at once; for example, 3 periods means 3 rows.
                    layoutManager.initialPrefetchItemCount = dayPeriods.size
                    adapter.setItems(dayPeriods.toList())
                    adapter.setFilter(holder.filter)

                    // Click handlers are attached only when the holder has the matching callback.
                    jobCallback?.also {
                        itemView.findViewById<FrameLayout>(R.id.deleteView)
                            .setOnClickListener(DashboardViewHolder.JobClickListener(activity, holder, position, activity))

                    }
                    bundleCallback?.also {
                        surfaceView?.setOnClickListener(DashboardViewHolder.ItemClickListener(activity, holder, position, activity))
                    }
                    // Registers this row with the library's item manager so open and closed swipe
                    // state follows the position.
                    mItemManger.bind(itemView, position)
                }
            }
            is JobActivityViewHolder -> {
                val activity = items[position] as JobActivity

                holder.bind(activity, position)
                mItemManger.bind(holder.itemView, position)
            }
            is JobActivityGroupViewHolder -> {
                holder.durationFormatter = theme
                val activity = items[position] as JobActivityGroup

                holder.updateRunnable?.let {
                    holder.handler.removeCallbacks(it)
                    holder.updateRunnable = null
                }

                // Falls back to defaultColor both when the group has no job and when the job has
                // no color, so parseColor never receives null.
                val backgroundColor: Int = activity.job?.let {
                    it.color
                        ?.run { ColorHelper.parseColor(this) }
                    ?: holder.defaultColor
                } ?: holder.defaultColor

                activity.job?.also {
                    holder.jobView.text = it.name
                } ?: run { holder.jobView.text = null }
                holder.itemView.setBackgroundColor(backgroundColor)

                // The cast holds because RecyclerView.LayoutParams extends MarginLayoutParams. The
                // first row has no top gap, and every other row gets ThemeUtils.dpToPx(context,
                // 10).
                val param = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                param.topMargin = if (position == 0) 0
                                    else ThemeUtils.dpToPx(holder.context, 10)

                holder.bind(activity)
                holder.activityPredicate?.also {
                    holder.itemView.setOnClickListener(GroupClickListener(activity, holder, activity, position))
                }
            }
            is TotalViewHolder -> {
                holder.formatter = theme
                val activity = items[position] as ActivityGroup
                val totalHoursRounded = holder.settings
                        .roundingMinutes
                holder.refreshRunnable?.let {
                    holder.handler.removeCallbacks(it)
                    holder.refreshRunnable = null
                }
                holder.bind(activity)

                val periods = activity.periods

                holder.listView.visibility = if (periods.isEmpty()) View.GONE else View.VISIBLE
                holder.layoutManager.initialPrefetchItemCount = periods.size
                val periodList = periods.toList()
                // Contents and filter are replaced only when they differ, which avoids needless
                // notifications to the nested adapter on each rebind.
                if (holder.adapter.items != periodList) {
                    holder.adapter.items.clear()
                    holder.adapter.items.addAll(periodList)
                    holder.adapter.notifyDataSetChanged()
                }
                if (holder.adapter.filter != holder.formatter) {
                    holder.adapter.filter = holder.formatter
                    holder.adapter.notifyItemRangeChanged(0, holder.adapter.itemCount)
                }
                holder.roundToView.text = holder.context.getString(com.ralnenex.handsfreetime.R.string.totalHoursRounded, totalHoursRounded)
                // A rounding setting of 15 shows the rounded-total line with 15, while 0 or below
                // hides it.
                holder.roundToView.visibility = when {
                    totalHoursRounded <= 0 -> View.GONE
                    else -> View.VISIBLE
                }
            }
            is EmptyViewHolder -> {
                val emptyDuration = items[position] as EmptyDuration
                val textView = holder.itemView
                        .findViewById<TextView>(R.id.emptyView)
                // A value above 0 shows addEntry; zero or a negative value shows addJobEntry.
                textView.setText(if (emptyDuration.value > 0) com.ralnenex.handsfreetime.R.string.addEntry
                                 else com.ralnenex.handsfreetime.R.string.addJobEntry)
                holder.listener?.also {
                    holder.itemView.setOnClickListener(EmptyItemClickListener(holder, emptyDuration))
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // The same id also drives the stable-id contract and the dashboard date.
        return items[position].id
    }

    companion object {
        /**
         * These values must stay distinct, because onCreateViewHolder and getItemViewType match on
         * them.
         */
        private const val ITEM_TYPE_EMPTY = 0
        private const val ITEM_TYPE_ACTIVITY_PAGER = 1
        private const val ITEM_TYPE_ACTIVITY = 2
        private const val ITEM_TYPE_ACTIVITY_JOB_GROUP = 3
        private const val ITEM_TYPE_ACTIVITY_JOB = 4
    }
}
