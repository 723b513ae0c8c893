/*
 * Updates the reminder's row and returns whatever update2 reports, unchanged.
 */
package unnamed

import com.ralnenex.handsfreetime.model.Reminder
import java.util.concurrent.Callable

class ReminderUpdateTask(private val store: LocationReminderStore, private val reminder: Reminder) : Callable<Any?> {
	override fun call(): Any? {
		return store.database.update2(reminder)
	}
}
