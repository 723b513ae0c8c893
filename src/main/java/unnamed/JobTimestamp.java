/*
 * Pairs a timestamp with an optional job and orders these pairs by time, then by job. Equality and
 * hashing use both fields. This agrees with the comparator as long as Job's ordering agrees with
 * its equals. Both fields are public and mutable, so a value changed after it goes into a hash or
 * sorted set is no longer found there.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;

import java.util.Arrays;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

public final class JobTimestamp implements JobHolder, Comparable {
    public long timestamp;

    public Job job;
    public static final Companion Companion = new Companion((byte) 0);
    private static final Comparator<JobTimestamp> COMPARATOR;

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    private JobTimestamp() {
        // Defaults to the current clock and no job.
        this(System.currentTimeMillis(), null);
    }

    public JobTimestamp(long timestamp, Job job) {
        this.timestamp = timestamp;
        this.job = job;
    }

    @Override
    public final void setJob(Job job) {
        this.job = job;
    }

    @Override
    public final int compareTo(Object obj) {
        return COMPARATOR.compare(this, (JobTimestamp) obj);
    }

    @Override
    public final Job getJob() {
        return this.job;
    }

    @Override
    public final int hashCode() {
        // Applies Arrays.hashCode to both fields, with a null job counting as 0, in line with
        // equals.
        return Arrays.hashCode(new Comparable[]{Long.valueOf(this.timestamp), (Comparable) this.job});
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return obj instanceof JobTimestamp && this.timestamp == ((JobTimestamp) obj).timestamp && Intrinsics.areEqual(this.job, ((JobTimestamp) obj).job);
    }

    // Orders by timestamp, then by job.
    static {
        final Comparator<JobTimestamp> timestampComparator = new Comparator<JobTimestamp>() {
            @Override
            public final int compare(JobTimestamp first, JobTimestamp second) {
                return ComparisonsKt.compareValues((Comparable) Long.valueOf(first.timestamp), (Comparable) Long.valueOf(second.timestamp));
            }
        };
        COMPARATOR = new Comparator<JobTimestamp>() {
            @Override
            public final int compare(JobTimestamp first, JobTimestamp second) {
                int compare = timestampComparator.compare(first, second);
                // Ties on timestamp fall to the job's natural ordering; compareValues puts a null
                // job first, and two null jobs compare as equal.
                return compare == 0 ? ComparisonsKt.compareValues((Comparable) first.job, (Comparable) second.job) : compare;
            }
        };
    }
}
