/*
 * Stores jobs in the location table. Reads run in db.runShared and writes in db.runExclusive.
 * saveJob and updateJobWith report changes through notifyChanged, which posts an event and
 * refreshes the today widget; deleteJob and assignColors do not post anything. Writes also keep
 * the settings' job filter in step: saving and restoring add the id when a filter is set,
 * archiving and deleting remove it. The EntityDescriptor methods give the database layer the
 * table, columns, sort order, row reader and content values.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.widget.TodayWidget;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Unit;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function1;

@Singleton
public final class LocationDao implements EntityDescriptor {

  public static final Companion Companion = new Companion();

  /**
   * Projection for job rows; toContentValues writes all of these except the id.
   */
  private static final String[] columns = {
      ReminderSchema.JobSchema.getIdColumn(), ReminderSchema.JobSchema.getNameColumn(),
      ReminderSchema.JobSchema.getPostalCodeColumn(), ReminderSchema.JobSchema.getCountryColumn(),
      ReminderSchema.JobSchema.getProvinceColumn(), ReminderSchema.JobSchema.getCityColumn(),
      ReminderSchema.JobSchema.getStreetAddressColumn(), ReminderSchema.JobSchema.getLatitudeColumn(),
      ReminderSchema.JobSchema.getLongitudeColumn(), ReminderSchema.JobSchema.getFenceEnabledColumn(),
      ReminderSchema.JobSchema.getFenceRangeColumn(), ReminderSchema.JobSchema.getArchivedColumn(),
      ReminderSchema.JobSchema.getRateColumn(), ReminderSchema.JobSchema.getColorColumn(),
  };

  /**
   * Reads the id column as a long; getAllIds hands it to a CursorSetLoader to collect ids.
   */
  private static final EntityDescriptor.LongColumnReader keyColumn = new LongColumnReader(ReminderSchema.JobSchema.getIdColumn());
  /**
   * Sorts by upper-cased name under the localized collation, then by id so equal names keep a
   * fixed order.
   */
  private static String orderBy = "upper(" + ReminderSchema.JobSchema.getNameColumn() + ") COLLATE LOCALIZED, " + ReminderSchema.JobSchema.getIdColumn();

  public Context context;
  public HoursDatabase db;
  private BusRegistrar eventBus;

  /**
   * Holds the job filter ids that save, archive, restore and delete keep in step.
   */
  AppSettings selection;

  @Inject
  public LocationDao(Context context, HoursDatabase db, BusRegistrar eventBus, AppSettings selection) {
    this.context = context;
    this.db = db;
    this.eventBus = eventBus;
    this.selection = selection;
  }

  /**
   * Finds jobs whose archived column is SQL NULL; ColorAssignCallable rewrites each one through
   * update2. A null result from runShared becomes an empty set.
   */
  public static final Set<Job> findJobsWithoutArchivedFlag(LocationDao dao) {
    Set<Job> jobs = (Set<Job>) dao.db.runShared(new NullNameJobsCallable(dao));
    return jobs == null ? (Set) EmptySet.INSTANCE : jobs;
  }

  public void saveJob(final Job job) {

    db.runExclusive(() -> {
      job.id = db.insert2(job);
      // A null or empty filter is left alone; a non-empty one gets the new id added, the same rule
      // ClearFlagFunction applies.
      long[] ids = selection.getFilterJobIds();
      if (ids != null && !(ids.length == 0)) {
        selection.addFilterJobIds(new long[] { job.id });
      }
      return Unit.INSTANCE;
    });

    // Runs after the exclusive block has finished, and only when insert2 gave a positive id.
    if (job.id > 0) {
      notifyChanged(new JobInsertedEvent(job.id));
    }

  }

  public int updateJob(final Job job) {
    return updateJobWith(job, IdentityJobFunction.INSTANCE, new JobUpdatedEvent(job.id));
  }

  public int updateJobWith(final Job job, final Function1<? super Job, Job> transform, JobUpdatedEvent event) {
    Integer affected = (Integer) db.runExclusive(() -> {
      // The stored row is only checked for existence; a missing row returns 0 without calling the
      // transform, and otherwise the transform receives the caller's job, not this copy, so the
      // caller's fields are what get written.
      Job current = getJob(job.id);
      if (current != null) {
        return db.update2(transform.invoke(job));
      } else {
        return 0;
      }
    });
    // A null result counts as 0, and the event is posted only when at least one row changed.
    int value = affected != null ? affected : 0;
    if (value > 0) notifyChanged(event);

    return value;
  }

  /**
   * Deletes the location row; the database triggers remove its activities and reminders. The
   * caller announces the deletion.
   */
  public int deleteJob(final Job job) {
    Integer affected = (Integer) db.runExclusive(new DeleteJobCallable(this, job, job.id));
    return affected != null ? affected : 0;
  }

  public int archiveJob(final Job job) {
    // SetFlagFunction marks the job archived and drops it from the filter before the write;
    // restoreJob below reverses the flag through ClearFlagFunction.
    return updateJobWith(job, new SetFlagFunction(this), new JobUpdatedEvent(job.id));
  }

  public int restoreJob(final Job job) {
    return updateJobWith(job, new ClearFlagFunction(this), new JobUpdatedEvent(job.id));
  }

  public void assignColors() {
    // Fills blank names, gives colorless jobs colors from the resource array and rewrites jobs
    // with a NULL archived column, all in one exclusive block.
    db.runExclusive(new ColorAssignCallable(this));
  }

  public Job getJob(final long id) {
    return (Job) db.runShared(() -> db.getById(Job.class, id));
  }

  public static int countAllJobs(LocationDao dao) {
    return dao.countJobs(true);
  }

  public int countJobs(final boolean all) {
    Integer count = (Integer) db.runShared(() -> {
      if (all) {
        return db.count(Job.class);
      } else {
        // In SQL, NULL != value never matches, so rows whose archived column is NULL are left out
        // here, in getJobs(false) and in getReadyJobs.
        return db.countWhere(Job.class, ReminderSchema.JobSchema.getArchivedColumn() + "!=?", new Object[] { true });
      }
    });
    return count != null ? count : 0;
  }

  public Set<Long> getAllIds() {
    // Queries only the id column in ascending order; a null result becomes an empty set.
    Set<Long> ids = (Set<Long>) db.runShared(() ->
        (Set) db.runQuery(getTableName(), new String[] { getIdColumn() }, null, null, getIdColumn() + " ASC", null,
            new EntityDescriptor.CursorSetLoader(getKeyColumn())));
    return ids != null ? ids : (Set) EmptySet.INSTANCE;
  }

  public static Set<Job> getActiveJobs(LocationDao dao) {
    return dao.getJobs(false);
  }

  public Set<Job> getJobs(final boolean all) {
    Set<Job> jobs = (Set<Job>) db.runShared(() -> {
      if (all) {
        return db.queryAll(Job.class);
      } else {
        return db.queryWithArgs(Job.class, ReminderSchema.JobSchema.getArchivedColumn() + "!=?", true);
      }
    });
    return jobs != null ? jobs : (Set) EmptySet.INSTANCE;
  }

  public Set<Job> getReadyJobs() {
    // Ready means fence enabled, both coordinates present and not archived; both placeholders are
    // bound to true.
    Set<Job> ready = (Set<Job>) db.runShared(() -> db.queryWithArgs(Job.class,
        ReminderSchema.JobSchema.getFenceEnabledColumn() + "=? and " + ReminderSchema.JobSchema.getLatitudeColumn() + " is not null and "
            + ReminderSchema.JobSchema.getLongitudeColumn() + " is not null and "
            + ReminderSchema.JobSchema.getArchivedColumn() + "!=?", true, true));
    return ready != null ? ready : (Set) EmptySet.INSTANCE;
  }

  /**
   * Posts the event first, then refreshes the today widget for all of its instances.
   */
  public void notifyChanged(Object event) {
    eventBus.post(event);

    TodayWidget.Companion.updateWidgets(context, null, null);
  }

  @Override
  public String getTableName() {
    return "location";
  }

  @Override
  public String getSortOrder() {
    return orderBy;
  }

  @Override
  public String[] getColumns() {
    return columns;
  }

  @Override
  public String getIdColumn() {
    return ReminderSchema.JobSchema.getIdColumn();
  }

  public static final EntityDescriptor.LongColumnReader getKeyColumn() {
    return keyColumn;
  }

  @Override
  public EntityDescriptor.CursorSetLoader<Job> createSetLoader() {
    return EntityDescriptor.CursorSetLoaderFactory.create(this);
  }

  /**
   * A new mapper per call, because each mapper holds column positions bound to one cursor.
   */
  @Override
  public EntityDescriptor.CursorReader<Job> createReader() {
    return new JobCursorMapper();
  }

  @Override
  public ContentValues toContentValues(Identifiable input) {
    // Expects a Job; any other Identifiable fails this cast.
    Job job = (Job) input;
    ContentValues values = new ContentValues();

    values.put(ReminderSchema.JobSchema.getNameColumn(), job.name);
    values.put(ReminderSchema.JobSchema.getPostalCodeColumn(), job.postalCode);
    values.put(ReminderSchema.JobSchema.getCountryColumn(), job.country);
    values.put(ReminderSchema.JobSchema.getProvinceColumn(), job.province);
    values.put(ReminderSchema.JobSchema.getCityColumn(), job.city);
    values.put(ReminderSchema.JobSchema.getStreetAddressColumn(), job.streetAddress);
    values.put(ReminderSchema.JobSchema.getLatitudeColumn(), job.latitude);
    values.put(ReminderSchema.JobSchema.getLongitudeColumn(), job.longitude);
    values.put(ReminderSchema.JobSchema.getFenceEnabledColumn(), job.fenceEnabled);
    values.put(ReminderSchema.JobSchema.getFenceRangeColumn(), job.fenceRange);
    values.put(ReminderSchema.JobSchema.getArchivedColumn(), job.archived);
    values.put(ReminderSchema.JobSchema.getRateColumn(), job.rate);
    values.put(ReminderSchema.JobSchema.getColorColumn(), job.color);

    return values;
  }

  public static final class Companion {
    private Companion() { }
  }

}
