/*
 * Combines a collection of activity-duration items into one entry whose amount and duration are
 * the sums over those items. Finding the active job checks each item by its concrete type. The
 * main constructor points the activities field of each given dashboard item back at this group.
 * The mask constructor puts an empty list in place of each argument whose bit is set, and the
 * no-argument constructor sets both bits.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.JobActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;

public final class ActivityGroup implements ActivityDurations {

    /**
     * The prefix collection is stored through a cast rather than copied, so the sums always follow
     * its current contents.
     */
    public ActivityGroup(@NotNull Collection<? extends ActivityDurations> prefix, @NotNull Collection<JobDashboardItem> suffix) {
        items = (Collection<ActivityDurations>) prefix;
        periods = suffix;

        // Linking happens at construction, so a period passed to several groups ends up pointing
        // at the last one built.
        for (JobDashboardItem element : periods){
            element.activities = this;
        }
    }

    @Override
    public final double getBreakMinutes() {
        // Both getters pass this whole group to the shared conversion helpers instead of summing
        // the items' own values.
        return ActivityDurations.Conversions.toWorkHours(this);
    }

    @Override
    public final double getWorkMinutes() {
        return ActivityDurations.Conversions.toSeconds(this);
    }

    @NotNull
    private final Collection<ActivityDurations> items;

    @NotNull
    final Collection<JobDashboardItem> periods;

    @Override
    public final double getAmount() {
        // Gathers each item's amount and then sums them, so an empty group gives 0.0; items worth
        // 12.5 and 7.5 give 20.0.
        Collection<Double> amounts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (ActivityDurations item : items) {
            amounts.add(item.getAmount());
        }
        return CollectionsKt.sumOfDouble((Iterable) (List) amounts);
    }

    @Override
    public final long getDurationMillis() {
        // Same pattern for durations: each item's millis are summed, and an empty group gives 0.
        Collection<Long> durations = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (ActivityDurations item : items) {
            durations.add(item.getDurationMillis());
        }
        return CollectionsKt.sumOfLong((Iterable) (List) durations);
    }

    @Override
    public final long getId() {
        // Every group returns the same constant id because a group stores no id of its own.
        return -2L;
    }

    /**
     * Returns the first activity accepted by JobActivity's shared open-billable filter. Each item
     * adds at most one candidate, and items are checked in order, so an earlier item's match wins.
     * The result is null when no item has a match.
     */
    @Nullable
    public final JobActivity findActiveJob() {
        Collection<JobActivity> activeJobs = new ArrayList<>();
        for (ActivityDurations item : items) {
            JobActivity activity;
            // For a nested activity group, its candidate is the first accepted activity in its
            // list.
            if (item instanceof JobActivityGroup) {
                Function1<JobActivity, Boolean> openBillableFilter = JobActivity.Companion.getOpenBillableFilter();
                activity = null;
                for (JobActivity candidate : (Iterable<JobActivity>) ((JobActivityGroup) item).activities) {
                    if ((Boolean) openBillableFilter.invoke(candidate)) {
                        activity = candidate;
                        break;
                    }
                }
            } else if (item instanceof ActivityPager) {
                Collection<JobActivity> periodJobs = new ArrayList<>();
                for (JobEntry period : (Iterable<JobEntry>) ((ActivityPager) item).getPeriods()) {
                    Function1<JobActivity, Boolean> openBillableFilter = JobActivity.Companion.getOpenBillableFilter();
                    JobActivity periodJob = null;
                    for (JobActivity candidate : (Iterable<JobActivity>) period.getActivities()) {
                        if ((Boolean) openBillableFilter.invoke(candidate)) {
                            periodJob = candidate;
                            break;
                        }
                    }
                    if (periodJob != null) {
                        periodJobs.add(periodJob);
                    }
                }
                activity = (JobActivity) CollectionsKt.firstOrNull((List) periodJobs);
            } else if (item instanceof JobEntry) {
                Function1<JobActivity, Boolean> openBillableFilter = JobActivity.Companion.getOpenBillableFilter();
                activity = null;
                for (JobActivity candidate : (Iterable<JobActivity>) ((JobEntry) item).getActivities()) {
                    if ((Boolean) openBillableFilter.invoke(candidate)) {
                        activity = candidate;
                        break;
                    }
                }
            } else if (item instanceof JobActivity) {
                if ((Boolean) JobActivity.Companion.getOpenBillableFilter().invoke((JobActivity) item)) {
                    activity = (JobActivity) item;
                } else {
                    activity = null;
                }
            } else {
                activity = null;
            }
            if (activity != null) {
                activeJobs.add(activity);
            }
        }
        return (JobActivity) CollectionsKt.firstOrNull((List) activeJobs);
    }

    /**
     * Bit 1 replaces items and bit 2 replaces periods with an empty list, so mask 3 ignores both
     * arguments; this is why the no-argument constructor can pass nulls.
     */
    public ActivityGroup(Collection items, Collection periods, int defaultsMask) {
        this((defaultsMask & 1) != 0 ? (Collection) (List) EmptyList.INSTANCE : items,
                (defaultsMask & 2) != 0 ? (Collection) (List) EmptyList.INSTANCE : periods);
    }

    /**
     * Builds an empty group with no periods, whose amount and duration are both zero.
     */
    public ActivityGroup() {
        this(null, null, 3);
    }
}
