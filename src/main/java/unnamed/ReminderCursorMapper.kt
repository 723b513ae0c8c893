/*
 * Turns locationReminder cursor rows into Reminder objects. bindColumns must run on a cursor
 * before readItem, caching each column's position so that rows are read by index.
 */
package unnamed

import android.database.Cursor
import com.ralnenex.handsfreetime.model.Job
import com.ralnenex.handsfreetime.model.Reminder

class ReminderCursorMapper : EntityDescriptor.CursorReader<Reminder> {

	/**
	 * These positions come from getColumnIndex, where -1 marks a column missing from the
	 * projection. readItem substitutes a default for every missing column except the id, which it
	 * always reads.
	 */
	private var idIndex: Int = 0
	private var nameIndex: Int = 0
	private var countIndex: Int = 0
	private var secondCountIndex: Int = 0
	private var typeIndex: Int = 0
	private var flagIndex: Int = 0
	private var jobIdIndex: Int = 0

	private val types = Reminder.ReminderType.values()

	override fun readItem(cursor: Cursor): Reminder {
		// The stored ordinal indexes the enum values, and a missing type column falls back to the
		// first type. The job is built from its id alone, for attachJobs to fill in later.
		return Reminder(
				cursor.getLong(idIndex),
				if (typeIndex == -1) types[0] else types[cursor.getInt(typeIndex)],
				if (flagIndex == -1) false else getBoolean(cursor, flagIndex),
				if (nameIndex == -1) null else cursor.getString(nameIndex),
				if (countIndex == -1) 0 else cursor.getInt(countIndex),
				if (secondCountIndex == -1) 0 else cursor.getInt(secondCountIndex),
				if (jobIdIndex == -1) null else Job(cursor.getLong(jobIdIndex))
		)
	}

	override fun bindColumns(cursor: Cursor) {
		idIndex = cursor.getColumnIndex(ReminderSchema.LocationReminderColumns.getIdColumn())
		nameIndex = cursor.getColumnIndex(ReminderSchema.LocationReminderColumns.getMessageColumn())
		countIndex = cursor.getColumnIndex(ReminderSchema.LocationReminderColumns.getDurationInMinutesColumn())
		secondCountIndex = cursor.getColumnIndex(ReminderSchema.LocationReminderColumns.getTimeInMinutesColumn())
		typeIndex = cursor.getColumnIndex(ReminderSchema.LocationReminderColumns.getReminderTypeColumn())
		flagIndex = cursor.getColumnIndex(ReminderSchema.LocationReminderColumns.getEnabledColumn())
		jobIdIndex = cursor.getColumnIndex(ReminderSchema.LocationReminderColumns.getLocationIdColumn())
	}
}
