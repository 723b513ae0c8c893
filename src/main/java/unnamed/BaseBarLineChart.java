/*
 * Shared base for bar and line charts built on BarLineChartBase, which works through the inherited
 * chart field. styleChart runs the parent's styling first. It then turns on tap highlighting,
 * hides per-entry value labels, and turns off double-tap zoom and the grid background. It also
 * puts the X axis at the top with no axis line or grid lines. Finally it uses the isLeftToRight
 * test to turn off one value axis and turn on getStartAxis with a floor of zero. formatDates turns
 * ActivityPager items into short month-day labels, one per item in iteration order.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseBarLineChart<C extends BarLineChartBase<?>> extends BaseJobChart<C> {
    public BaseBarLineChart(Context context) {
        super(context);
    }

    /**
     * The left axis is used when isLeftToRight(chart) is true, otherwise the right one. Returns
     * null when there is no chart.
     */
    protected final YAxis getStartAxis() {
        YAxis yAxis;
        if (RevealAnimationKt.isLeftToRight((View) this.chart)) {
            BarLineChartBase c = (BarLineChartBase) this.chart;
            if (c != null) {
                yAxis = c.getAxisLeft();
            } else{
                yAxis = null;
            }
        } else {
            BarLineChartBase c = (BarLineChartBase) this.chart;
            if (c != null) {
                yAxis = c.getAxisRight();
            } else {
                yAxis = null;
            }
        }
        return yAxis;
    }

    @Override
    protected final void styleChart() {
        // The whole method does nothing while the chart is null, so calling it too early also
        // skips the parent's styling.
        if ((BarLineChartBase) this.chart != null) {
            // The parent runs first, so any of the same settings it makes are replaced by the ones
            // below.
            super.styleChart();
            BarLineChartBase barLineChartBase = (BarLineChartBase) this.chart;
            if (barLineChartBase != null) {
                barLineChartBase.setHighlightPerTapEnabled(true);
            }
            BarLineChartBase barLineChartBase2 = (BarLineChartBase) this.chart;
            if (barLineChartBase2 != null) {
                // With a limit of zero, the chart never has fewer visible entries than the limit,
                // so per-entry value labels are never drawn.
                barLineChartBase2.setMaxVisibleValueCount(0);
            }
            BarLineChartBase barLineChartBase3 = (BarLineChartBase) this.chart;
            if (barLineChartBase3 != null) {
                barLineChartBase3.setDoubleTapToZoomEnabled(false);
            }
            BarLineChartBase barLineChartBase4 = (BarLineChartBase) this.chart;
            if (barLineChartBase4 != null) {
                barLineChartBase4.setDrawGridBackground(false);
            }
            BarLineChartBase barLineChartBase5 = (BarLineChartBase) this.chart;
            XAxis xAxis = barLineChartBase5 != null ? barLineChartBase5.getXAxis() : null;
            if (xAxis != null) {
                xAxis.setDrawAxisLine(false);
            }
            if (xAxis != null) {
                xAxis.setPosition(XAxis.XAxisPosition.TOP);
            }
            if (xAxis != null) {
                xAxis.setDrawGridLines(false);
            }
            if (xAxis != null) {
                // Keeps the first and last X labels inside the chart bounds instead of letting
                // them be cut at the edges.
                xAxis.setAvoidFirstLastClipping(true);
            }
            // Picks the opposite axis to getStartAxis, using the same isLeftToRight test, so
            // exactly one value axis stays shown.
            YAxis yAxis = null;
            if (RevealAnimationKt.isLeftToRight((View) this.chart)) {
                BarLineChartBase barLineChartBase6 = (BarLineChartBase) this.chart;
                if (barLineChartBase6 != null) {
                    yAxis = barLineChartBase6.getAxisRight();
                }
            } else {
                BarLineChartBase barLineChartBase7 = (BarLineChartBase) this.chart;
                if (barLineChartBase7 != null) {
                    yAxis = barLineChartBase7.getAxisLeft();
                }
            }
            if (yAxis != null) {
                yAxis.setEnabled(false);
            }
            YAxis startAxis = getStartAxis();
            if (startAxis != null) {
                // The value axis starts at 0, so bars and lines are measured from zero rather than
                // from the smallest value in the data.
                startAxis.setAxisMinimum(0.0f);
            }
            YAxis startAxis2 = getStartAxis();
            if (startAxis2 != null) {
                // Enabled explicitly because a second call after the layout direction flips would
                // otherwise leave this axis disabled by the branch above.
                startAxis2.setEnabled(true);
            }
        }
    }

    /**
     * Returns an empty list for a null collection. Each item's id is given to the DateFormat as
     * milliseconds since the epoch. For example, an id of 86400000 (one day) gives the label for 2
     * January 1970 in UTC.
     */
    protected final List<String> formatDates(Collection<? extends ActivityPager> collection) {
        ArrayList arrayList = new ArrayList();
        RelativeDateFormatter.DateFormats dateFormats = RelativeDateFormatter.dateFormats;
        DateFormat shortMonthDayFormat = RelativeDateFormatter.DateFormats.getShortMonthDayFormat(this.context);
        if (collection != null) {
            for (ActivityPager item : collection) {
                String format = shortMonthDayFormat.format(Long.valueOf(item.id));
                Intrinsics.checkExpressionValueIsNotNull(format, "dateFormat.format(it.start)");
                arrayList.add(format);
            }
        }
        return arrayList;
    }
}
