/*
 * Turns one row of the locationActivity query into a JobActivity. bindColumns must run on a cursor
 * before readItem, because readItem reads the current row through the column indexes that
 * bindColumns caches in the fields; a cursor with a different column set needs a fresh
 * bindColumns. Columns absent from the cursor yield defaults instead of failing, except the id.
 * Jobs and tags come out as id-only placeholders, which JobActivityStore.hydrate later swaps for
 * stored objects.
 */
package unnamed

import android.database.Cursor
import com.ralnenex.handsfreetime.model.Job
import com.ralnenex.handsfreetime.model.JobActivity
import com.ralnenex.handsfreetime.model.Tag

class ActivityCursorMapper internal constructor() : EntityDescriptor.CursorReader<JobActivity> {

    /**
     * Column indexes cached by bindColumns; -1 means getColumnIndex did not find the column, and
     * readItem then uses a default for that field.
     */
    private var idColumn: Int = -1
    private var startTimeColumn: Int = -1
    private var endTimeColumn: Int = -1
    private var isStartTimeFenceTriggeredColumn: Int = -1
    private var isEndTimeFenceTriggeredColumn: Int = -1
    private var typeColumn: Int = -1
    private var rateColumn: Int = -1
    private var locationIdColumn: Int = -1
    private var noteColumn: Int = -1
    private var tagIdsColumn: Int = -1
    /**
     * The type column stores an enum ordinal (toContentValues writes type.ordinal), so indexing
     * this cached array decodes it, e.g. a stored 1 gives the second constant.
     */
    private val types: Array<JobActivity.ActivityType> = JobActivity.ActivityType.values()

    override fun bindColumns(cursor: Cursor) {
        idColumn = cursor.getColumnIndex(ReminderSchema.JobActivitySchema.getIdColumn())
        startTimeColumn = cursor.getColumnIndex(ReminderSchema.JobActivitySchema.getStartTimeColumn())
        endTimeColumn = cursor.getColumnIndex(ReminderSchema.JobActivitySchema.getEndTimeColumn())
        isStartTimeFenceTriggeredColumn = cursor.getColumnIndex(ReminderSchema.JobActivitySchema.getStartTimeFenceTriggeredColumn())
        isEndTimeFenceTriggeredColumn = cursor.getColumnIndex(ReminderSchema.JobActivitySchema.getEndTimeFenceTriggeredColumn())
        typeColumn = cursor.getColumnIndex(ReminderSchema.JobActivitySchema.getTypeColumn())
        rateColumn = cursor.getColumnIndex(ReminderSchema.JobActivitySchema.getRateColumn())
        locationIdColumn = cursor.getColumnIndex(ReminderSchema.JobActivitySchema.getLocationIdColumn())
        noteColumn = cursor.getColumnIndex(ReminderSchema.JobActivitySchema.getNoteColumn())
        // This column is the group_concat subquery that JobActivityStore.columns aliases to the
        // tag id column name, so it is found by that name.
        tagIdsColumn = cursor.getColumnIndex(ReminderSchema.JobActivityTag.getTagIdColumn())
    }

    override fun readItem(cursor: Cursor): JobActivity {
        // Unlike the other fields there is no -1 fallback, so the cursor must include the id
        // column.
        val id = cursor.getLong(idColumn)
        val startTime = if (startTimeColumn == -1)
            null
        else
            getLong(cursor, startTimeColumn)
        val endTime = if (endTimeColumn == -1)
            null
        else
            getLong(cursor, endTimeColumn)
        val isStartTimeFenceTriggered = if (isStartTimeFenceTriggeredColumn == -1)
            false
        else
            getBoolean(cursor, isStartTimeFenceTriggeredColumn)
        val isEndTimeFenceTriggered = if (isEndTimeFenceTriggeredColumn == -1)
            false
        else
            getBoolean(cursor, isEndTimeFenceTriggeredColumn)
        // A missing type column gives the first enum constant; a stored ordinal outside the array
        // throws ArrayIndexOutOfBoundsException.
        val type = if (typeColumn == -1)
            types[0]
        else
            types[cursor.getInt(typeColumn)]
        val rate = if (rateColumn == -1) null else getDoubleOrNull(cursor, rateColumn)
        // Only the location id is in the row, so a Job holding just that id stands in until
        // hydrate replaces it.
        val location = if (locationIdColumn == -1)
            null
        else
            Job(cursor.getLong(locationIdColumn))
        val note = if (noteColumn == -1) null else cursor.getString(noteColumn)
        val tags: Set<Tag>?
        if (tagIdsColumn == -1) {
            tags = null
        } else {
            // Tags only carry their ids here; the store fills in the rest
            val tagIds = cursor.getString(tagIdsColumn)
            // For a value such as "3,7" this yields tags 3 and 7; pieces for which
            // LongParser.parseLong returns null are dropped, and a null value (no linked rows)
            // leaves tags null rather than empty.
            tags = if (tagIds != null) {
                tagIds.split(",")
                        .map { LongParser.parseLong(it) }
                        .filterNotNull()
                        .map { Tag(it, null) }
                        .toMutableSet()
            } else {
                null
            }
        }

        // Fields read as null or false here keep those values when their columns were not in the
        // projection.
        return JobActivity(id, startTime, endTime, isStartTimeFenceTriggered, isEndTimeFenceTriggered, type, rate, location, note, tags)
    }
}
