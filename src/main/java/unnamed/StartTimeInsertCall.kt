/*
 * Runs inside insertStartTimeForAction's exclusive block. It loads the job from action.id, refuses
 * a start that repeats the running activity, decides which open activities must be closed, and
 * inserts a new open activity. The caller reads job, actualActivities and result after call
 * returns true and does the closing and notification itself.
 */
package unnamed

import com.ralnenex.handsfreetime.model.Job
import com.ralnenex.handsfreetime.model.JobActivity
import java.util.concurrent.Callable

internal class StartTimeInsertCall(private val store: JobActivityStore, private val action: ActivityAction) : Callable<Boolean> {

    var job: Job? = null
        private set

    // Open activities that have to be closed once the new one is stored
    var actualActivities: Iterable<JobActivity>? = null
        private set

    var result: JobActivity? = null
        private set

    @Throws(Exception::class)
    override fun call(): Boolean {

        var inserted = false
        val loc = store.database.getById(Job::class.java, action.id)
        job = loc
        if (loc != null) {

            val currentActivity = store.findRunningActivity(loc.id)
            StringBuilder("insertStartTimeForAction ").append(currentActivity).append("  ").append(action)
            // With no running activity the comparison is against null, so isTypeMatch is false.
            val isTypeMatch = action.activityType == currentActivity?.type

            if (currentActivity != null && currentActivity.startTime != null) {
                // A same-type action at or after the running start is refused: running since 9:00,
                // a same-type start at 10:00 returns false. An earlier time or another type goes
                // on to insert.
                if (action.time >= currentActivity.startTime!! && isTypeMatch) {
                    return inserted
                }
            }

            val isFenceEnabled = store.settings.allowOneClockIn

            // With allowOneClockIn every open activity is closed, except the running one when
            // types match; without it, only a running activity of another type is closed.
            actualActivities = if (isFenceEnabled && isTypeMatch) {
                store.findOpenActivities().filter { it != currentActivity }
            } else if (isFenceEnabled) {
                store.findOpenActivities()
            } else if (!isTypeMatch && currentActivity != null) {
                listOf(currentActivity)
            } else {
                null
            }

            val newActivity = JobActivity(
                    startTime = action.time,
                    isStartTimeFenceTriggered = action.isFenceTriggered,
                    type = action.activityType,
                    job = loc)
            result = newActivity
            // A failed insert (-1) leaves inserted false, so the caller closes nothing and sends
            // nothing.
            if (store.database.insert2(newActivity) != -1L) {
                inserted = true
            }
        }

        return inserted
    }
}
