/*
 * Answers activity queries for fixed job ids and activity types by handing them, with the
 * requested range, to the store's findActivities.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.Set;

final class ActivityFetcher implements ActivityQuery {

  public ActivityFetcher(JobActivityStore dao, long[] ids, JobActivity.ActivityType[] types) {
    this.dao = dao;
    this.ids = ids;
    this.types = types;
  }

  private final JobActivityStore dao;
  private final long[] ids;
  /**
   * This and includeAll are fixed, so every query passes null and false for these two arguments.
   */
  private final long[] extraIds = null;
  private final JobActivity.ActivityType[] types;
  private final boolean includeAll = false;

  @Override
  public Set<JobActivity> queryActivities(long start, long end) {
    return dao.findActivities(ids, start, end, extraIds, types, includeAll);
  }
}
