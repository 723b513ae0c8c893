/*
 * Base class for dashboard charts. It holds one chart of type C, attached through attachChart, and
 * styles it the same way for every subclass, while subclasses decide which views they handle,
 * their title and how setData fills the chart. The chart reports selections back to this object,
 * and a cleared selection reaches selectionListener as four nulls. Shared helpers give a colour
 * per job, convert dimensions to dp and collect the sorted distinct jobs of several pagers.
 */
package unnamed

import android.content.Context
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.view.View
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.Job
import java.text.DateFormat

abstract class BaseJobChart<out C : Chart<*>>(@JvmField val context: Context) : OnChartValueSelectedListener {
    @JvmField var chart: @UnsafeVariance C? = null

    /**
     * Handed to dailyRenderer once when the object is built, so assigning a new value later does
     * not change that formatter.
     */
    var settings = RelativeDateFormatter.DateFormats.getCurrencyFormat(context)
    @JvmField var prefs = context.easyHours.component.settings

    abstract fun canHandle(view: View): Boolean
    open fun getLayoutId(): Int = R.layout.dashboard_pie_chart
    open val defaultPeriod = ChartMode.Day
    open val period = ChartMode.Day
    @JvmField protected val animationDuration = 700
    private val defaultRenderer = RoundedValueFormatter(context)
    private val dailyRenderer = CurrencyAxisFormatter(context, settings)

    @JvmField var selectionListener: ((Long?, Job?, String?, String?) -> Unit)? = null

    @JvmField protected val dateFormat: DateFormat = RelativeDateFormatter.DateFormats.getShortTimeFormat(context)
    abstract val titleId: Int
    /**
     * The getter runs on every read, so changing isCurrencyVisible takes effect at the next read
     * without rebuilding anything.
     */
    protected val renderer: ChartValueFormatter get() =
        if (prefs.isCurrencyVisible) dailyRenderer else defaultRenderer

    fun attachChart(chart: Chart<*>?) {
        // The cast is unchecked because C is erased, so a chart of the wrong type only fails where
        // a C-specific member is used; passing null clears the chart and styleChart then returns
        // early.
        this.chart = chart as C?
        styleChart()
    }

    override fun onNothingSelected() {
        selectionListener?.invoke(null, null, null, null)
    }

    /* returns density relative dp*/
    protected fun dpFromDimen(dp: Int): Float =
        context.resources.getDimensionPixelSize(dp).toFloat() / context.resources.displayMetrics.density

    /**
     * Empty jobs give the one default colour; otherwise each job gets one colour in iteration
     * order, and a colour that cannot be parsed falls back to the default, e.g. two jobs with one
     * bad colour give [parsed, default].
     */
    protected fun getColorsForJobs(jobs: Collection<Job>): List<Int> {
        val colorDefault = ThemeUtils.getDefaultColor(context)
        val colors = if (jobs.isEmpty()) {
            intArrayOf(colorDefault)
        } else {
            jobs.map { ColorUtils.parseColorOrDefault(it.color, colorDefault)!! }.toIntArray()
        }
        return when (colors.size) {
            0 -> emptyList<Int>()
            1 -> listOf(colors[0])
            else -> colors.asList()
        }
    }

    protected open fun styleChart() {
        // Does nothing until a chart is attached.
        val chart = chart ?: return
        chart.setHardwareAccelerationEnabled(true)
        chart.description?.text = ""
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ContextCompat.getColor(context, R.color.text_color)
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = context.resources.getDimension(R.dimen.empty_entry_text_size)
        chart.setPaint(paint, Chart.PAINT_INFO)
        chart.setPaint(paint, Chart.PAINT_DESCRIPTION)
        chart.setNoDataText(context.getString(R.string.addEntry))

        // The legend goes to the left when isLeftToRight(chart) is true and to the right otherwise.
        chart.legend?.let { legend ->
            legend.horizontalAlignment =
                if (chart.isLeftToRight) Legend.LegendHorizontalAlignment.LEFT
                else Legend.LegendHorizontalAlignment.RIGHT
            legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
            legend.orientation = Legend.LegendOrientation.HORIZONTAL
            legend.isWordWrapEnabled = true
            legend.form = Legend.LegendForm.CIRCLE
            legend.textSize = dpFromDimen(R.dimen.chart_legend_text_size)
        }

        // Subclasses that override styleChart must call this version to keep the legend set-up and
        // selection callbacks.
        chart.setOnChartValueSelectedListener(this)
    }

    abstract fun setData(jobs: Collection<ActivityPager>?)

    open fun createRange(start: Long, end: Long): CalendarRange = DateRange(start, end)

    companion object {
        @JvmStatic
        protected fun sortedDistinctJobs(jobs: Collection<ActivityPager>?): List<Job> =
            jobs?.flatMap { it.periods }?.map { it.job }?.filterNotNull()?.distinct()?.sorted()
                ?: emptyList()
    }
}
