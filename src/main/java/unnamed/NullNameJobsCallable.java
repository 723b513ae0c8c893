/*
 * Queries jobs whose archived column is SQL NULL; findJobsWithoutArchivedFlag runs this inside a
 * shared block.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;

import java.util.concurrent.Callable;

final class NullNameJobsCallable<V> implements Callable {

  final LocationDao dao;

  NullNameJobsCallable(LocationDao dao) {
    this.dao = dao;
  }

  @Override
  public final Object call() {
    return dao.db.queryWithArgs(Job.class, ReminderSchema.JobSchema.getArchivedColumn() + " is null");
  }

}
