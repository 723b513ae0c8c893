/*
 * Loads every reminder whose location id is set, then replaces their placeholder jobs with full
 * Job rows through attachJobs.
 */
package unnamed

import com.ralnenex.handsfreetime.model.Reminder
import java.util.concurrent.Callable

class ReminderWithJobQuery(private val store: LocationReminderStore) : Callable<Set<Reminder>> {
	override fun call(): Set<Reminder> {
		return store.database.queryWithArgs(Reminder::class.java, "${ReminderSchema.LocationReminderColumns.getLocationIdColumn()} is not null").let { store.attachJobs(it) }
	}
}
