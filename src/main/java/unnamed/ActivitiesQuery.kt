/*
 * Builds a JobActivityFilter from the job ids, date bounds and the fifth argument, and passes its
 * selection and arguments to deleteWhere; JobActivityStore.delete runs it inside runExclusive and
 * reads the result as an Int count.
 */
package unnamed

import com.ralnenex.handsfreetime.model.JobActivity
import java.util.concurrent.Callable

/**
 * Deletes the rows matching JobActivityFilter's defaults and returns deleteWhere's result.
 */
class ActivitiesQuery(private val store: JobActivityStore, private val jobIds: LongArray, private val startDate: Long, private val endDate: Long, private val excludedActivityIds: LongArray?) : Callable<Any?> {
    @Throws(Exception::class)
    override fun call(): Any? {

        val query = JobActivityFilter(jobIds, startDate, endDate, excludedActivityIds)
        return store.database.deleteWhere(JobActivity::class.java, query.selection, *query.selectionArgs)
    }
}
