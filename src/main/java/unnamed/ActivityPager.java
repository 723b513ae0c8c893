/*
 * Holds a set of job activities and a set of job entries under an id and a version, and derives
 * the distinct jobs they reference. Both sets are created lazily on first access as TreeSets
 * ordered by their elements' natural ordering. Equality, hashing and ordering use only the id, so
 * two pagers with the same id compare as equal. The duration is stored through setDurationMillis
 * and read back through the ActivityDurations methods.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class ActivityPager implements ActivityDurations, Comparable {
    static final KProperty[] propertyDelegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ActivityPager.class), "activities", "getActivities()Ljava/util/Set;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ActivityPager.class), "periods", "getPeriods()Ljava/util/Set;"))};
    public static final unnamed.ActivityPager.Companion Companion = new Companion((byte) 0);
    private static final Comparator<ActivityPager> START_COMPARATOR;

    /**
     * Evaluated on the first getActivities() call; every later call gets the same set instance.
     */
    private final Lazy activities;

    private long durationMillis;

    private final Lazy periods;
    private double amount;
    /**
     * The only key used by equals, hashCode and compareTo.
     */
    public final long id;
    public final long version;

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    @Override
    public int compareTo(Object obj) {
        // The cast means an argument that is not an ActivityPager throws ClassCastException.
        return START_COMPARATOR.compare(this, (ActivityPager) obj);
    }

    private ActivityPager() {
        // Uses the current clock for both id and version.
        this(System.currentTimeMillis(), System.currentTimeMillis());
    }

    public ActivityPager(long id, long version) {
        this.id = id;
        this.version = version;
        this.activities = LazyKt.lazy((Function0) unnamed.ActivityPager.ActivitySetFactory.INSTANCE);
        this.periods = LazyKt.lazy((Function0) PeriodSetFactory.INSTANCE);
    }

    @Override
    public double getWorkMinutes() {
        return Conversions.toSeconds(this);
    }

    @Override
    public double getBreakMinutes() {
        return Conversions.toWorkHours(this);
    }

    public void setDurationMillis(long j) {
        this.durationMillis = j;
    }

    @Override
    public long getDurationMillis() {
        return this.durationMillis;
    }

    @Override
    public double getAmount() {
        return this.amount;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(this.id).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (obj == this) {
            return true;
        }
        if (obj instanceof ActivityPager) {
            if (this.id != ((ActivityPager) obj).id) {
                z = false;
            }
            if (z) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final long getId() {
        return this.id;
    }

    /** Distinct jobs of all activities followed by those of all periods, in encounter order. */
    public final Collection<Job> getJobs() {
        // Activity jobs are collected first, with nulls dropped and duplicates removed, into an
        // insertion-ordered set.
        Iterable<JobActivity> activityList = getActivities();
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(activityList, 10));
        for (JobActivity activity : activityList) {
            arrayList.add(activity.job);
        }
        Set activitiesJobs = CollectionsKt.toSet((Iterable) CollectionsKt.filterNotNull((Iterable) (List) arrayList));
        Iterable<JobEntry> periodList = getPeriods();
        Collection arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(periodList, 10));
        for (JobEntry period : periodList) {
            arrayList2.add(period.job);
        }
        Iterable periodsJobs = (Iterable) CollectionsKt.toSet((Iterable) CollectionsKt.filterNotNull((Iterable) (List) arrayList2));
        Integer periodsSize;
        if (periodsJobs instanceof Collection) {
            periodsSize = ((Collection) periodsJobs).size();
        } else {
            periodsSize = null;
        }
        // The value passed to mapCapacity is the sum of both job counts when the period jobs are a
        // Collection. Otherwise it is twice the activity job count.
        int capacity = MapsKt.mapCapacity(periodsSize != null ? periodsSize.intValue() + activitiesJobs.size() : activitiesJobs.size() << 1);
        // Insertion order puts activity jobs first, and a job also referenced by a period keeps
        // its activity position. For activity jobs A, B and period jobs B, C the result is A, B,
        // C.
        LinkedHashSet<Job> jobs = new LinkedHashSet<>(capacity);
        jobs.addAll((Collection) activitiesJobs);
        CollectionsKt.addAll((Collection) jobs, periodsJobs);
        return jobs;
    }

    public Set<JobActivity> getActivities() {
        // Returns the live set, so callers add or remove activities directly through it.
        return (Set) this.activities.getValue();
    }

    public Set<JobEntry> getPeriods() {
        return (Set) this.periods.getValue();
    }

    static final class ActivitySetFactory extends Lambda implements Function0 {
        public static final unnamed.ActivityPager.ActivitySetFactory INSTANCE = new unnamed.ActivityPager.ActivitySetFactory();

        ActivitySetFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            // Orders by JobActivity's natural ordering, so activities that compare as equal are
            // kept only once.
            return new TreeSet<>();
        }
    }

    /**
     * Supplies a new empty TreeSet ordered by JobEntry's natural ordering.
     */
    static final class PeriodSetFactory extends Lambda implements Function0 {
        public static final unnamed.ActivityPager.PeriodSetFactory INSTANCE = new unnamed.ActivityPager.PeriodSetFactory();

        PeriodSetFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new TreeSet<>();
        }
    }

    static {
        START_COMPARATOR = new Comparator<ActivityPager>() {
            @Override
            public final int compare(ActivityPager first, ActivityPager second) {
                // Sorts ascending by id, in line with equals and hashCode, which also use only the
                // id.
                return ComparisonsKt.compareValues((Comparable) Long.valueOf(first.id), (Comparable) Long.valueOf(second.id));
            }
        };
    }
}
