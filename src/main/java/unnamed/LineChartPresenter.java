/*
 * Builds a line chart with one line per distinct job and one point per pager in the collection.
 * Each point is that job's rounded toWorkHours value for the pager, or that value times the
 * entry's hourly rate when currency display is on. Line colors come from getColorsForJobs in job
 * order, and the x axis is labeled through formatDates. Each point carries its pager and job
 * entry, so onValueSelected can report the pager id, job, formatted date and value label to the
 * selection listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * Showing the hours worked per day as an interactive line chart.
 */
public final class LineChartPresenter extends BaseBarLineChart<LineChart> {
    /**
     * Layout and title resources are fixed once in the constructor.
     */
    private final int layoutId;
    private final int titleId;

    public LineChartPresenter(Context context) {
        super(context);
        layoutId = R.layout.dashboard_line_chart;
        titleId = R.string.lineChart;
    }

    @Override
    public final int getLayoutId() {
        return layoutId;
    }

    @Override
    public final int getTitleId() {
        return titleId;
    }

    @Override
    public final void setData(Collection<? extends ActivityPager> dailyTotals) {
        // Nothing is drawn until a chart is bound; each later chart access checks for null again.
        if (chart != null) {
            chart.clear();
            // Passing null clears any highlight left over from earlier data, so no stale point
            // stays selected.
            chart.highlightValues(null);

            boolean useRate = prefs.isCurrencyVisible();

            List<Job> jobs = sortedDistinctJobs(dailyTotals);
            // With no jobs or no pagers the data set is skipped, but the axis formatters,
            // invalidate and animation below still run on the cleared chart.
            boolean required = !jobs.isEmpty() && dailyTotals != null && !dailyTotals.isEmpty();

            // change the data set.
            if (required) {
                int roundTo = prefs.getRoundingMinutes();

                List<Integer> colors = getColorsForJobs(jobs);
                // add it as jobs.
                ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                int colorIx = 0;
                for (Job job : jobs) {
                    // for each job create a chart data set.
                    // add time days to the data set
                    ArrayList<Entry> entries = new ArrayList<>(dailyTotals.size());
                    // ix is the x position, the pager's index in the collection's iteration order;
                    // every job's line uses the same indices, so points for the same pager line up
                    // vertically.
                    int ix = 0;
                    for (ActivityPager group : dailyTotals) {
                        // sums of times this job on this day
                        JobEntry periods = null;
                        // Takes the first JobEntry whose job equals this one; a pager without such
                        // an entry rounds 0.0 instead.
                        for (JobEntry period : group.getPeriods()) {
                            if (Objects.equals(period.job, job)) {
                                periods = period;
                                break;
                            }
                        }
                        long workMinutes = DurationUtils.roundMinutes(
                                periods != null ? ActivityDurations.Conversions.toWorkHours(periods) : 0.0, roundTo);

                        // the value to graph.
                        // Rates are per hour, convert minutes to hours.
                        float timeValue = useRate
                                ? (float) ((periods != null ? periods.getRate() : 0.0) * workMinutes / 60.0)
                                : workMinutes;

                        // The Pair of pager and entry, where the entry may be null, is read back
                        // in onValueSelected. With currency on, a rate of 30 and 90 rounded
                        // minutes plot 30 * 90 / 60 = 45.
                        entries.add(new Entry(ix, timeValue, new Pair(group, periods)));
                        ix++;
                    }

                    // build a list of entries for each job.
                    LineDataSet dataSet = new LineDataSet(entries, job.getDisplayName());
                    dataSet.setValueFormatter(getRenderer());
                    dataSet.setLineWidth(1.75F);
                    dataSet.setCircleRadius(3.0F);
                    // colors is indexed in the same order as jobs, so it needs at least one color
                    // per job.
                    int color = colors.get(colorIx);
                    dataSet.setColor(color);
                    dataSet.setCircleColor(color);
                    dataSet.setHighLightColor(color);
                    dataSet.setValueTextSize(context.getResources().getDimension(R.dimen.chart_value_text_size));
                    dataSet.setDrawValues(false);
                    dataSets.add(dataSet);
                    colorIx++;
                }
                LineData lineData = new LineData(dataSets);
                lineData.setDrawValues(false);
                if (chart != null) {
                    chart.setData(lineData);
                }
            }

            YAxis startAxis = getStartAxis();
            if (startAxis != null) {
                startAxis.setValueFormatter(getRenderer());
            }
            if (chart != null) {
                XAxis xAxis = chart.getXAxis();
                if (xAxis != null) {
                    // The axis labels are looked up by x index, so they come from formatDates over
                    // the same pager collection that set the indices.
                    xAxis.setValueFormatter(new IndexAxisValueFormatter(formatDates(dailyTotals)));
                }
            }

            if (chart != null) {
                chart.invalidate();
            }
            if (chart != null) {
                // Runs the y animation over animationDuration on every setData call, including
                // when no data was set.
                chart.animateY(animationDuration);
            }
        }
    }

    @Override
    public final boolean canHandle(View view) {
        return view instanceof LineChart;
    }

    @Override
    public final void onValueSelected(Entry entry, Highlight highlight) {
        ViewPortHandler handler = null;
        String durationLabel = null;
        // The entry data is the Pair stored in setData: the pager first, then the job entry or
        // null.
        Pair data = (Pair) entry.getData();
        Object group = data != null ? data.getFirst() : null;
        JobEntry periods = data != null ? (JobEntry) data.getSecond() : null;
        // A point without a pager is treated as a deselection.
        if (group instanceof ActivityPager) {
            ActivityPager pager = (ActivityPager) group;
            Function4<? super Long, ? super Job, ? super String, ? super String, Unit> listener =
                    selectionListener;
            // With no listener the selection is ignored.
            if (listener != null) {
                Long id = pager.id;
                Job job = periods != null ? periods.job : null;
                // The pager id serves both as the reported id and as the epoch-millis date that
                // dateFormat formats.
                String date = dateFormat.format(new Date(pager.id));
                // For a pager where this job had no entry, the job and label stay null while the
                // id and date are still reported.
                if (periods != null) {
                    Chart<?> current = chart;
                    if (current != null) {
                        handler = current.getViewPortHandler();
                    }
                    // Formats the point's y value with the same renderer used for the axis and
                    // data set, passing the viewport handler only when a chart is present.
                    durationLabel = getRenderer().getFormattedValue(entry.getY(), entry,
                            highlight.getDataSetIndex(), handler);
                }
                listener.invoke(id, job, date, durationLabel);
            }
        } else {
            onNothingSelected();
        }
    }
}
