/*
 * Groups one job's activities around a seed timestamp. At construction it computes, once, the
 * subset that starts on the seed's day. Its id combines the seed with the job id, and equals and
 * hashCode use that id, so setJob changes both; a group must not be given another job while it
 * sits in a hash set. Groups sort by their first activity and then by job. The amount is the job's
 * rate times the hours from Conversions.toBreakHours.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

public class JobActivityGroup implements ActivityDurations, Identifiable, JobHolder, Comparable {
    public static final Companion Companion = new Companion((byte) 0);
    public final Set<JobActivity> activities;
    private final long seed;
    public Job job;

    private long durationMillis;

    public final List<JobActivity> matchingActivities;
    private static final Comparator<JobActivityGroup> COMPARATOR;

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    /**
     * Public entry point; the byte argument is ignored and only selects this overload.
     */
    public JobActivityGroup(long seed, Job job, Set activities, byte b) {
        this(seed, job, activities);
    }

    private JobActivityGroup(long seed, Job job, Set<JobActivity> activities) {
        this.seed = seed;
        this.job = job;
        this.activities = activities;
        this.durationMillis = 0;
        // matchingActivities is a separate list, so later changes to activities do not update it;
        // activities with a null startTime are always left out.
        Iterable list = (Iterable) this.activities;
        Collection destination = new ArrayList();
        // Keep only the activities that start on the same day as the seed.
        for (Object obj : list) {
            if (((JobActivity) obj).startTime != null) {
                boolean sameDay;
                if (CalendarRanges.CalendarUtil.isSameDay(((JobActivity) obj).startTime, Long.valueOf(this.seed))) {
                    sameDay = true;
                } else {
                    sameDay = false;
                }
                if (sameDay) {
                    destination.add(obj);
                }
            }
        }
        this.matchingActivities = (List) destination;
    }

    @Override
    public int compareTo(Object obj) {
        return COMPARATOR.compare(this, (JobActivityGroup) obj);
    }

    @Override
    public double getWorkMinutes() {
        return Conversions.toSeconds(this);
    }

    @Override
    public double getBreakMinutes() {
        return Conversions.toWorkHours(this);
    }

    @Override
    public long getDurationMillis() {
        return this.durationMillis;
    }

    @Override
    public final void setJob(Job job) {
        this.job = job;
    }

    @Override
    public final Job getJob() {
        return this.job;
    }

    @Override
    public final double getAmount() {
        double amount;
        Job job = this.job;
        // Without a job the rate is 0, so the amount is 0.0.
        if (job != null) {
            amount = job.rate;
        } else {
            amount = 0.0d;
        }
        return amount * Conversions.toBreakHours(this);
    }

    @Override
    public final long getId() {
        Job job = this.job;
        // For seed 1000 and job id 2 the id is 1000 + 2 * 41 = 1082; with no job it is just the
        // seed.
        return this.seed + (job != null ? job.id : 0L) * 41L;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getId()).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = false;
        if (obj == this) {
            z = true;
        } else if (obj instanceof JobActivityGroup) {
            z = getId() == ((JobActivityGroup) obj).getId();
        }
        return z;
    }

    // Orders by first activity, then by job.
    static {
        final Comparator<JobActivityGroup> activityComparator = new Comparator<JobActivityGroup>() {
            @Override
            public final int compare(JobActivityGroup first, JobActivityGroup second) {
                // CollectionsKt.first throws NoSuchElementException when a group's activities set
                // is empty, so only non-empty groups can be compared.
                return ComparisonsKt.compareValues((Comparable) (JobActivity) CollectionsKt.first((Iterable) first.activities),
                        (Comparable) (JobActivity) CollectionsKt.first((Iterable) second.activities));
            }
        };
        COMPARATOR = new Comparator<JobActivityGroup>() {
            @Override
            public final int compare(JobActivityGroup first, JobActivityGroup second) {
                int compare = activityComparator.compare(first, second);
                // compareValues puts a null job before any non-null job.
                return compare == 0 ? ComparisonsKt.compareValues((Comparable) first.job, (Comparable) second.job) : compare;
            }
        };
    }
}
