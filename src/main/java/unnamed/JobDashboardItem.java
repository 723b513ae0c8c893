/*
 * Models one job's row in a dashboard breakdown for a given range. On first access it builds a
 * day-mode period from the activity store, filtered to this job's id and to billable activities,
 * and it answers duration and amount from that pager. The adapter and view holder read job,
 * activities and getDashboard directly.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Essentially a model for a row in the job breakdown.
 */
public final class JobDashboardItem implements ActivityDurations {
    /**
     * Not set by the constructor; the view holder treats null as having no running activity.
     */
    ActivityGroup activities;
    /**
     * The job this row represents.
     */
    final Job job;
    /**
     * The time range to calculate for
     */
    final CalendarRange range;
    private final LocationDao dashboardSource;
    final JobActivityStore dashboardProvider;
    private final int hourLimit;
    /**
     * Kotlin Lazy whose initializer runs createPeriod once, on the first getValue; later calls
     * reuse the same pager.
     */
    private final Lazy dashboard;

    public JobDashboardItem(Job job, CalendarRange range, LocationDao dashboardSource,
                            JobActivityStore dashboardProvider, int hourLimit) {
        this.job = job;
        this.range = range;
        this.dashboardSource = dashboardSource;
        this.dashboardProvider = dashboardProvider;
        this.hourLimit = hourLimit;
        dashboard = LazyKt.lazy(() -> this.dashboardProvider.createPeriod(ChartMode.Day,
                this.range, new long[]{this.job.id},
                new JobActivity.ActivityType[]{JobActivity.ActivityType.Billable}));
    }

    @Override
    public final double getWorkMinutes() {
        return ActivityDurations.Conversions.toSeconds(this);
    }

    @Override
    public final double getBreakMinutes() {
        return ActivityDurations.Conversions.toWorkHours(this);
    }

    @Override
    public final long getId() {
        // Scales the job id by 79 to give the adapter its stable item id.
        return job.id * 79L;
    }

    @Override
    public final long getDurationMillis() {
        return getDashboard().getDurationMillis();
    }

    @Override
    public final double getAmount() {
        return getDashboard().getAmount();
    }

    final ActivityPager getDashboard() {
        // The first call triggers the createPeriod query; the cast relies on that call returning
        // an ActivityPager.
        return (ActivityPager) dashboard.getValue();
    }
}
