/*
 * Deletes every JobActivity row whose id is in activityIds and returns deleteWhere's result.
 */
package unnamed

import com.ralnenex.handsfreetime.model.JobActivity
import java.util.concurrent.Callable

class ActivitiesByIdsQuery(private val store: JobActivityStore, private val activityIds: LongArray) : Callable<Any?> {
    @Throws(Exception::class)
    override fun call(): Any? {
        // Builds one placeholder per id, e.g. three ids give "?,?,?"; an empty array makes
        // substring(1) throw, so at least one id is needed.
        val clause = ",?".repeat(activityIds.size).substring(1)
        val selection = "${ReminderSchema.JobActivitySchema.getIdColumn()} in ($clause)"
        val args = activityIds.toTypedArray()
        return store.database.deleteWhere(JobActivity::class.java, selection, *args)
    }
}
