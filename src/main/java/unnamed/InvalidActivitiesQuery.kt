package unnamed

import com.ralnenex.handsfreetime.model.JobActivity
import java.util.concurrent.Callable

internal class InvalidActivitiesQuery(private val store: JobActivityStore) : Callable<Any?> {
    @Throws(Exception::class)
    override fun call(): Any? {
        // Matches rows with no job, rows with neither time, or rows whose start is after their
        // end. The comparison only holds when both times are set.
        val selection = "${Contract.Activities.LOCATION_ID_COL} is null or (${Contract.Activities.START_TIME_COL} is null and ${Contract.Activities.END_TIME_COL} is null) or (${Contract.Activities.START_TIME_COL}>${Contract.Activities.END_TIME_COL})"
        return store.database.queryList(JobActivity::class.java, selection)
    }
}
