/*
 * Draws a pie chart with one slice per distinct job. Each slice is sized by that job's rounded
 * minutes from the collection's only pager, or by those minutes times the entry's rate when
 * currency display is on, and is shown as a percentage. The period getters report Identity as the
 * default mode and Nothing as the current one, and createRange produces day ranges. A tapped slice
 * reports its job and formatted value to the selection listener, with no id or date.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function4;

/**
 * Showing the hours worked per day as an interactive pie chart.
 */
public final class PieChartPresenter extends BaseJobChart<PieChart> {
    private final int layoutId;
    /**
     * Set in the constructor and never reassigned here; getDefaultPeriod returns xMode and
     * getPeriod returns yMode.
     */
    private ChartMode xMode;
    private ChartMode yMode;
    private final int titleId;

    public PieChartPresenter(Context context) {
        super(context);
        layoutId = R.layout.dashboard_pie_chart;
        xMode = ChartMode.Identity;
        yMode = ChartMode.Nothing;
        titleId = R.string.pieChart;
    }

    @Override
    public final int getLayoutId() {
        return layoutId;
    }

    @Override
    public final ChartMode getDefaultPeriod() {
        return xMode;
    }

    @Override
    public final ChartMode getPeriod() {
        return yMode;
    }

    @Override
    public final int getTitleId() {
        return titleId;
    }

    @Override
    protected final void styleChart() {
        if (chart != null) {
            super.styleChart();

            // configure pie chart
            if (chart != null) {
                // Percent mode makes the library scale each slice value against the total, and the
                // PercentFormatter set in setData then formats those values.
                chart.setUsePercentValues(true);
            }
            if (chart != null) {
                Description description = chart.getDescription();
                if (description != null) {
                    // Blanks the description text the chart would otherwise draw.
                    description.setText("");
                }
            }

            if (chart != null) {
                // Adds extra padding around the pie, in the order left, top, right, bottom.
                chart.setExtraOffsets(5.0F, 10.0F, 5.0F, 5.0F);
            }

            if (chart != null) {
                chart.setDragDecelerationFrictionCoef(0.95F);
            }

            if (chart != null) {
                chart.setDrawHoleEnabled(true);
            }
            if (chart != null) {
                // Alpha 0 hides the transparent ring, so the 55 radius set below has no visible
                // effect and only the 50 percent hole shows.
                chart.setTransparentCircleAlpha(0);
            }

            if (chart != null) {
                chart.setHoleRadius(50.0F);
            }
            if (chart != null) {
                chart.setTransparentCircleRadius(55.0F);
            }

            if (chart != null) {
                chart.setDrawCenterText(false);
            }

            // enable rotation of the chart by touch
            if (chart != null) {
                chart.setRotationEnabled(true);
            }
            if (chart != null) {
                chart.setDrawEntryLabels(true);
            }
        }
    }

