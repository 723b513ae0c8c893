/*
 * View holder for one dashboard day row: a day label, a total, a nested job list backed by
 * JobListAdapter3, and a swipe layout around them. Touches on the nested list are mirrored as
 * ripple state on the swipe surface. Holding a touch past the tap and long-press timeouts posts a
 * task that opens the swipe layout, and the next touch event cancels that task. bind writes the
 * total and, while an activity is still running, keeps posting itself to handler to refresh it.
 * The nested listener classes route clicks, long clicks and swipe permission, and they only
 * forward item callbacks while the swipe layout is not open.
 */
package unnamed

import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import com.daimajia.swipe.SwipeLayout
import com.ibm.icu.text.NumberFormat
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.widget.NoScrollLinearLayoutManager
import java.text.DateFormat
import java.util.concurrent.TimeUnit

class DashboardViewHolder(
    item: View,
    internal val dateFormat: DateFormat,
    initialFilter: NumberFormat?,
    internal val bundleCallback: (ActivityDurations, Bundle) -> Unit,
    internal val jobCallback: (ActivityPager) -> Unit
) : RecyclerView.ViewHolder(item) {
    /**
     * Settings source; bind reads the rounding minutes from it on every call.
     */
    private val repository = item.context.easyHours.component.settings
    private val context = item.context
    internal val layoutManager = NoScrollLinearLayoutManager(context)
    internal val adapter = JobListAdapter3(bundleCallback)
    internal val swipeLayout = item.findViewById(R.id.swipe) as SwipeLayout
    internal val dayView = item.findViewById(R.id.dayView) as TextView
    private val totalHourView = item.findViewById(R.id.totalHourView) as TextView
    internal val listView = item.findViewById(R.id.listView) as RecyclerView
    internal val surfaceView = swipeLayout.surfaceView
    internal val divider = item.findViewById<View>(R.id.divider)
    /**
     * Set by bind to the rebind task it posts to handler; stays null until a row with a running
     * activity is bound.
     */
    internal var reminderRunnable: Runnable? = null
    /**
     * Opens the swipe layout only when the nested list has items, so a long hold on an empty row
     * does nothing.
     */
    private val refreshRunnable = Runnable { if (adapter.itemCount > 0) { swipeLayout.open() } }
    internal var handler = context.easyHours.component.handler
    internal var filter: NumberFormat? = null

    init {
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        listView.isNestedScrollingEnabled = false

        // Mirrors touches on the list in the surface ripple and schedules the long-press action by hand
        listView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Every intercepted event first cancels a pending open, so moving or lifting the
                // finger before the delay prevents it, and a new ACTION_DOWN posts it again.
                handler.removeCallbacks(refreshRunnable)
                // Ripple feedback needs RippleDrawable from Lollipop on; returning false leaves
                // the touch to the list.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || e == null) return false
                if (surfaceView.background is RippleDrawable) {
                    val background = surfaceView.background as RippleDrawable
                    when (e.action) {
                        MotionEvent.ACTION_DOWN -> {
                            background.setHotspot(e.x, e.y)
                            background.state = intArrayOf(android.R.attr.state_pressed,
                                android.R.attr.state_enabled)
                            // Example: a 100 ms tap timeout plus a 500 ms long-press timeout opens
                            // the row after 600 ms of holding.
                            handler.postDelayed(refreshRunnable, tapTimeout.toLong() + longPressTimeout)
                        }
                        MotionEvent.ACTION_CANCEL,
                        MotionEvent.ACTION_MOVE,
                        MotionEvent.ACTION_UP -> background.state = IntArray(0)
                        else -> {
                        }
                    }
                }
                // Never intercepts, so the list's children still get every event.
                return false
            }
        })
        setFilter(initialFilter)
    }

    fun setFilter(newFilter: NumberFormat?) {
        // Pushes the format to the adapter only when it differs from the current one.
        if (filter != newFilter) {
            filter = newFilter
            adapter.setFilter(filter)
        }
    }

    internal fun bind(job: ActivityPager) {
        val rounding = repository.roundingMinutes
        totalHourView.text =
            if (null != filter) filter!!.format(job.getAmount())
            else DurationUtils.formatDuration(context, job.breakMinutes)
        // while an activity is still running, refresh the total periodically
        val running = job.activities.firstOrNull { it.endTime == null }
        // The running activity is the first one with no end time.
        if (null != running) {
            reminderRunnable = Runnable { bind(job) }
            // The refresh interval is half the rounding step, or one minute when rounding is zero
            // or negative, e.g. rounding 15 gives 450000 ms.
            val millis = if (rounding > 0) {
                TimeUnit.MINUTES.toMillis(rounding.toLong()) / 2
            } else {
                TimeUnit.MINUTES.toMillis(1)
            }
            // The delay aligns the refresh to the next interval boundary of the running duration,
            // e.g. with 60000 ms and 125000 ms elapsed, 125000 % 60000 = 5000, so it waits 55000
            // ms; each rebind posts again while the activity runs.
            handler.postDelayed(reminderRunnable, millis - running.getDurationMillis() % millis)
        }
    }

    override fun toString(): String {
        return "DashboardViewHolder:$itemId@$adapterPosition,old:$oldPosition,recycle:$isRecyclable"
    }

    internal class ItemClickListener(private val job: ActivityPager, private val holder: DashboardViewHolder, currentPosition: Int, taggedPosition: ActivityPager) : View.OnClickListener {
        override fun onClick(v: View) {
            // A tap on an open row is ignored so it does not also open the item.
            if (SwipeLayout.Status.Open != holder.swipeLayout.openStatus) {
                holder.bundleCallback.invoke(job, holder.surfaceView.makeDefaultBundle())
            }
        }
    }

    internal class JobClickListener(private val job: ActivityPager, private val holder: DashboardViewHolder, currentPosition: Int, taggedPosition: ActivityPager) : View.OnClickListener {
        /**
         * Forwards the job whatever the swipe state is.
         */
        override fun onClick(v: View) {
            holder.jobCallback.invoke(job)
        }
    }

    internal class EmptyJobSwipeCheck(private val job: ActivityPager) : SwipeLayout.SwipeDenier {
        /**
         * Rows without periods cannot be swiped.
         */
        override fun shouldDenySwipe(ev: MotionEvent?) = job.periods.isEmpty()
    }

    internal class JobLongClickListener(private val job: ActivityPager, private val holder: DashboardViewHolder, currentPosition: Int, taggedPosition: ActivityPager) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            if (job.periods.isNotEmpty()) {
                holder.swipeLayout.open()
            }
            // Always consumes the long click, so no click follows it, even when nothing opens.
            return true
        }
    }

    internal class SwipeOpenCallback(private val job: ActivityPager, private val holder: DashboardViewHolder, currentPosition: Int, taggedPosition: ActivityPager) : (ActivityDurations, Bundle) -> Unit {
        /**
         * Ignores p1 and forwards the holder's own job with the given bundle, using the same
         * open-state check as ItemClickListener.
         */
        override fun invoke(p1: ActivityDurations, p2: Bundle) {
            if (SwipeLayout.Status.Open != holder.swipeLayout.openStatus) {
                holder.bundleCallback.invoke(job, p2)
            }
        }
    }

    companion object {
        /**
         * Read once when the class is loaded and shared by all holders.
         */
        private val longPressTimeout = ViewConfiguration.getLongPressTimeout()
        private val tapTimeout = ViewConfiguration.getTapTimeout()
    }
}
