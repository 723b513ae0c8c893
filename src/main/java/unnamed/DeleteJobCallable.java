/*
 * Runs inside deleteJob's exclusive block: deletes the row, removes the id from the job filter
 * even when nothing was deleted, and returns delete2's count.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;

import java.util.concurrent.Callable;

public final class DeleteJobCallable<V> implements Callable {

  final LocationDao dao;
  final Job job;
  final long jobId;

  public DeleteJobCallable(LocationDao dao, Job job, long jobId) {
    this.dao = dao;
    this.job = job;
    this.jobId = jobId;
  }

  @Override
  public final Object call() {
    int affected = dao.db.delete2(job);
    dao.selection.removeFilterJobId(jobId);
    return affected;
  }

}
