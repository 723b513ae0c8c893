package unnamed

import com.ralnenex.handsfreetime.model.JobActivity
import java.util.concurrent.Callable

/**
 * Returns rows matching ActivitySelection's defaults. Results do not pass through the store's
 * hydrate.
 */
class ActivitiesQuery(private val store: JobActivityStore, private val jobIds: LongArray, private val startDate: Long, private val endDate: Long, private val excludedActivityIds: LongArray?) : Callable<Any?> {
    @Throws(Exception::class)
    override fun call(): Any? {

        val query = ActivitySelection(jobIds, startDate, endDate, excludedActivityIds)
        return store.database.queryList(JobActivity::class.java, query.selection, *query.selectionArgs)
    }
}
