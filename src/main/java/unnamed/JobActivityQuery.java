/*
 * Filters job activities from a store by time. The store lookup uses the constructor's type,
 * status and kind arrays and its time range. It runs at most once, on first use, through a Kotlin
 * lazy value. Each queryActivities call then filters that cached set against the call's own range.
 * A call with a wider range than the constructor's can only see activities that the first lookup
 * returned, and results keep the lookup's iteration order.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class JobActivityQuery implements ActivityQuery {
    private final Lazy activities;
    final JobActivityStore provider;
    final long startTime;
    final long endTime;
    final long[] typeIds;
    final long[] statusIds;
    final JobActivity.ActivityType[] kinds;
    final boolean overlapping;


    public JobActivityQuery(long startTime, long endTime, JobActivityStore provider, long[] typeIds, long[] statusIds, JobActivity.ActivityType[] kinds) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.provider = provider;
        this.typeIds = typeIds;
        this.statusIds = statusIds;
        this.kinds = kinds;
        // overlapping is fixed to false, so queryActivities always takes the start-in-range branch
        // and the store lookup receives false as well.
        overlapping =false;
        // loads the activities only when they are first needed
        class ActivitiesLoader extends Lambda implements Function0 {

            @Override public final Object invoke() {
                return provider.findActivities(typeIds, startTime, endTime, statusIds, kinds, overlapping);
            }

            ActivitiesLoader() {
                super(0);
            }
        }

        // LazyKt.lazy runs the loader on the first getValue and reuses the result afterwards, so
        // building a query does not touch the store.
        this.activities = LazyKt.lazy((Function0)(new ActivitiesLoader()));

    }

    @Override
    public Set<JobActivity> queryActivities(long startTime, long endTime) {

        // The first call triggers the store lookup; the result is cast to Set, so the store must
        // return a Set of JobActivity.
        Iterable allActivities = (Iterable)(Set)this.activities.getValue();
        // LinkedHashSet keeps the lookup's order and drops repeated activities.
        Collection destination = (Collection)(new LinkedHashSet());
        for (Object element : allActivities) {
            JobActivity it = (JobActivity)element;
            boolean include;
            if (this.overlapping) {
                Long activity = it.startTime;
                // A missing start counts as 0, so it is before any positive endTime.
                long startActivity = activity != null ? activity : 0L;
                if (startActivity < endTime) {
                    activity = it.endTime;
                    // An activity with no end is treated as still running and ending now, so it
                    // overlaps any range that started before the current time.
                    long endActivity = activity != null ? activity : System.currentTimeMillis();
                    include = endActivity >= startTime;
                } else {
                    include = false;
                }
            } else {
                // endTime is exclusive, so the last accepted start is one millisecond before it.
                long inclusiveEndTime = endTime - 1L;
                long startActivity;
                Long activity = it.startTime;
                if (activity != null) {
                    startActivity = activity;
                } else {
                    // A null start becomes 0, so such activities are kept only when startTime is 0
                    // or less.
                    startActivity = 0L;
                }

                // Example: with startTime 1000 and endTime 2000, an activity starting at 1999 is
                // kept, while one starting at 2000 or at 999 is dropped.
                include = startTime <= startActivity && startActivity <= inclusiveEndTime;
            }
            if (include) {
                destination.add(element);
            }
        }

        return (Set)destination;
    }


}
