/*
 * Returns the job's activities that overlap a selected range, excluding one activity id when it is
 * positive. A null selection start or end falls back to the current time. A JobActivityFilter with
 * openBillable set does the SQL match, and isInDateRange then narrows the rows in memory with
 * minute-truncated bounds.
 */
package unnamed

import com.ralnenex.handsfreetime.model.JobActivity
import java.util.concurrent.Callable

class OverlappingActivitiesQuery(private val store: JobActivityStore, private val selectionStart: Long?, private val selectionEnd: Long?, private val jobId: Long, private val ignoreActivityId: Long) : Callable<Set<JobActivity>> {
    @Throws(Exception::class)
    override fun call(): Set<JobActivity> {

        // With both bounds null the range collapses to now through now; with only an end, start
        // becomes now.
        var end = System.currentTimeMillis()
        val start = selectionStart ?: end
        if (selectionEnd != null) {
            end = selectionEnd
        }

        val query = JobActivityFilter(longArrayOf(jobId), start, end, openBillable = true)
        var selection = query.selection
        val queryArgs = query.selectionArgs.toMutableList()

        // Ids of 0 or below add no extra clause, so nothing is excluded.
        if (ignoreActivityId > 0L) {
            selection = "$selection and ${ReminderSchema.JobActivitySchema.getIdColumn()}!=?"
            queryArgs.add(ignoreActivityId)
        }

        val possibles = store.database.queryWithArgs(
                JobActivity::class.java, selection, *queryArgs.toTypedArray())

        var activities: Set<JobActivity> = emptySet()
        // With no SQL matches an empty set is returned without truncating any times.
        if (possibles.isNotEmpty()) {

            // The SQL match is narrowed again by minute: both bounds are cut to the start of their
            // minute before the isInDateRange check.
            val startDate = CalendarRanges.CalendarUtil.truncateToMinute(start).timeInMillis
            val endDate = CalendarRanges.CalendarUtil.truncateToMinute(end).timeInMillis

            activities = possibles.filter { it.isInDateRange(startDate, endDate) }.toSet()
        }

        return activities
    }
}
