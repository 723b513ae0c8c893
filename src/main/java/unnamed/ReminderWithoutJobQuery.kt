/*
 * Deletes every reminder row whose location id is null and returns deleteWhere's result.
 */
package unnamed

import com.ralnenex.handsfreetime.model.Reminder
import java.util.concurrent.Callable

class ReminderWithoutJobQuery(private val store: LocationReminderStore) : Callable<Any?> {
	override fun call(): Any? {
		return store.database.deleteWhere(Reminder::class.java, "${ReminderSchema.LocationReminderColumns.getLocationIdColumn()} is null")
	}
}
