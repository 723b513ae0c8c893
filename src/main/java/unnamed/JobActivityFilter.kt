/*
 * Builds an SQL where-clause and its argument array for job activities, filtered by location and
 * time range and optionally by tags and activity types. Both are computed lazily on first read.
 * Each placeholder group in selection is added in the same order as its values in selectionArgs,
 * so the two must be changed together.
 */
package unnamed

import com.ralnenex.handsfreetime.model.JobActivity

class JobActivityFilter(locationIds: LongArray,
						rangeStart: Long,
						rangeEnd: Long,
						tagIds: LongArray? = null,
						types: Array<JobActivity.ActivityType>? = null,
						openBillable: Boolean = false) {
	private val selectionLazy = lazy {
		// locationIds must be non-empty. ",?" repeated n times, minus its leading comma, gives n
		// placeholders: 3 gives "?,?,?". With 0, substring(1) throws.
		val sb = StringBuilder()
				.append(ReminderSchema.JobActivitySchema.getLocationIdColumn())
				.append(" in (")
				.append(",?".repeat(locationIds.size).substring(1))
				.append(')')
				.toString()
		(if (openBillable) {
			// Overlap test: the activity started before rangeEnd, and it either ended at or after
			// rangeStart or is still open with the current time at or after rangeStart. The
			// current time is fixed when selection is first read.
			sb + " and ${ReminderSchema.JobActivitySchema.getStartTimeColumn()}<? and (${ReminderSchema.JobActivitySchema.getEndTimeColumn()}>=? or (${ReminderSchema.JobActivitySchema.getEndTimeColumn()} is null and cast (${System.currentTimeMillis()} as long)>=?))"
		} else {
			sb + " and ${ReminderSchema.JobActivitySchema.getStartTimeColumn()}>=? and ${ReminderSchema.JobActivitySchema.getStartTimeColumn()}<?"
		}).let {
			if (tagIds != null && tagIds.isNotEmpty()) {
				StringBuilder().append(it).append(" and ")
				.append(ReminderSchema.JobActivitySchema.getIdColumn())
				.append(" in (SELECT ")
				.append(ReminderSchema.JobActivityTag.getJobActivityIdColumn())
				.append(" FROM jobActivityTag WHERE ")
				.append(ReminderSchema.JobActivityTag.getTagIdColumn())
				.append(" in (")
				.append(",?".repeat(tagIds.size).substring(1))
				.append("))")
				.toString()
			} else it
		}.let {
			if (types != null && types.isNotEmpty()) {
				StringBuilder().append(it).append(" and ")
						.append(ReminderSchema.JobActivitySchema.getTypeColumn())
						.append(" in (")
						.append(",?".repeat(types.size).substring(1))
						.append(')')
						.toString()
			} else it
		}
	}

	private val selectionArgsLazy = lazy {
		ArrayList<Any?>()
				.apply {
					addAll(locationIds.toList())
					if (openBillable) {
						add(rangeEnd)
						add(rangeStart)
						add(rangeStart)
					} else {
						add(rangeStart)
						add(rangeEnd)
					}
					if (tagIds != null && tagIds.isNotEmpty()) addAll(tagIds.toList())
					// Types are bound by ordinal, so the enum's declaration order must match the
					// stored values.
					if (types != null && types.isNotEmpty()) addAll(types.map { it.ordinal }.toList())
				}
				.toTypedArray()
	}

	val selection: String by selectionLazy

	val selectionArgs: Array<Any?> by selectionArgsLazy
}
