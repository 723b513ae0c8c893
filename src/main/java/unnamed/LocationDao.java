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

  private static final String[] columns = {
      JobContract.Job_.getIdColumn(), JobContract.Job_.getNameColumn(),
      JobContract.Job_.getPostalCodeColumn(), JobContract.Job_.getCountryColumn(),
      JobContract.Job_.getProvinceColumn(), JobContract.Job_.getCityColumn(),
      JobContract.Job_.getStreetAddressColumn(), JobContract.Job_.getLatitudeColumn(),
      JobContract.Job_.getLongitudeColumn(), JobContract.Job_.getFenceEnabledColumn(),
      JobContract.Job_.getRadiusColumn(), JobContract.Job_.getArchivedColumn(),
      JobContract.Job_.getRateColumn(), JobContract.Job_.getColorColumn(),
  };

  private static final EntityDescriptor.LongColumnReader keyColumn = new LongColumnReader(JobContract.Job_.getIdColumn());
  /**
   * Sorts by upper-cased name in localized collation, then by id, so jobs with equal names keep a
   * stable order.
   */
  private static String orderBy = "upper(" + JobContract.Job_.getNameColumn() + ") COLLATE LOCALIZED, " + JobContract.Job_.getIdColumn();

  public Context context;
  public HoursDatabase db;
  private EventBus eventBus;

  AppSettings selection;

  @Inject
  public LocationDao(Context context, HoursDatabase db, EventBus eventBus, AppSettings selection) {
    this.context = context;
    this.db = db;
    this.eventBus = eventBus;
    this.selection = selection;
  }

  /**
   * Returns jobs whose archived column is null, or an empty set when the query yields null.
   */
  public static final Set<Job> findJobsWithoutArchivedFlag(LocationDao dao) {
    Set<Job> jobs = (Set<Job>) dao.db.runShared(new NullNameJobsCallable(dao));
    return jobs == null ? (Set) EmptySet.INSTANCE : jobs;
  }

  public void saveJob(final Job job) {

    // The insert and the selection update share one exclusive block. An empty or null selection is
    // left as is; only a non-empty one gains the new id.
    db.runExclusive(() -> {
      job.id = db.insert(job);
      long[] ids = selection.getIds();
      if (ids != null && !(ids.length == 0)) {
        selection.addIds(new long[] { job.id });
      }
      return Unit.INSTANCE;
    });

    // The event is posted outside the exclusive block, and only when the insert returned a
    // positive id.
    if (job.id > 0) {
      notifyChanged(new JobInsertedEvent(job.id));
    }

  }

  public int updateJob(final Job job) {
    return updateJobWith(job, IdentityJobFunction.INSTANCE, new JobUpdatedEvent(job.id));
  }

  /**
   * Re-reads the row inside the exclusive block. If the row is missing, the result is 0 and the
   * transform is never invoked, so its side effects on the selection only happen for existing
   * rows.
   */
  public int updateJobWith(final Job job, final Function1<? super Job, Job> transform, JobUpdatedEvent event) {
    Integer affected = (Integer) db.runExclusive(() -> {
      Job current = getJob(job.id);
      if (current != null) {
        return db.update2(transform.invoke(job));
      } else {
        return 0;
      }
    });
    // A null result counts as 0, and no event is posted unless at least one row changed.
    int value = affected != null ? affected : 0;
    if (value > 0) notifyChanged(event);

    return value;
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
        // Counts rows whose archived value differs from true. Under SQL comparison rules, rows
        // with a null archived value fail "!=" and are not counted.
        return db.countWhere(Job.class, JobContract.Job_.getArchivedColumn() + "!=?", new Object[] { new Object[] { true } });
      }
    });
    return count != null ? count : 0;
  }

  public Set<Long> getAllIds() {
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
        // Rows with a null archived value are excluded here too, by the same SQL rule.
        return db.queryWithArgs(Job.class, JobContract.Job_.getArchivedColumn() + "!=?", true);
      }
    });
    return jobs != null ? jobs : (Set) EmptySet.INSTANCE;
  }

  public Set<Job> getReadyJobs() {
    // Ready means the fence is enabled, both coordinates are present and the job is not archived.
    Set<Job> ready = (Set<Job>) db.runShared(() -> db.queryWithArgs(Job.class,
        JobContract.Job_.getFenceEnabledColumn() + "=? and " + JobContract.Job_.getLatitudeColumn() + " is not null and "
            + JobContract.Job_.getLongitudeColumn() + " is not null and "
            + JobContract.Job_.getArchivedColumn() + "!=?", true, true));
    return ready != null ? ready : (Set) EmptySet.INSTANCE;
  }

  /**
   * Every change posts to the bus first and then refreshes the today widgets.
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
    return JobContract.Job_.getIdColumn();
  }

  /**
   * Reader for the id column; getAllIds uses it to collect ids.
   */
  public static final EntityDescriptor.LongColumnReader getKeyColumn() {
    return keyColumn;
  }

  @Override
  public EntityDescriptor.CursorSetLoader<Job> createSetLoader() {
    return EntityDescriptor.DefaultImpls.createSetLoader(this);
  }

  @Override
  public EntityDescriptor.CursorReader<Job> createReader() {
    return new JobCursorMapper();
  }

  @Override
  public ContentValues toContentValues(Identifiable input) {
    Job job = (Job) input;
    ContentValues values = new ContentValues();

    values.put(JobContract.Job_.getNameColumn(), job.getName());
    values.put(JobContract.Job_.getPostalCodeColumn(), job.postalCode);
    values.put(JobContract.Job_.getCountryColumn(), job.country);
    values.put(JobContract.Job_.getProvinceColumn(), job.province);
    values.put(JobContract.Job_.getCityColumn(), job.city);
    values.put(JobContract.Job_.getStreetAddressColumn(), job.streetAddress);
    values.put(JobContract.Job_.getLatitudeColumn(), job.latitude);
    values.put(JobContract.Job_.getLongitudeColumn(), job.longitude);
    values.put(JobContract.Job_.getFenceEnabledColumn(), job.fenceEnabled);
    values.put(JobContract.Job_.getRadiusColumn(), job.radius);
    values.put(JobContract.Job_.getArchivedColumn(), job.archived);
    values.put(JobContract.Job_.getRateColumn(), job.rate);
    values.put(JobContract.Job_.getColorColumn(), job.color);

    return values;
  }

  public static final class Companion {
    private Companion() { }
  }

}
