/*
 * Groups a job's activities and bases the totals it overrides on its billable activities only. The
 * constructor sets up a lazy filter over the inherited matchingActivities, which is built on first
 * use. getBreakMinutes sums that filtered list and rounds it when scale is positive.
 * getWorkMinutes and getDurationMillis each build on getBreakMinutes, so all three stay consistent
 * with each other.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Activity group whose totals only count its billable activities.
 */
public final class BillableJob extends JobActivityGroup {
    /**
     * Rounding setting passed to DurationUtils.roundMinutes; zero or below leaves the sum
     * unrounded.
     */
    private final int scale;

    public BillableJob(final long index, final Job job,
        final Set<JobActivity> activities,
        final int scale) {
        super(index, job, activities, (byte) 0);

        this.scale = scale;

        // Lazily filters the group's activities down to the billable ones
        final class BillableActivities extends Lambda implements Function0 {
            @Override public Object invoke() {
                final List<JobActivity> billable = new ArrayList<>();
                for (final Object item : (Iterable<?>) matchingActivities) {
                    final JobActivity jobActivity = (JobActivity) item;
                    if (JobActivity.ActivityType.Billable.equals(jobActivity.type)) {
                        billable.add(jobActivity);
                    }
                }
                return billable;
            }

            BillableActivities() {
                super(0);
            }
        }
        // LazyKt.lazy runs the filter once, on the first getValue, and later total calls reuse
        // that list.
        billableActivities = LazyKt.lazy(new BillableActivities());
    }

    @Override
    public double getBreakMinutes() {
        final double billableHours = TimeTotals.sumHours((Iterable) billableActivities.getValue());

        // For example, with scale 0 a sum of 1.5 is returned as 1.5.
        return scale > 0 ? DurationUtils.roundMinutes(billableHours, scale) : billableHours;
    }

    @Override
    public double getWorkMinutes() {
        // Scales the value from getBreakMinutes by 60, so 1.5 becomes 90.
        return getBreakMinutes() * 60;
    }

    /**
     * Multiplies getWorkMinutes by 1000 and truncates toward zero, so 90 gives 90000.
     */
    @Override
    public long getDurationMillis() { return (long) (getWorkMinutes() * 1000.0); }

    private final Lazy billableActivities;
}
