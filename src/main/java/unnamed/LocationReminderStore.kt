/*
 * Describes the locationReminder table to HoursDatabase and loads reminders together with their
 * jobs. Rows are read with only a job id. findById and findByJobId therefore pass their results
 * through attachJobs, which runs one batched query for those ids and swaps in the full Job
 * objects.
 */
package unnamed

import android.content.ContentValues
import com.ralnenex.handsfreetime.model.Job
import com.ralnenex.handsfreetime.model.Reminder
import java.util.concurrent.Callable

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocationReminderStore @Inject constructor(
		val database: HoursDatabase
) : EntityDescriptor<Reminder> {

	override fun getTableName(): String {
		return "locationReminder"
	}

	override fun getColumns(): Array<String> {
		return COLUMNS
	}

	override fun getIdColumn(): String {
		return ReminderSchema.LocationReminderColumns.getIdColumn()
	}

	override fun getSortOrder(): String {
		return ""
	}

	/**
	 * Every reminder written must have a job, since a null job throws at the !!. The type is
	 * stored as its ordinal, which ReminderCursorMapper maps back.
	 */
	override fun toContentValues(entity: Reminder): ContentValues {
		return ContentValues().apply {
			put(ReminderSchema.LocationReminderColumns.getMessageColumn(), entity.message)
			put(ReminderSchema.LocationReminderColumns.getDurationInMinutesColumn(), entity.durationInMinutes)
			put(ReminderSchema.LocationReminderColumns.getTimeInMinutesColumn(), entity.timeInMinutes)
			put(ReminderSchema.LocationReminderColumns.getReminderTypeColumn(), entity.reminderType.ordinal)
			put(ReminderSchema.LocationReminderColumns.getEnabledColumn(), entity.isEnabled)
			put(ReminderSchema.LocationReminderColumns.getLocationIdColumn(), entity.job!!.id)
		}
	}

	override fun createReader(): EntityDescriptor.CursorReader<Reminder> {
		return ReminderCursorMapper()
	}

	fun findById(id: Long) = database.runShared(Callable { database.getById(Reminder::class.java, id)?.let { attachJobs(setOf(it)).firstOrNull() } })

	fun findByJobId(jobId: Long?) = database.runShared(Callable {
		database.queryByColumn(Reminder::class.java, ReminderSchema.LocationReminderColumns.getLocationIdColumn(), jobId.toString()).let { attachJobs(it) }
	}).orEmpty()

	/**
	 * Mutates and returns the same set. Every reminder needs a non-null job; their ids are
	 * collected without duplicates and fetched in one in-clause query.
	 */
	fun attachJobs(reminders: Set<Reminder>): Set<Reminder> {
		if (reminders.isNotEmpty()) {
			val jobIds = hashSetOf<Long>()
			for (reminder in reminders) {
				val location = reminder.job!!
				jobIds.add(location.id)
			}
			if (jobIds.isNotEmpty()) {
				database.runShared(Callable {
					val (selection, args) = StringBuilder()
							.append(ReminderSchema.JobSchema.getIdColumn())
							.append(" in (")
							.append(",?".repeat(jobIds.size).substring(1))
							.append(')')
							.toString() to jobIds.toTypedArray()
					database.queryWithArgs(Job::class.java, selection, *args).run {
						for (reminder in reminders) {
							var location: Job? = null
							for (l in this) {
								// Loaded jobs are matched to the placeholder by equals. A reminder
								// with no match keeps its placeholder job.
								if (l == reminder.job) {
									location = l
									break
								}
							}
							reminder.job = location ?: reminder.job
						}
					}
				})
			}
		}
		return reminders
	}

	companion object {
		/**
		 * This is the projection for reads. ReminderCursorMapper looks columns up by name, so
		 * their order here does not matter.
		 */
		private val COLUMNS = arrayOf(
				ReminderSchema.LocationReminderColumns.getIdColumn(),
				ReminderSchema.LocationReminderColumns.getMessageColumn(),
				ReminderSchema.LocationReminderColumns.getEnabledColumn(),
				ReminderSchema.LocationReminderColumns.getLocationIdColumn(),
				ReminderSchema.LocationReminderColumns.getDurationInMinutesColumn(),
				ReminderSchema.LocationReminderColumns.getTimeInMinutesColumn(),
				ReminderSchema.LocationReminderColumns.getReminderTypeColumn())
	}
}
