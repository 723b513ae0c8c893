/*
 * Archive step for updateJobWith: sets the archived flag, removes the job's id from the job filter
 * and returns the same job for writing.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SetFlagFunction extends Lambda implements Function1 {

  final LocationDao dao;

  public SetFlagFunction(LocationDao dao) {
    super(1);
    this.dao = dao;
  }

  @Override
  public final Object invoke(Object o) {
    Job job = (Job) o;
    job.archived = true;
    dao.selection.removeFilterJobId(job.id);
    return job;
  }

}
