/*
 * Inserts the reminder and writes the returned row id back onto the same object before returning
 * it.
 */
package unnamed

import com.ralnenex.handsfreetime.model.Reminder
import java.util.concurrent.Callable

class ReminderInsertTask(private val store: LocationReminderStore, private val reminder: Reminder) : Callable<Reminder> {
	override fun call(): Reminder {
		val id = store.database.insert2(reminder)
		reminder.id = id
		return reminder
	}
}
