/*
 * Binds one job's day, week and month totals into a RecyclerView row, shown either as money
 * through an optional NumberFormat or as a formatted duration. bind sizes or collapses the row,
 * colours the totals, fills them, and wires each group's click to its optional listener with the
 * job and a bundle. While the row has an open billable activity, bindTotals reposts itself on the
 * shared handler. bind cancels any pending refresh first, so a recycled holder stops updating its
 * previous row.
 */
package unnamed

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ibm.icu.text.NumberFormat
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.Job
import com.ralnenex.handsfreetime.model.JobActivity
import java.util.concurrent.TimeUnit

class JobTotalViewHolder(
    view: View,
    var formatter: NumberFormat?,
    private val dayListener: ((Job, Bundle) -> Unit)?,
    private val weekListener: ((Job, Bundle) -> Unit)?,
    private val monthListener: ((Job, Bundle) -> Unit)?
) : RecyclerView.ViewHolder(view) {
    private val handler = (view.context.easyHours).component.getHandler()
    private val context = itemView.context
    private val defaultColor = ThemeUtils.getDefaultColor(context)
    private val dayTotalView = itemView.findViewById<TextView>(R.id.dayTotalView)
    private val dayTotalGroup = itemView.findViewById<LinearLayout>(R.id.dayTotalGroup)
    private val weekTotalView = itemView.findViewById<TextView>(R.id.weekTotalView)
    private val weekTotalGroup = itemView.findViewById<LinearLayout>(R.id.weekTotalGroup)
    private val monthTotalView = itemView.findViewById<TextView>(R.id.monthTotalView)
    private val monthTotalGroup = itemView.findViewById<LinearLayout>(R.id.monthTotalGroup)
    /**
     * Holds the last refresh posted by bindTotals; only this latest one is tracked, and bind
     * removes it before rebinding.
     */
    private var pendingRunnable: Runnable? = null
    fun bind(row: JobListAdapter2.JobRow) {
        pendingRunnable?.let { handler.removeCallbacks(it); pendingRunnable = null }
        val lp = itemView.layoutParams as RecyclerView.LayoutParams
        // Archived jobs are collapsed to zero size as well as set to GONE, so the row takes no
        // space; the params are written back after both branches.
        if (row.job.archived) {
            lp.height = 0
            lp.width = 0
            itemView.visibility = View.GONE
        } else {
            lp.height = RecyclerView.LayoutParams.WRAP_CONTENT
            lp.width = RecyclerView.LayoutParams.MATCH_PARENT
            itemView.visibility = View.VISIBLE
            // Falls back to the theme default when the job has no colour.
            val c = row.job.color?.let { ColorHelper.parseColor(it) } ?: defaultColor
            arrayOf(R.id.dayTotalView, R.id.weekTotalView, R.id.monthTotalView).forEach { id -> itemView.findViewById<TextView>(id).setTextColor(c) }
            bindTotals(row)
            dayListener?.let { handler -> dayTotalGroup.setOnClickListener { handler(row.job, dayTotalGroup.makeDefaultBundle()) } }
            weekListener?.let { handler -> weekTotalGroup.setOnClickListener { handler(row.job, weekTotalGroup.makeDefaultBundle()) } }
            monthListener?.let { handler -> monthTotalGroup.setOnClickListener { handler(row.job, monthTotalGroup.makeDefaultBundle()) } }
        }
        itemView.layoutParams = lp
    }

    private fun bindTotals(row: JobListAdapter2.JobRow) {
        val dayTotal = row.dayHours
        val weekTotal = row.weekHours
        val monthTotal = row.monthHours
        // With a formatter, the total is divided by 60 and multiplied by the rate: a rate of 30
        // and a total of 90 give 45.0.
        dayTotalView.text = formatter?.format(row.rate * dayTotal / 60.0)
                ?: DurationUtils.formatDuration(context, dayTotal)
        weekTotalView.text = formatter?.format(row.rate * weekTotal / 60.0)
                ?: DurationUtils.formatDuration(context, weekTotal)
        monthTotalView.text = formatter?.format(row.rate * monthTotal / 60.0)
                ?: DurationUtils.formatDuration(context, monthTotal)
        // While a matching activity is running, refresh the totals every 10 seconds
        val hasActive = row.activities.find(JobActivity.openBillableFilter) != null
        // Each run calls bindTotals again, which reposts itself while the activity stays open, so
        // the refresh repeats until bind removes it.
        if (hasActive) { val r = Runnable { bindTotals(row) }; pendingRunnable = r; handler.postDelayed(r, TimeUnit.SECONDS.toMillis(10L)) }
    }

    override fun toString(): String {
        return "JobTotalViewHolder:${itemId}@$adapterPosition,old:$oldPosition,recycle:$isRecyclable"
    }
}
