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
		return JobContract.Reminder2.idColumn
	}

	override fun getSortOrder(): String {
		return ""
	}

	override fun toContentValues(entity: Reminder): ContentValues {
		return ContentValues().apply {
			put(JobContract.Reminder2.messageColumn, entity.message)
			put(JobContract.Reminder2.durationInMinutesColumn, entity.durationInMinutes)
			put(JobContract.Reminder2.timeInMinutesColumn, entity.timeInMinutes)
			put(JobContract.Reminder2.reminderTypeColumn, entity.reminderType.ordinal)
			put(JobContract.Reminder2.enabledColumn, entity.enabled)
			// Throws if the reminder has no job.
			put(JobContract.Reminder2.locationIdColumn, entity.job!!.id)
		}
	}

	override fun createReader(): EntityDescriptor.CursorReader<Reminder> {
		return ReminderCursorMapper()
	}

	/**
	 * Returns null when no row has this id.
	 */
	fun findById(id: Long) = database.runShared(Callable { database.getById(Reminder::class.java, id)?.let { attachJobs(setOf(it)).firstOrNull() } })

	fun findByJobId(jobId: Long?) = database.runShared(Callable {
		database.queryByColumn(Reminder::class.java, JobContract.Reminder2.locationIdColumn, jobId.toString()).let { attachJobs(it) }
	}).orEmpty()

	/**
	 * Each reminder must have a job, or this throws. The id-only Job from the cursor is replaced
	 * in place by the loaded Job, and all ids are fetched in one query. The same set is returned.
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
							.append(JobContract.Job2.idColumn)
							.append(" in (")
							.append(",?".repeat(jobIds.size).substring(1))
							.append(')')
							.toString() to jobIds.toTypedArray()
					database.queryWithArgs(Job::class.java, selection, *args).run {
						for (reminder in reminders) {
							var location: Job? = null
							for (l in this) {
								// Matching relies on Job equality. If no row matches, the id-only
								// Job is kept.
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
		 * These are the columns ReminderCursorMapper looks up by name.
		 */
		private val COLUMNS = arrayOf(
				JobContract.Reminder2.idColumn,
				JobContract.Reminder2.messageColumn,
				JobContract.Reminder2.enabledColumn,
				JobContract.Reminder2.locationIdColumn,
				JobContract.Reminder2.durationInMinutesColumn,
				JobContract.Reminder2.timeInMinutesColumn,
				JobContract.Reminder2.reminderTypeColumn)
	}
}
