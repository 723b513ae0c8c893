/*
 * Aggregates the time worked on one job from period entries and JobActivity rows. merge folds each
 * one in: it widens start and end to cover the item, adds its duration to totalDuration and
 * collects location and tag names. Periods and activities are also kept in TreeSets that are
 * created lazily on first access, so their elements need a natural ordering. Entries order by
 * start, end, job and sequence. Equality and hashing use only sequence and job.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class JobEntry implements JobHolder, ActivityDurations, Comparable {
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(JobEntry.class), "activities", "getActivities()Ljava/util/Set;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(JobEntry.class), "periods", "getPeriods()Ljava/util/Set;"))};
    public Job job;
    public long totalDuration;
    /**
     * Distinguishes entries of the same job. getId combines it with the job's id, and the ordering
     * compares it last.
     */
    public long sequence;
    /**
     * The earliest start seen so far, or null until a merged span supplies one.
     */
    public Long start;
    Long end;
    /**
     * Holds names gathered from merged spans. The public constructors fill both fields with
     * insertion-ordered LinkedHashSets, so duplicates collapse.
     */
    public final Set<CharSequence> locationNames;
    public final Set<CharSequence> tagNames;


    @Override
    public final double getAmount() {
        // Multiplies the job's rate by the Conversions value for this entry. The rate is 0.0 when
        // no job is set, so an entry without a job is worth 0.
        return getRate() * ActivityDurations.Conversions.toBreakHours(this);
    }

    @Override
    public final long getDurationMillis() {
        return totalDuration;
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
        Job job = this.job;
        // Mixes the job id and the sequence. Job id 2 with sequence 5 gives 2 * 31 + 5 = 67. With
        // no job, the id is just the sequence.
        return (job != null ? job.id : 0L) * 31L + sequence;
    }

    public JobEntry(long id, Job job, Collection<? extends JobEntry> periods, Collection<JobActivity> activities) {
        // Mask 124 sets bits 32 and 64 but neither bit 1 nor bit 2. So id is kept as the sequence,
        // job is kept, and both name sets start as new LinkedHashSets.
        this(id, job, null, null, 124);
        if (periods != null) {
            // Null elements are dropped before merging.
            List periodList = CollectionsKt.filterNotNull((Iterable) periods);
            if (periodList != null) {
                for (JobEntry period : (List<JobEntry>) periodList) {
                    // Each period adds its span, duration and names to this entry's totals.
                    this.merge(period.start, period.end, period.totalDuration, (Collection) period.locationNames,
                            (Collection) period.tagNames);
                    // This is a TreeSet ordered by ORDER, so a period that compares equal to one
                    // already present is not stored again. Its totals were still merged on the
                    // line above.
                    this.getPeriods().add(period);
                }
            }
        }

        if (activities != null) {
            List activityList = CollectionsKt.filterNotNull((Iterable) activities);
            if (activityList != null) {
                for (JobActivity activity : (List<JobActivity>) activityList) {
                    Long activityStart = activity.startTime;
                    Long activityEnd = activity.endTime;
                    long workedDuration = activity.getWorkedDuration();
                    // The note is passed in as the only location name. A null note is filtered out
                    // in merge.
                    Collection notes = (Collection) CollectionsKt.listOf(activity.note);
                    Set<Tag> tags = activity.tags;
                    List activityTagNames;
                    // A null tag set passes null to merge, which then adds no tag names.
                    if (tags != null) {
                        Collection names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) tags, 10));
                        for (Tag tag : tags) {
                            names.add(tag.name);
                        }

                        activityTagNames = (List) names;
                    } else {
                        activityTagNames = null;
                    }

                    // The duration comes from getWorkedDuration, not from the start and end times.
                    this.merge(activityStart, activityEnd, workedDuration, notes, (Collection) activityTagNames);
                    // Activities go into a TreeSet, so an activity that compares equal to an
                    // existing element is dropped.
                    this.getActivities().add(activity);
                }
            }
        }

    }

    public final Set<JobActivity> getActivities() {
        // The lazy holder calls ActivitySetFactory once, on first access, and keeps that set for
        // this entry.
        return (Set) this.activitiesLazy.getValue();
    }

    public final Set<JobEntry> getPeriods() {
        return (Set) this.periodsLazy.getValue();
    }

    public final double getRate() {
        return this.job != null ? this.job.rate : 0.0D;
    }

    @Override
    public final Job getJob() {
        return job;
    }

    @Override
    public final void setJob(Job value) {
        this.job = value;
    }

    @Override
    public int compareTo(Object obj) {
        JobEntry that = (JobEntry) obj;
        // If the argument is not a JobEntry, the cast throws ClassCastException.
        return ORDER.compare(this, that);
    }

    // Widens start/end to cover the given span, adds its duration and collects its names
    private void merge(Long start, Long end, long duration, Collection<? extends CharSequence> locationNames,
            Collection<? extends CharSequence> tagNames) {
        // Start keeps the earlier value: current 100 and incoming 50 give 50. An incoming null
        // never replaces a start that is already set.
        if (this.start != null) {
            if (start != null && (Intrinsics.compare(this.start.longValue(), start.longValue()) > 0)) {
                this.start = start;
            }
        } else {
            this.start = start;
        }

        // End keeps the later value: current 200 and incoming 300 give 300. An incoming null never
        // overwrites an end that is already set.
        if (this.end != null) {
            if (end != null && (Intrinsics.compare(this.end.longValue(), end.longValue()) < 0)) {
                this.end = end;
            }
        } else {
            this.end = end;
        }

        // The durations are summed rather than derived from start and end, so overlapping spans
        // both count in full.
        totalDuration += duration;
        boolean hasLocationNames;
        if (locationNames != null) {
            hasLocationNames = !locationNames.isEmpty();
        } else {
            hasLocationNames = false;
        }

        if (hasLocationNames) {
            // Null names are filtered out, and the sets drop duplicates.
            this.locationNames.addAll((Collection) CollectionsKt.filterNotNull((Iterable) locationNames));
        }

        boolean hasTagNames;
        if (tagNames != null) {
            hasTagNames = !tagNames.isEmpty();
        } else {
            hasTagNames = false;
        }

        if (hasTagNames) {
            this.tagNames.addAll((Collection) CollectionsKt.filterNotNull((Iterable) tagNames));
        }

    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, sequence and job, so equal entries hash
        // alike.
        Comparable[] fields = new Comparable[]{Long.valueOf(this.sequence), (Comparable) this.getJob()};
        return Arrays.hashCode(fields);
    }

    @Override
    public boolean equals(Object other) {
        boolean result;
        if (other == (JobEntry) this) {
            result = true;
        } else if (other instanceof JobEntry) {
            JobEntry that = (JobEntry) other;
            // Start, end, durations and names are ignored here. Two entries with the same sequence
            // and an equal job are equal.
            result = this.sequence == that.sequence && Intrinsics.areEqual(this.job, that.job);
        } else {
            result = false;
        }

        return result;
    }

    public static final Companion Companion = new Companion();
    private final Lazy activitiesLazy;
    private final Lazy periodsLazy;
    private static final Comparator<JobEntry> ORDER;

    // Orders by start, then end, then job, then sequence
    static {
        // Kotlin's compareValues orders null before any non-null value, so entries without a start
        // sort first.
        final Comparator byStart = new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                return ComparisonsKt.compareValues((Comparable) ((JobEntry) first).start, (Comparable) ((JobEntry) second).start);
            }
        };
        final Comparator byEnd = new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                int result = byStart.compare(first, second);
                return result == 0 ? ComparisonsKt.compareValues((Comparable) ((JobEntry) first).end, (Comparable) ((JobEntry) second).end) : result;
            }
        };
        final Comparator byJob = new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                int result = byEnd.compare(first, second);
                // The job is cast to Comparable, so when start and end tie and both jobs are
                // non-null, Job must implement Comparable.
                return result == 0 ? ComparisonsKt.compareValues((Comparable) ((JobEntry) first).job, (Comparable) ((JobEntry) second).job) : result;
            }
        };
        ORDER = new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                int result = byJob.compare(first, second);
                // The sequence breaks the final tie. Only entries equal in start, end, job and
                // sequence compare as 0.
                return result == 0
                        ? ComparisonsKt.compareValues((Comparable) Long.valueOf(((JobEntry) first).sequence), (Comparable) Long.valueOf(((JobEntry) second).sequence))
                        : result;
            }
        };
    }

    private JobEntry(long sequence, Job job, Set<CharSequence> locationNames, Set<CharSequence> tagNames) {
        this.sequence = sequence;
        this.job = job;
        this.start = null;
        this.end = null;
        this.totalDuration = 0L;
        this.locationNames = locationNames;
        this.tagNames = tagNames;
        // Each entry gets its own sets, because the factories build a new TreeSet per invoke and
        // the lazy holder calls each factory at most once.
        this.activitiesLazy = LazyKt.lazy((Function0) ActivitySetFactory.INSTANCE);
        this.periodsLazy = LazyKt.lazy((Function0) PeriodSetFactory.INSTANCE);
    }

    private JobEntry(long sequence, Job job, Set<CharSequence> locationNames, Set<CharSequence> tagNames, int defaults) {
        // Bit 1 replaces the sequence with the current time, and bit 2 drops the job. Bits 32 and
        // 64 supply new LinkedHashSets for the location and tag names.
        this((defaults & 1) != 0 ? System.currentTimeMillis() : sequence,
                (defaults & 2) != 0 ? null : job,
                (defaults & 32) != 0 ? new LinkedHashSet<CharSequence>() : locationNames,
                (defaults & 64) != 0 ? new LinkedHashSet<CharSequence>() : tagNames);
    }

    public JobEntry() {
        // Mask 127 sets every checked bit. A no-argument entry therefore has no job, fresh name
        // sets, and the current time in millis as its sequence.
        this(0L, null, null, null, 127);
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
