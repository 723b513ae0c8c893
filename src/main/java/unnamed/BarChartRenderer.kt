/*
 * Fills a BarChart with one stacked bar per day, where each stack segment holds one job's rounded
 * time for that day or, when the currency preference is on, that time multiplied by the job's
 * rate. setData clears the chart, builds the entries and attaches to each one a pair of its day
 * and the JobEntry array behind its segments, then sets the axis formatters and animates.
 * onValueSelected reads that pair back to report the tapped day, job and formatted value to
 * selectionListener, so the pair's shape must match in both methods.
 */
package unnamed

import android.content.Context
import android.view.View
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.ralnenex.handsfreetime.R
import java.util.Date

class BarChartRenderer(context: Context) : BaseBarLineChart<BarChart>(context) {
    override fun getLayoutId(): Int = R.layout.dashboard_bar_chart
    override val titleId: Int = R.string.barChart

    /**
     * Null when the base class has no chart, in which case setData does nothing.
     */
    private val barChart: BarChart?
        get() = chart as BarChart?

    override fun setData(dayRanges: Collection<ActivityPager>?) {
        barChart?.apply {
            clear()
            // Drops any highlight left over from the previous data.
            highlightValues(null)

            val workHours = prefs.isCurrencyVisible
            val currencyScale = prefs.roundingMinutes
            val jobs = sortedDistinctJobs(dayRanges)
            // With no jobs or no days no data set is built, so the chart stays empty after
            // clear(), but the axes are still formatted and the chart redrawn.
            if (jobs.isNotEmpty() && dayRanges != null && dayRanges.isNotEmpty()) {
                val stacked = jobs.size
                val barEntries = ArrayList<BarEntry>(stacked)
                // One stacked entry per day, one stack value per job
                dayRanges.forEachIndexed { index: Int, arDay: ActivityPager ->
                    val timePeriods = arrayOfNulls<JobEntry>(stacked)
                    // The x value is the day's index, which keeps bars in line with the
                    // index-based labels from formatDates.
                    BarEntry(index.toFloat(), FloatArray(stacked) { valueIndex: Int ->
                        val job = jobs[valueIndex]
                        // Only the first period for the job is used; a job with no period that day
                        // gets 0.
                        val timePeriod = arDay.periods.firstOrNull { it.job == job }
                        val value = if (timePeriod == null) 0L else DurationUtils.roundMinutes(ActivityDurations.Conversions.toWorkHours(timePeriod), currencyScale)
                        // Stored by stack index so onValueSelected can map a tapped segment back
                        // to its JobEntry.
                        timePeriods[valueIndex] = timePeriod
                        // Money mode treats the rounded value as minutes, e.g. 90 at rate 20 gives
                        // 90 * 20 / 60.0 = 30.0.
                        if (workHours) {
                            (value * job.rate / 60.0).toFloat()
                        } else {
                            value.toFloat()
                        }
                    }).apply {
                        data = arDay to timePeriods
                    }.let { barEntries.add(it) }
                }
                BarDataSet(barEntries, "").also {
                    it.valueFormatter = renderer as IValueFormatter
                    // A single job labels the whole data set; otherwise each stack label lines up
                    // with the jobs order used for the segments.
                    if (jobs.size == 1) {
                        it.label = jobs[0].name
                    } else {
                        it.stackLabels = jobs.map { it.name }.toTypedArray()
                    }
                    it.colors = getColorsForJobs(jobs)
                    it.setDrawValues(true)
                }.let {
                    listOf(it).let { // data sets
                        BarData(it).apply {
                            // BarData applies this to every data set, so it overrides the data
                            // set's own setting.
                            setDrawValues(false)
                        }.let {
                            data = it
                        }
                    }
                }
            }

            startAxis?.valueFormatter = renderer as IAxisValueFormatter

            xAxis?.valueFormatter = IndexAxisValueFormatter(formatDates(dayRanges))

            invalidate()
            animateY(animationDuration)
        }
    }

    // Check if the view is able to handle our bar data
    override fun canHandle(view: View): Boolean = view is BarChart

    /**
     * The cast depends on the Pair stored on each entry in setData.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onValueSelected(e: Entry, h: Highlight) {
        (e as BarEntry).apply {
            val dat = (data as Pair<ActivityPager?, Array<JobEntry?>?>?)
            val day = dat?.first
            // For a stacked highlight the JobEntry at the tapped segment is used; otherwise the
            // first one, which may be null.
            val hg: JobEntry? = if (h.isStacked) dat?.second?.getOrNull(h.stackIndex) else dat?.second?.firstOrNull()
            if (day is ActivityPager) {
                // A segment's own value for a stacked tap, otherwise the bar total.
                val newValue = if (h.isStacked) yVals[h.stackIndex] else y
                selectionListener?.invoke(day.id, hg?.job, dateFormat.format(Date(day.id)),
                        hg?.let { renderer.getFormattedValue(newValue, e, h.dataSetIndex, chart?.viewPortHandler) })
            } else {
                // Entries that carry no day are treated as a deselection.
                onNothingSelected()
            }
        }
    }
}
