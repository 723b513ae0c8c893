/*
 * Shows JobEntry items in a RecyclerView, one dashboard_job_row per entry, with a nested list of
 * that entry's activities. setItems replaces the backing list and setFilter swaps the
 * NumberFormat, and each notifies only when the value changed. onBindViewHolder then pushes the
 * current formatter, job colour, activities and click handling into the TimePeriodViewHolder.
 * Stable ids come from each entry's getId().
 */
package unnamed

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ibm.icu.text.NumberFormat
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.JobActivity
import java.util.LinkedHashSet

/**
 * Each row shows one JobEntry, with a nested list of its activities.
 */
class JobListAdapter3(
    var onItemClick: ((ActivityDurations, Bundle) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // setHasStableIds throws once observers are registered, so it is called here in init;
        // getItemId must then give each entry its own id.
        setHasStableIds(true)
    }

    private var _items = mutableListOf<JobEntry>()
    private var timesheetFilter: NumberFormat? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.dashboard_job_row, parent, false)

        // onItemClick is read when the holder is created, so replacing it later reaches only
        // holders created afterwards.
        return TimePeriodViewHolder(view, timesheetFilter, onItemClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as TimePeriodViewHolder
        // Passed again on every bind, since holders created before a setFilter call still hold the
        // old formatter.
        viewHolder.setFormatter(timesheetFilter)

        val model = _items[position]

        // Drop any callback still pending from an earlier bind
        if (viewHolder.refreshRunnable != null) {
            viewHolder.handler.removeCallbacks(viewHolder.refreshRunnable)
            viewHolder.refreshRunnable = null
        }

        val job = model.job
        if (job != null) {
            // A job without a colour falls back to the theme default colour.
            val color = job.color?.let { ColorHelper.parseColor(it) } ?: ThemeUtils.getDefaultColor(viewHolder.context)
            viewHolder.jobView.text = job.displayText
            viewHolder.totalHourView.setTextColor(color)
            viewHolder.iconView.setImageDrawable(ThemeUtils.tintDrawable(viewHolder.iconView.drawable, color))
        }

        viewHolder.bind(model)

        // Activities are listed only when dashboardShowTimes is on; otherwise an empty set hides
        // the nested list.
        val showActivities: Set<JobActivity> = if (viewHolder.settings.dashboardShowTimes) {
            model.getActivities()
        }
        else {
            LinkedHashSet()
        }

        viewHolder.listView.visibility = if (showActivities.isEmpty()) View.GONE else View.VISIBLE
        viewHolder.layoutManager.setInitialPrefetchItemCount(showActivities.size)
        viewHolder.adapter.listener = viewHolder.itemClickAction
        val activities = showActivities.toTypedArray()
        if (viewHolder.adapter.activities != activities) {
            viewHolder.adapter.activities = activities
            viewHolder.adapter.notifyDataSetChanged()
        }

        if (viewHolder.itemClickAction != null) {
            // The row's click listener is set only when the holder has an itemClickAction.
            viewHolder.itemView.setOnClickListener(TimePeriodClickListener(model, viewHolder, model))
        }
    }

    fun setItems(items: List<JobEntry>) {
        // List equality compares elements, so a list with the same entries in the same order
        // triggers no refresh.
        if (_items != items) {
            _items.clear()
            _items.addAll(items)
            notifyDataSetChanged()
        }
    }

    fun setFilter(filter: NumberFormat?) {
        if (timesheetFilter != filter) {
            timesheetFilter = filter
            // Rebinds every row so onBindViewHolder hands the new formatter to each visible
            // holder.
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun getItemId(position: Int) = _items[position].getId()

    override fun getItemCount() = _items.size
}
