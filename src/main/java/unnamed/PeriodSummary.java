/*
 * Summarises the range [start, end): activities from an ActivityQuery are grouped into per-job
 * entries, then totalled as time and money. Four lazy values chain off each other, each built once
 * on first use: activities runs the query, periods groups them, filteredPeriods keeps entries that
 * have an end, and periodsByJob groups those by job. Any total therefore runs the query on its
 * first call. The break, work and duration getters scale one another, and getAmount weights each
 * job's total by its rate.
 */
package unnamed;

import android.content.Context;

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class PeriodSummary extends ActivityPager {

  public PeriodSummary(final long start, final long end, final ChartMode subgranularity, final ChartMode taskGranularity,
                final Context context, final int mode, final ActivityQuery activityQuery) {

    super(start, end);
    this.mode = mode;

    // Keeps the entries of periods whose end is set, in the set's order.
    final class FilteredPeriodsSupplier extends Lambda implements Function0 {
      FilteredPeriodsSupplier() {
        super(0);
      }

      @Override
      public final Object invoke() {
        Iterable<JobEntry> periodList = PeriodSummary.this.getPeriods();
        Collection destination = new ArrayList<>();
        for (Object element : periodList) {
          if (((JobEntry) element).end != null) {
            destination.add(element);
          }
        }
        return (List) destination;
      }
    }

    filteredPeriods = LazyKt.lazy(new FilteredPeriodsSupplier());

    final class PeriodsByJobSupplier extends Lambda implements Function0 {
      PeriodsByJobSupplier() {
        super(0);
      }

      @Override
      public final Object invoke() {
        Iterable periodList = PeriodSummary.this.getFilteredPeriods();
        Collection destination = new ArrayList<>();
        for (Object element : periodList) {
          Job job = ((JobEntry) element).job;
          // Entries without a job are dropped, so every key of the map below is a job.
          if ((job != null ? Double.valueOf(job.rate) : null) != null) {
            destination.add(element);
          }
        }
        // Keyed by Job, so grouping depends on Job equality; the linked map keeps groups in
        // first-seen order.
        Map byJob = new LinkedHashMap<>();
        for (Object element : (List) destination) {
          Job job = ((JobEntry) element).job;
          Object group = byJob.get(job);
          if (group == null) {
            group = new ArrayList<>();
            byJob.put(job, group);
          }
          ((List) group).add(element);
        }
        return byJob;
      }
    }

    periodsByJob = LazyKt.lazy(new PeriodsByJobSupplier());
    activities = LazyKt.lazy(new ActivitiesSupplier(activityQuery, start, end));

    final class ActivityPeriodsSupplier extends Lambda implements Function0 {
      ActivityPeriodsSupplier() {
        super(0);
      }

      @Override
      public final Object invoke() {
        Iterable<JobActivity> activityList = PeriodSummary.this.getActivities();
        Map groups = new LinkedHashMap<>();
        for (Object element : activityList) {
          JobActivity activity = (JobActivity) element;
          // Grouping happens before the range check at the end of this step, so a group whose
          // activities all start outside [start, end) still yields an entry, with an empty list.
          long groupStart = taskGranularity.roundedMillis(context, activity.startTime);
          Job job = activity.job;
          // Two activities of the same job whose start times round to the same value share one key
          // and so one entry.
          JobTimestamp key = new JobTimestamp(groupStart, job);
          Object group = groups.get(key);
          if (group == null) {
            group = new ArrayList<>();
            groups.put(key, group);
          }
          ((List) group).add(element);
        }

        Collection result = new ArrayList<>(groups.size());
        for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
          long groupStart = ((JobTimestamp) entry.getKey()).timestamp;
          Job job = ((JobTimestamp) entry.getKey()).job;
          Iterable group = (Iterable) entry.getValue();
          // Only activities that start inside [start, end) count for this period
          Collection inRange = new ArrayList<>();
          for (Object element : group) {
            JobActivity activity = (JobActivity) element;
            if (activity.startTime != null && activity.startTime >= start && activity.startTime < end) {
              inRange.add(element);
            }
          }
          result.add(new JobEntry(groupStart, job, null, (Collection) (List) inRange));
        }

        List list = (List) result;
        // Regrouping happens only when there are entries and the two granularities differ;
        // otherwise the first-level entries are returned as they are.
        if (!list.isEmpty() && !Intrinsics.areEqual(taskGranularity, subgranularity)) {
          // Group the periods again by the second granularity
          Map regrouped = new LinkedHashMap<>();
          for (Object element : list) {
            JobEntry period = (JobEntry) element;
            // With Identity or Nothing, every entry of a job gets the key (start, job), so three
            // first-level entries for one job merge into one entry at the range start.
            long groupStart = !Intrinsics.areEqual(subgranularity, ChartMode.Identity)
                && !Intrinsics.areEqual(subgranularity, ChartMode.Nothing)
                ? subgranularity.roundedMillis(context, Long.valueOf(period.start)) : start;
            Job job = period.getJob();
            JobTimestamp key = new JobTimestamp(groupStart, job);
            Object group = regrouped.get(key);
            if (group == null) {
              group = new ArrayList<>();
              regrouped.put(key, group);
            }
            ((List) group).add(element);
          }
          Collection merged = new ArrayList<>(regrouped.size());
          for (Map.Entry entry : (Set<Map.Entry>) regrouped.entrySet()) {
            long groupStart = ((JobTimestamp) entry.getKey()).timestamp;
            Job job = ((JobTimestamp) entry.getKey()).getJob();
            Collection group = (Collection) entry.getValue();
            // Merged entries carry their first-level entries in the third argument and no
            // activities, the reverse of the first-level entries built above.
            merged.add(new JobEntry(groupStart, job, group, null));
          }
          list = (List) merged;
        }

        // toSet keeps the list's iteration order.
        return CollectionsKt.toSet((Iterable) list);
      }
    }

    periods = LazyKt.lazy(new ActivityPeriodsSupplier());
  }

  private final int mode;
  private final Lazy filteredPeriods;
  private final Lazy periodsByJob;
  private final Lazy activities;
  private final Lazy periods;

  /**
   * Kotlin property references for the four lazy values, in the same order as their fields.
   */
  static final KProperty[] properties = new KProperty[]{
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PeriodSummary.class), "filteredPeriods", "getFilteredPeriods()Ljava/util/List;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PeriodSummary.class), "periodsByJob", "getPeriodsByJob()Ljava/util/Map;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PeriodSummary.class), "activities", "getActivities()Ljava/util/Set;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PeriodSummary.class), "periods", "getPeriods()Ljava/util/Set;"))
  };

  /**
   * The duration is derived from the periods in getDurationMillis, so a value set from outside is
   * discarded.
   */
  @Override
  public void setDurationMillis(long value) {
    // Do nothing
  }

  @Override
  public final double getAmount() {
    // Each job's total is multiplied by its rate and divided by 60, then all jobs are summed; a
    // total of 90 at rate 30 adds 45. Only entries that have both an end and a job contribute.
    Map map = (Map) this.periodsByJob.getValue();
    Collection<Double> amounts = new ArrayList<>(map.size());

    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
      Job job = (Job) entry.getKey();
      double rate = job.rate;
      double minutes;
      // With mode > 0, each job's minutes are rounded by sumRoundedBreakMinutes using mode; otherwise
      // exact minutes are used.
      if (mode > 0) {
        minutes = TimeTotals.sumRoundedBreakMinutes((Iterable) entry.getValue(), mode);
      } else {
        minutes = TimeTotals.sumHours((Iterable) entry.getValue());
      }
      amounts.add(minutes * rate / 60.0);
    }
    return CollectionsKt.sumOfDouble((Iterable) (List) amounts);
  }

  private final List<JobEntry> getFilteredPeriods() {
    return (List<JobEntry>) (this.filteredPeriods.getValue());
  }

  @Override
  public final Set<JobActivity> getActivities() {
    return (Set) this.activities.getValue();
  }

  @Override
  public final Set<JobEntry> getPeriods() {
    return (Set) this.periods.getValue();
  }

  @Override
  public final double getBreakMinutes() {
    // Totals only entries that have an end, rounded per mode the same way as getAmount.
    return this.mode > 0 ? TimeTotals.sumRoundedBreakMinutes((Iterable) this.getFilteredPeriods(), this.mode) : TimeTotals.sumHours((Iterable) this.getFilteredPeriods());
  }

  @Override
  public final double getWorkMinutes() {
    // A break total of 1.5 gives 90 here.
    return this.getBreakMinutes() * 60.0;
  }

  @Override
  public long getDurationMillis() {
    // Scales the work value by 1000 and truncates, so 90 becomes 90000.
    return (long) (this.getWorkMinutes() * 1000.0);
  }

}
