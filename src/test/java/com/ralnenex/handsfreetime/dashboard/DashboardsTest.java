/*
 * Robolectric tests for the dashboards: daily, weekly, monthly, yearly, custom range and chart
 * views, the job and tag filter, and deleting one period's entries. Each test saves two jobs,
 * Alpha and Beta, plus billable entries at fixed local times. It then opens a dashboard through
 * the Intents builders and reads what is shown by joining the visible TextView texts of each list
 * row into one string, such as "Alpha|2:00|". Entries placed just outside the shown period last
 * 300 minutes, so the absence of "5:00" shows they were left out. Settings the dashboards store,
 * such as the remembered week, month, range and filter ids, are read back from AppSettings. The
 * very tall screen qualifier lets the list lay out every row, so child views match rows one to
 * one.
 */
package com.ralnenex.handsfreetime.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import unnamed.AppComponent;
import unnamed.AppSettings;
import unnamed.InsertTagTask;
import unnamed.Intents;
import unnamed.ReminderSchema;
import unnamed.SoundUtilsKt;

/** Jobs D1-D8: the dashboards, their charts, the filter and deleting a period. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h6000dp")
public class DashboardsTest {
    private Context context;
    private AppComponent component;
    /**
     * Assigned again by setUp for every test, so each test starts with its own two saved jobs.
     */
    private Job alpha;
    private Job beta;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        component = SoundUtilsKt.getEasyHours(context).getComponent();
        alpha = job("Alpha");
        beta = job("Beta");
    }

    private Job job(String name) {
        // With the 10.0 here, the chart's amounts come out as 20 for two hours and 7.5 for 45
        // minutes.
        Job job = new Job(0L, name, null, null, null, null, null, null, null, false, 100, false, 10.0, null);
        component.getCache().saveJob(job);
        return job;
    }

    private void entry(Job job, long start, int minutes, Tag... tags) {
        // The end is the start plus minutes times 60000 ms, so 120 gives two hours. With no tags
        // the entry gets null rather than an empty set.
        component.getAppDatabaseHelper().save(new JobActivity(0L, start, start + minutes * 60000L, false, false,
                JobActivity.ActivityType.Billable, null, job, null, tags.length == 0 ? null : new HashSet<>(Arrays.asList(tags))));
    }

    private static long at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops all fields first, so seconds and milliseconds are zero and the result is
        // exact local midnight or hour. The month is zero-based, as in Calendar.MARCH.
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    private static <A extends Activity> A start(Class<A> cls, Intent intent) {
        A activity = Robolectric.buildActivity(cls, intent).setup().get();
        // setup() runs the activity to resumed, and idling then applies the list and chart updates
        // it posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The visible text of each row of a dashboard's list, one string per row. */
    private static List<String> rows(DurationableActivity<?, ?> activity) {
        // Idling first makes the text reflect any reload a click or a restart has posted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = (ViewGroup) activity.getListView();
        List<String> rows = new ArrayList<>();
        // A missing list gives an empty result rather than a NullPointerException.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            StringBuilder text = new StringBuilder();
            collect(list.getChildAt(i), text);
            rows.add(text.toString());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden view is skipped together with all its children, so rows show only what a user
        // would see.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Each text is followed by "|": a row showing "Alpha" and "2:00" yields "Alpha|2:00|",
            // which lets assertions match whole cells.
            text.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static View row(DurationableActivity<?, ?> activity, int position) {
        // A child index equals a row position only because the tall screen lays out all rows.
        return ((ViewGroup) activity.getListView()).getChildAt(position);
    }

    private static String startParam(Intent intent) {
        return intent.getData().getQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn());
    }

    @Test
    public void dailyDashboardShowsThatDaysEntriesAndTotals() {
        // Midnight 12 March; the entries fall at 9:00 for 120 minutes and at 13:00 for 45 minutes,
        // and a 300-minute entry starts at noon on 11 March, outside this day.
        long day = at(2024, Calendar.MARCH, 12, 0);
        entry(alpha, day + 9 * 3600000L, 120);
        entry(beta, day + 13 * 3600000L, 45);
        entry(alpha, day - 12 * 3600000L, 300);

        // The time passed is one hour into the day, which must still open 12 March.
        DailyDashboardActivity daily = start(DailyDashboardActivity.class, Intents.dailyDashboard(context, day + 3600000L, null, null, 8));
        List<String> rows = rows(daily);

        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Alpha|2:00|") && rows.get(0).contains("Beta|0:45|"));
        // 120 plus 45 minutes gives the day's total of 2:45.
        assertTrue(rows.get(0), rows.get(0).contains("|2:45|"));
        assertTrue(rows.get(1), rows.get(1).contains("2:45"));
        assertFalse(rows.toString(), rows.toString().contains("5:00"));
    }

    @Test
    public void weeklyDashboardShowsTheWeeksDaysAndRemembersTheWeek() {
        // Tuesday 12 March at 9:00. The second entry falls on Thursday of the same week, and the
        // third falls a week later and must not be shown.
        long tuesday = at(2024, Calendar.MARCH, 12, 9);
        entry(alpha, tuesday, 120);
        entry(beta, tuesday + 2 * 86400000L, 45);
        entry(alpha, tuesday + 7 * 86400000L, 300);

        WeeklyDashboardActivity weekly = start(WeeklyDashboardActivity.class, Intents.weeklyDashboard(context, tuesday, null, null, 8));
        List<String> rows = rows(weekly);
        // Seven day rows plus a total row at index 7.
        assertEquals(8, rows.size());
        String shown = rows.toString();
        assertTrue(shown, shown.contains("Alpha|2:00|") && shown.contains("Beta|0:45|") && rows.get(7).contains("2:45"));
        assertFalse(shown, shown.contains("5:00"));
        // The week's start is stored as the remembered weekly dashboard time.
        assertEquals(Long.valueOf(weekly.getRange().getStartMillis()), component.getSettings().getWeeklyDashboardTime());

        // A later launch without a time opens on the remembered week.
        WeeklyDashboardActivity again = start(WeeklyDashboardActivity.class, Intents.weeklyDashboard(context, null, null, null, 8 | 2));
        // Matching the whole rendered text proves the same week and the same entries came back.
        assertEquals(shown, rows(again).toString());
    }

    @Test
    public void monthlyDashboardShowsTheMonthAndRemembersIt() {
        // Entries on 5 and 20 March count, but the one on 2 April falls outside the month.
        entry(alpha, at(2024, Calendar.MARCH, 5, 9), 120);
        entry(beta, at(2024, Calendar.MARCH, 20, 9), 45);
        entry(alpha, at(2024, Calendar.APRIL, 2, 9), 300);

        MonthlyDashboardActivity monthly = start(MonthlyDashboardActivity.class,
                Intents.monthlyDashboard(context, at(2024, Calendar.MARCH, 15, 0), null, null, 8));
        List<String> rows = rows(monthly);
        // 31 day rows for March plus the total; row 4 is 5 March and row 19 is 20 March, counted
        // from zero.
        assertEquals(32, rows.size());
        assertTrue(rows.get(4), rows.get(4).contains("Alpha|2:00|"));
        assertTrue(rows.get(19), rows.get(19).contains("Beta|0:45|"));
        assertTrue(rows.get(31), rows.get(31).contains("2:45"));
        assertFalse(rows.toString(), rows.toString().contains("5:00"));
        AppSettings settings = component.getSettings();
        // The stored period is the month's first day at midnight, not the time passed in.
        assertEquals(at(2024, Calendar.MARCH, 1, 0), settings.getLong(settings.sharedPreferences, AppSettings.getPeriodKey(), 0L));
    }

    @Test
    public void yearlyDashboardShowsMonthTotalsAndDrillsIntoAMonth() {
        // The yearly intent carries no time and opens on the current year, so the entries use it
        // and last year's 300 minutes must stay out.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        entry(alpha, at(year, Calendar.JANUARY, 10, 9), 120);
        entry(alpha, at(year, Calendar.MARCH, 5, 9), 60);
        entry(beta, at(year, Calendar.MARCH, 20, 9), 45);
        entry(beta, at(year - 1, Calendar.MARCH, 20, 9), 300);

        YearlyDashboardActivity yearly = start(YearlyDashboardActivity.class, Intents.yearlyDashboard(context));
        List<String> rows = rows(yearly);
        // Twelve month rows plus the total. Row 2 is March with 1:00 plus 0:45, which makes 1:45,
        // and the year total is 2:00 plus 1:45, which makes 3:45.
        assertEquals(13, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Alpha|2:00|"));
        assertTrue(rows.get(2), rows.get(2).contains("Alpha|1:00|") && rows.get(2).contains("Beta|0:45|") && rows.get(2).contains("|1:45|"));
        assertTrue(rows.get(12), rows.get(12).contains("3:45"));

        ((SwipeLayout) row(yearly, 2).findViewById(R.id.swipe)).getSurfaceView().performClick();
        // Tapping March's row surface opens the monthly dashboard as a drill-down starting at 1
        // March.
        Intent drill = shadowOf(yearly).getNextStartedActivity();
        assertEquals(MonthlyDashboardActivity.class.getName(), context.getPackageManager().resolveActivity(drill, 0).activityInfo.name);
        assertTrue(Intents.isDrilldown(drill));
        assertEquals(String.valueOf(at(year, Calendar.MARCH, 1, 0)), startParam(drill));
        MonthlyDashboardActivity monthly = start(MonthlyDashboardActivity.class, drill);
        assertTrue(rows(monthly).toString().contains("Beta|0:45|"));
    }

    @Test
    public void customDashboardShowsAnyRangeAndSavesIt() {
        long start = at(2024, Calendar.MARCH, 4, 0);
        // The range runs from 4 March to one millisecond before 9 March, so it covers five whole
        // days and leaves out 10 March.
        long end = at(2024, Calendar.MARCH, 9, 0) - 1;
        entry(alpha, at(2024, Calendar.MARCH, 5, 9), 120);
        entry(beta, at(2024, Calendar.MARCH, 10, 9), 300);

        CustomDashboardActivity custom = start(CustomDashboardActivity.class, Intents.customDashboard(context, start, end, null, null, 16));
        List<String> rows = rows(custom);
        // Five day rows plus the total; row 1 is 5 March.
        assertEquals(6, rows.size());
        assertTrue(rows.get(1), rows.get(1).contains("Alpha|2:00|"));
        assertFalse(rows.toString(), rows.toString().contains("5:00"));
        AppSettings settings = component.getSettings();
        // Opening a custom range stores both ends exactly as passed.
        assertEquals(start, settings.getLong(settings.sharedPreferences, AppSettings.getStartKey(), 0L));
        assertEquals(end, settings.getLong(settings.sharedPreferences, AppSettings.getEndKey(), 0L));
    }

    private static List<Entry> entries(Chart<?> chart, int dataSet) {
        ChartData<?> data = chart.getData();
        // Reads one data set by index and copies its entries in order.
        IDataSet<?> set = data.getDataSetByIndex(dataSet);
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            entries.add(set.getEntryForIndex(i));
        }
        return entries;
    }

    private static float sum(List<Entry> entries) {
        float sum = 0;
        for (Entry entry : entries) {
            sum += entry.getY();
        }
        return sum;
    }

    @Test
    public void chartDashboardHoldsPerJobValuesAndDrillsDown() {
        // Local midnight three days ago; Alpha's entry is on that day and Beta's on the next day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        today.add(Calendar.DATE, -3);
        long alphaDay = today.getTimeInMillis();
        entry(alpha, alphaDay + 9 * 3600000L, 120);
        entry(beta, alphaDay + 86400000L + 9 * 3600000L, 45);

        ChartDashboardActivity charts = start(ChartDashboardActivity.class, Intents.chartDashboard(context));
        List<Entry> pie = entries((Chart<?>) charts.getListView().findViewById(R.id.chart), 0);
        assertEquals(2, pie.size());
        // By default the pie's first data set holds one slice per job, valued in minutes.
        assertEquals(120f, pie.get(0).getY(), 0f);
        assertEquals(45f, pie.get(1).getY(), 0f);
        // with amounts shown, each slice is the job's amount (hours at its rate)
        component.getSettings().setCurrencyVisible(true);
        ChartDashboardActivity.refreshChart(charts);
        shadowOf(Looper.getMainLooper()).idle();
        pie = entries((Chart<?>) charts.getListView().findViewById(R.id.chart), 0);
        // Two hours times 10.0 gives 20, and 45 minutes gives 0.75 times 10.0, or 7.5.
        assertEquals(20f, pie.get(0).getY(), 0.01f);
        assertEquals(7.5f, pie.get(1).getY(), 0.01f);
        // Amounts are turned off again so the line and bar checks compare minutes.
        component.getSettings().setCurrencyVisible(false);

        component.getSettings().setChartType(AppSettings.getLineChartType());
        ChartDashboardActivity.refreshChart(charts);
        shadowOf(Looper.getMainLooper()).idle();
        Chart<?> line = (Chart<?>) charts.getListView().findViewById(R.id.chart);
        // The line chart has one data set per job, so each set's points add up to that job's
        // minutes.
        assertEquals(120f, sum(entries(line, 0)), 0f);
        assertEquals(45f, sum(entries(line, 1)), 0f);

        component.getSettings().setChartType(AppSettings.getBarChartType());
        ChartDashboardActivity.refreshChart(charts);
        shadowOf(Looper.getMainLooper()).idle();
        List<Entry> bars = entries((Chart<?>) charts.getListView().findViewById(R.id.chart), 0);
        BarEntry alphaBar = null;
        float alphaSum = 0;
        float betaSum = 0;
        for (Entry entry : bars) {
            // Each bar stacks the jobs in order, Alpha first, so the bar with a nonzero first
            // value is Alpha's day.
            float[] stack = ((BarEntry) entry).getYVals();
            alphaSum += stack[0];
            betaSum += stack[1];
            if (stack[0] > 0) {
                alphaBar = (BarEntry) entry;
            }
        }
        assertEquals(120f, alphaSum, 0f);
        assertEquals(45f, betaSum, 0f);

        // A tap on Alpha's bar highlights it; a tap on the highlight opens that day's dashboard.
        ChartDashboardActivity.getChart(charts).onValueSelected(alphaBar, new Highlight(alphaBar.getX(), 120f, 0, 0));
        charts.getListView().findViewById(R.id.highlightValueGroup).performClick();
        Intent drill = shadowOf(charts).getNextStartedActivity();
        assertEquals(DailyDashboardActivity.class.getName(), context.getPackageManager().resolveActivity(drill, 0).activityInfo.name);
        // The drill-down opens the daily dashboard at Alpha's day, midnight three days back.
        assertEquals(String.valueOf(alphaDay), startParam(drill));
    }

    @Test
    public void filterStoresJobAndTagFiltersAndDashboardsApplyThem() {
        Tag client = new Tag(0L, "Client");
        // The tag is inserted as an exclusive task on the preference store's database, which gives
        // it the id checked later.
        component.getPreferenceStore().database.runExclusive(new InsertTagTask<>(component.getPreferenceStore(), client));
        long day = at(2024, Calendar.MARCH, 12, 9);
        entry(alpha, day, 120, client);
        entry(beta, day + 3600000L, 45, client);
        // This untagged Beta entry of 20 minutes must be filtered out by the tag filter.
        entry(beta, day + 3 * 3600000L, 20);

        FilterActivity filter = start(FilterActivity.class, Intents.dashboardFilter(context));
        // Position 1 in the job list is Beta, as the stored job ids confirm below.
        RecyclerView jobs = FilterActivity.getJobListView(filter);
        ((SwipeLayout) jobs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.swipe)).getSurfaceView().performClick();
        ((ViewPager) filter.findViewById(R.id.itemsSwitcherView)).setCurrentItem(1);
        // Idling lets the tags page build its list after the pager moves to it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tags = FilterActivity.getTagListView(filter);
        ((SwipeLayout) tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipe)).getSurfaceView().performClick();
        // Leaving with back stores the chosen ids and returns RESULT_OK.
        filter.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertTrue(Arrays.equals(new long[]{beta.id}, component.getSettings().getFilterJobIds()));
        assertTrue(Arrays.equals(new long[]{client.id}, component.getSettings().getFilterTagIds()));

        List<String> rows = rows(start(DailyDashboardActivity.class, Intents.dailyDashboard(context, day, null, null, 8)));
        assertTrue(rows.get(0), rows.get(0).contains("|0:45|Beta|0:45|"));
        // Only the tagged Beta entry is left, so the total is 0:45 rather than 1:05 or 3:05.
        assertTrue(rows.get(1), rows.get(1).startsWith("Total|0:45|"));
        assertFalse(rows.toString(), rows.toString().contains("Alpha"));
    }

    @Test
    public void deletingASummaryRowRemovesThatPeriodsEntries() {
        // Tuesday holds Alpha for 120 minutes and Beta for 45 minutes at noon, and Thursday holds
        // Beta for 30 minutes, all in one week.
        long tuesday = at(2024, Calendar.MARCH, 12, 9);
        entry(alpha, tuesday, 120);
        entry(beta, tuesday + 3600000L * 3, 45);
        entry(beta, tuesday + 2 * 86400000L, 30);

        WeeklyDashboardActivity weekly = start(WeeklyDashboardActivity.class, Intents.weeklyDashboard(context, tuesday, null, null, 8));
        int tuesdayRow = 0;
        // The row position is found by its text, so the test doesn't depend on which weekday opens
        // the week.
        while (!rows(weekly).get(tuesdayRow).contains("Alpha")) {
            tuesdayRow++;
        }
        row(weekly, tuesdayRow).findViewById(R.id.deleteView).performClick();

        long[] both = {alpha.id, beta.id};
        long weekStart = weekly.getRange().getStartMillis();
        long weekEnd = weekly.getRange().getEndMillis();
        // Of the three entries in the week, only Thursday's remains after deleting Tuesday's row.
        assertEquals(1, component.getAppDatabaseHelper().findActivities(both, weekStart, weekEnd, null, null, true).size());
        String shown = rows(weekly).toString();
        assertFalse(shown, shown.contains("2:00") || shown.contains("0:45"));
        // Thursday's 30 minutes still show, so only the deleted day's entries were removed.
        assertTrue(shown, shown.contains("Beta|0:30|"));
    }
}