    @Override
    public final void setData(Collection<? extends ActivityPager> dailyTotals) {
        if (chart != null) {
            // Clears the data, center text, rotation and highlight, so each call starts from an
            // unrotated chart with nothing selected.
            chart.clear();
            if (chart != null) {
                chart.setCenterText("");
            }
            if (chart != null) {
                chart.setRotationAngle(0.0F);
            }
            if (chart != null) {
                chart.highlightValues(null);
            }

            List<Job> jobs = sortedDistinctJobs(dailyTotals);

            boolean useRate = prefs.isCurrencyVisible();

            List<Job> activeJobs;
            // With currency on, only jobs with a positive rate count toward deciding whether
            // anything is drawn.
            if (useRate) {
                activeJobs = new ArrayList<>();
                for (Job job : jobs) {
                    if (job.rate > 0.0) {
                        activeJobs.add(job);
                    }
                }
            } else {
                activeJobs = jobs;
            }
            // With no qualifying job or no pager no data is set, though invalidate and animateY
            // still run.
            boolean required = !activeJobs.isEmpty() && dailyTotals != null && !dailyTotals.isEmpty();

            if (required) {
                int roundTo = prefs.getRoundingMinutes();
                int size = jobs.size();
                // One slot per job in jobs order, matching the color list that setColors builds
                // from the same list.
                PieEntry[] entries = new PieEntry[size];
                for (int ix = 0; ix < size; ix++) {
                    Job job = jobs.get(ix);
                    ActivityPager barsYAxis;
                    if (dailyTotals != null) {
                        // singleOrNull gives null unless the collection holds exactly one pager;
                        // in that case no entry is found and the slice value is rounded from 0.0.
                        barsYAxis = (ActivityPager) CollectionsKt.singleOrNull(dailyTotals);
                    } else {
                        barsYAxis = null;
                    }

                    // sums of times this job on this day
                    Set<JobEntry> hours;
                    JobEntry timeEntry = null;
                    // Same first-match lookup as the line chart: the first entry whose job equals
                    // this job wins.
                    if (barsYAxis != null && (hours = barsYAxis.getPeriods()) != null) {
                        for (JobEntry period : hours) {
                            if (Objects.equals(period.job, job)) {
                                timeEntry = period;
                                break;
                            }
                        }
                    }

                    // A job with no period gives 0; otherwise the period's minutes are rounded to
                    // the configured minute step.
                    long breakTime = DurationUtils.roundMinutes(
                            timeEntry != null ? timeEntry.getBreakMinutes() : 0.0, roundTo);

                    // the pie value to graph; rates are per hour, as in the line and bar charts.
                    float timeValue = useRate ? (float) (timeEntry != null ? timeEntry.getRate() * breakTime / 60.0 : 0.0) : breakTime;

                    // The slice label is the display name of the matched entry's job, and the
                    // entry itself is stored as slice data for onValueSelected.
                    Job entryJob = timeEntry != null ? timeEntry.job : null;
                    String label = entryJob.getDisplayName();
                    entries[ix] = new PieEntry(timeValue, label, timeEntry);
                }

                List<PieEntry> entryList = ArraysKt.toList(entries);
                PieDataSet dataSet = new PieDataSet(entryList, "");

                // A slice space of 0 leaves no gap between slices.
                dataSet.setSliceSpace(0.0F);

                dataSet.setColors(getColorsForJobs(jobs));

                PieData data = new PieData(dataSet);
                // Slice values use PercentFormatter instead of the renderer, while the tap label
                // in onValueSelected still uses getRenderer.
                data.setValueFormatter(new PercentFormatter());
                data.setValueTextSize(dpFromDimen(R.dimen.chart_value_text_size));
                data.setValueTextColor(ContextCompat.getColor(context, R.color.light_color));
                if (chart != null) {
                    chart.setData(data);
                }
            }

            if (chart != null) {
                chart.invalidate();
            }
            if (chart != null) {
                chart.animateY(animationDuration);
            }
        }
    }

    @Override
    public final boolean canHandle(View view) {
        return view instanceof PieChart;
    }

    @Override
    public final CalendarRange createRange(long start, long end) {
        // Pie ranges are DayRange instances normalized to whole days, which step by their day
        // count.
        return new DayRange(start, end);
    }

    @Override
    public final void onValueSelected(Entry entry, Highlight highlight) {
        // The slice data is the JobEntry stored in setData, or null.
        JobEntry data = (JobEntry) entry.getData();
        if (data != null) {
            Function4<? super Long, ? super Job, ? super String, ? super String, Unit> listener =
                    selectionListener;
            if (listener != null) {
                Job job = data.job;
                Chart<?> current = chart;
                // The label is the slice's y value formatted by the renderer, passing the viewport
                // handler only when a chart is present.
                listener.invoke(
                        /* id = */ null,
                        /* job = */ job,
                        /* date = */ null,
                        /* label = */ getRenderer().getFormattedValue(entry.getY(), entry, highlight.getDataSetIndex(),
                                current != null ? current.getViewPortHandler() : null));
            }
        } else {
            // A slice without an entry is treated as a deselection.
            onNothingSelected();
        }
    }
}
