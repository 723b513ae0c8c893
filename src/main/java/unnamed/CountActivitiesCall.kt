/*
 * Counts the JobActivity rows that match a JobActivityFilter over the job ids, date bounds and
 * excluded ids, with no type restriction and inclusive bounds.
 */
package unnamed

import com.ralnenex.handsfreetime.model.JobActivity
import java.util.concurrent.Callable

internal class CountActivitiesCall(private val store: JobActivityStore, private val jobIds: LongArray?, private val startDate: Long, private val endDate: Long, private val excludedActivityIds: LongArray?) : Callable<Int> {
    /**
     * Both stay fixed: types is always null and inclusive always true, matching the defaults of
     * findActivities.
     */
    private val types: Array<JobActivity.ActivityType>? = null
    private val inclusive: Boolean = true

    @Throws(Exception::class)
    override fun call(): Int {
        // jobIds!! throws on null; JobActivityStore.countActivities only builds this call for
        // non-null, non-empty ids.
        val query = JobActivityFilter(
                jobIds!!,
                startDate,
                endDate,
                excludedActivityIds, types, inclusive)

        return store.database.countWhere(
                JobActivity::class.java,
                query.selection,
                *query.selectionArgs)
    }
}
