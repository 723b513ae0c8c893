/*
 * Brings one activity's jobActivityTag links in line with the given tag set, inserting links for
 * tags not yet stored and deleting links for stored tags no longer in the set. A null set counts
 * as empty, so every existing link is removed. Matching relies on Tag's equals through subtract.
 */
package unnamed

import android.content.ContentValues
import com.ralnenex.handsfreetime.model.Tag
import java.util.concurrent.Callable

internal class TagSyncCall(private val store: JobActivityStore, private val activityId: Long, private val tags: Set<Tag>?) : Callable<Any?> {

    @Throws(Exception::class)
    override fun call(): Any? {

        val existingTags = store.findTagsForActivity(activityId)
        if (tags != null) {
            // Example: stored {1, 2} and given {2, 3} inserts a link for 3 here and deletes the
            // one for 1 below.
            val newTags = tags.subtract(existingTags ?: emptySet())

            for (tag in newTags) {
                val contentValues = ContentValues()
                contentValues.put(ReminderSchema.JobActivityTag.getJobActivityIdColumn(), activityId)
                contentValues.put(ReminderSchema.JobActivityTag.getTagIdColumn(), tag.id)
                store.database.insertRow("jobActivityTag", contentValues)
            }
        }

        if (existingTags != null) {
            val orphanedTags = existingTags.subtract(tags ?: emptySet())

            for (tag in orphanedTags) {

                store.database.deleteRows(
                        "jobActivityTag",
                        "${ReminderSchema.JobActivityTag.getJobActivityIdColumn()}=? and ${ReminderSchema.JobActivityTag.getTagIdColumn()}=?",
                        activityId, tag.id)
            }
            // Unit is returned when existing tags were read, null when findTagsForActivity gave
            // null.
            return Unit
        }

        return null
    }
}
