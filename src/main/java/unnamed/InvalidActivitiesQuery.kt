/*
 * Deletes every JobActivity row with no location id, with neither time set, or whose start time is
 * after its end time.
 */
package unnamed

import com.ralnenex.handsfreetime.model.JobActivity
import java.util.concurrent.Callable

internal class InvalidActivitiesQuery(private val store: JobActivityStore) : Callable<Any?> {
    @Throws(Exception::class)
    override fun call(): Any? {
        // A row with only one null time survives the third test, because an SQL comparison with
        // null is never true.
        val selection = "${ReminderSchema.JobActivitySchema.getLocationIdColumn()} is null or (${ReminderSchema.JobActivitySchema.getStartTimeColumn()} is null and ${ReminderSchema.JobActivitySchema.getEndTimeColumn()} is null) or (${ReminderSchema.JobActivitySchema.getStartTimeColumn()}>${ReminderSchema.JobActivitySchema.getEndTimeColumn()})"
        return store.database.deleteWhere(JobActivity::class.java, selection)
    }
}
