/*
 * Restore step for LocationDao.updateJobWith: clears the archived flag, adds the job's id to the
 * job filter only when a filter is already set, and returns the job for writing.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ClearFlagFunction extends Lambda implements Function1 {

  final LocationDao dao;

  public ClearFlagFunction(LocationDao dao) {
    super(1);
    this.dao = dao;
  }

  @Override
  public final Object invoke(Object o) {
    Job job = (Job) o;
    job.archived = false;
    long[] ids = dao.selection.getFilterJobIds();
    if (ids != null && !(ids.length == 0)) {
      dao.selection.addFilterJobIds(new long[] { job.id });
    }
    return job;
  }

}
