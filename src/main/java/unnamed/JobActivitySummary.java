/*
 * Summarises one job for a row of the job list: its activities inside a calendar range, whether it
 * is running, and day, week and month totals. The activity list, the day's non-break activities
 * and the week and month billable periods are each built lazily on first read. After that they are
 * kept for the object's lifetime, so refresh only clears the stored action and never reloads data.
 * Equality and hashing go by the job alone, so two summaries of the same job compare equal
 * whatever their ranges.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class JobActivitySummary implements JobListAdapter2.JobRow {
    final Job job;
    final CalendarRange range;
    private final int roundingMinutes;
    /**
     * Not final because refresh sets it to null; nothing else here assigns it, so getState returns
     * null from then on.
     */
    private ActivityAction.ActionType action;
    private final long startTime;
    final CalendarRange weekRange;
    final CalendarRange monthRange;
    final JobActivityStore activityStore;
    private final Lazy activities;
    private final Lazy todayActivities;
    private final Lazy weekDashboard;
    private final Lazy monthDashboard;

    @Override
    public final Job getJob() {
        return this.job;
    }

    @Override
    public final ActivityAction.ActionType getState() {
        return this.action;
    }

    @Override
    public final void refresh() {
        this.action = null;
    }

    // The first activity still open, else the last one
    @Override
    public final JobActivity getLastActivity() {
        // Activities are visited in the TreeSet's order, so first and last here follow
        // JobActivity's natural ordering.
        Collection<JobActivity> openActivities = new ArrayList<>();
        for (JobActivity activity : this.getActivities()) {
            if (activity.endTime == null) {
                openActivities.add(activity);
            }
        }

        JobActivity openActivity = (JobActivity) CollectionsKt.firstOrNull((List) openActivities);
        return openActivity != null ? openActivity : (JobActivity) CollectionsKt.lastOrNull((Iterable) this.getActivities());
    }

    @Override
    public final boolean isRunning() {
        JobActivity activity = this.getLastActivity();
        // Running means the chosen activity has a start time and no end time; with no activities
        // at all the result is false.
        if ((activity != null ? activity.startTime : null) != null) {
            JobActivity current = this.getLastActivity();
            if ((current != null ? current.endTime : null) == null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final JobActivity.ActivityType getActivityType() {
        JobActivity activity = this.getLastActivity();
        return activity != null ? activity.type : null;
    }

    @Override
    public final double getRate() {
        return this.getJob().rate;
    }

    /**
     * Rounded only when roundingMinutes is positive; zero or a negative value returns the raw sum.
     */
    @Override
    public final double getDayHours() {
        // todayActivities excludes breaks, so break time never counts toward the day's hours.
        double hours = TimeTotals.sumHours((Iterable) (Collection) this.todayActivities.getValue());
        return this.roundingMinutes > 0 ? DurationUtils.roundMinutes(hours, this.roundingMinutes) : hours;
    }

    @Override
    public final double getWeekHours() {
        // Week and month totals come from the billable-only periods built over weekRange and
        // monthRange, not from the activity list, and are returned as the period's getBreakMinutes
        // value.
        return ((ActivityPager) this.weekDashboard.getValue()).getBreakMinutes();
    }

    @Override
    public final double getMonthHours() {
        return ((ActivityPager) this.monthDashboard.getValue()).getBreakMinutes();
    }

    @Override
    public final Collection<JobActivity> getActivities() {
        return (Collection) this.activities.getValue();
    }

    @Override
    public int hashCode() {
        return this.job.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        byte result;
        if (obj == this) {
            result = 1;
        } else if (obj instanceof JobListAdapter2.JobRow) {
            // Any JobRow with an equal job matches, not only another summary, which matches
            // hashCode being taken from the job alone.
            result = (byte) (Intrinsics.areEqual(this.job, ((JobListAdapter2.JobRow) obj).getJob()) ? 1 : 0);
        } else {
            result = 0;
        }

        return result != 0;
    }

    /**
     * The activity list uses range, while the two dashboard totals use weekRange and monthRange.
     */
    public JobActivitySummary(Job job, ActivityAction.ActionType action, JobActivityStore activityStore, int roundingMinutes, long startTime, CalendarRange range, CalendarRange weekRange, CalendarRange monthRange) {
        this.job = job;
        this.action = action;
        this.activityStore = activityStore;
        this.roundingMinutes = roundingMinutes;
        this.startTime = startTime;
        this.range = range;
        this.weekRange = weekRange;
        this.monthRange = monthRange;
        // The lazy values capture only this instance; the store is not queried until a getter
        // first reads one of them.
        this.activities = LazyKt.lazy((Function0) new ActivitiesProvider());
        this.todayActivities = LazyKt.lazy((Function0) new TodayActivitiesProvider());
        this.weekDashboard = LazyKt.lazy((Function0) new WeekDashboardProvider());
        this.monthDashboard = LazyKt.lazy((Function0) new MonthDashboardProvider());
    }

    final class MonthDashboardProvider extends Lambda implements Function0 {
        MonthDashboardProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            // One-job, billable-only period over monthRange in Day chart mode, computed on the
            // first getMonthHours call.
            return JobActivitySummary.this.activityStore.createPeriod(ChartMode.Day, JobActivitySummary.this.monthRange, new long[]{JobActivitySummary.this.job.id}, new JobActivity.ActivityType[]{JobActivity.ActivityType.Billable});
        }
    }

    final class WeekDashboardProvider extends Lambda implements Function0 {
        WeekDashboardProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            // Same as the month period but over weekRange, computed on the first getWeekHours
            // call.
            return JobActivitySummary.this.activityStore.createPeriod(ChartMode.Day, JobActivitySummary.this.weekRange, new long[]{JobActivitySummary.this.job.id}, new JobActivity.ActivityType[]{JobActivity.ActivityType.Billable});
        }
    }

    final class TodayActivitiesProvider extends Lambda implements Function0 {
        TodayActivitiesProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            Iterable<JobActivity> allActivities = (Iterable) JobActivitySummary.this.getActivities();
            Collection<JobActivity> today = new ArrayList<>();
            for (JobActivity activity : allActivities) {
                // Keeps non-break activities whose start is at or after range's start; a null
                // start counts as 0, so such an activity is dropped whenever the range starts
                // after the epoch.
                if (activity.type != JobActivity.ActivityType.Break && (activity.startTime != null ? activity.startTime.longValue() : 0L) >= JobActivitySummary.this.range.getStartMillis()) {
                    today.add(activity);
                }
            }

            return (List) today;
        }
    }

    final class ActivitiesProvider extends Lambda implements Function0 {
        ActivitiesProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            // Copying into a TreeSet sorts by JobActivity's natural order and drops activities
            // that compare equal; the query covers only this job and range, with null, null and
            // true as the remaining arguments.
            return new TreeSet((Collection) JobActivitySummary.this.activityStore.findActivities(new long[]{JobActivitySummary.this.job.id}, JobActivitySummary.this.range.getStartMillis(), JobActivitySummary.this.range.getEndMillis(), null, null, true));
        }
    }
}
