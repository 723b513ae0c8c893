/*
 * Defers an activity lookup: invoke() passes the captured start and end times to the captured
 * query, so a lazy value runs it only on first access.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ActivitiesSupplier extends Lambda implements Function0 {

  final ActivityQuery query;
  final long startTime;
  final long endTime;

  ActivitiesSupplier(ActivityQuery query, long startTime, long endTime) {
    super(0);
    this.query = query;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  @Override
  public final Object invoke() {
    return query.queryActivities(startTime, endTime);
  }

}
