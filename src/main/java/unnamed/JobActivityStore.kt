/*
 * Acts as the EntityDescriptor for the locationActivity table and as the single entry point for
 * reading and writing activities. Writes run inside database.runExclusive and reads inside
 * runShared, with helper Callables such as StartTimeInsertCall, TagSyncCall, ActivitiesQuery and
 * CountActivitiesCall doing the database work inside those blocks. Rows come back from
 * ActivityCursorMapper with id-only jobs and tags, and hydrate replaces them with stored objects
 * in batch queries. After a successful write, saveJob and notifyActivityChanged run outside the
 * write block, passing the affected time range when one is known.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.ralnenex.handsfreetime.model.Job
import com.ralnenex.handsfreetime.model.JobActivity
import com.ralnenex.handsfreetime.model.Tag
import com.ralnenex.handsfreetime.widget.TodayWidget
import java.util.concurrent.Callable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Stores JobActivity rows and their tag links in jobActivityTag. Every successful write
 * reschedules the job's reminders, posts a JobUpdatedEvent and refreshes TodayWidget.
 */
@Singleton
class JobActivityStore @Inject constructor(
        private var context: Context,
        var database: HoursDatabase,
        private var eventBus: BusRegistrar,
        internal var settings: AppSettings
) : EntityDescriptor<JobActivity> {

    /**
     * Built once from the injected context and shared by saveJob and both action handlers.
     */
    private val jobNotifier: JobReminderScheduler = JobReminderScheduler(context)

    override fun getColumns(): Array<String> = Companion.columns
    /**
     * The subquery in columns names this table explicitly, so the two must stay in step.
     */
    override fun getTableName(): String = "locationActivity"
    override fun getIdColumn(): String = ReminderSchema.JobActivitySchema.getIdColumn()
    /**
     * Closed activities come first and open ones (null end) last; ties are broken by start, end,
     * then id, so the order is fully fixed.
     */
    override fun getSortOrder(): String {
        return Companion.sortAsc
    }

    override fun createReader(): EntityDescriptor.CursorReader<JobActivity> {
        return ActivityCursorMapper()
    }

    /**
     * entity.job!! throws when the activity has no job, so a job is required to store it. Tags are
     * not part of this row; syncTags writes them to jobActivityTag separately.
     */
    override fun toContentValues(entity: JobActivity): ContentValues {
        val values = ContentValues()
        values.put(ReminderSchema.JobActivitySchema.getLocationIdColumn(), entity.job!!.id)
        values.put(ReminderSchema.JobActivitySchema.getStartTimeFenceTriggeredColumn(), entity.isStartTimeFenceTriggered)
        values.put(ReminderSchema.JobActivitySchema.getEndTimeFenceTriggeredColumn(), entity.isEndTimeFenceTriggered)
        values.put(ReminderSchema.JobActivitySchema.getEndTimeColumn(), entity.endTime)
        values.put(ReminderSchema.JobActivitySchema.getStartTimeColumn(), entity.startTime)
        values.put(ReminderSchema.JobActivitySchema.getTypeColumn(), entity.type.ordinal)
        values.put(ReminderSchema.JobActivitySchema.getRateColumn(), entity.rate)

        val note = entity.note
        // Empty notes are stored as null, so "" and null read back the same.
        val noteToStore = if (TextUtils.isEmpty(note)) null else note
        values.put(ReminderSchema.JobActivitySchema.getNoteColumn(), noteToStore)
        return values
    }

    /**
     * With time null the activity comes back without start or end being set here.
     */
    fun createActivity(job: Job? = null, time: Long?): JobActivity {
        val jobActivity = JobActivity(job = job)
        if (time != null) {
            applyStartEnd(jobActivity, time)
        }
        return jobActivity
    }

    /**
     * Both times come from the same time value, at settings.startTime and settings.endTime.
     */
    fun applyStartEnd(jobActivity: JobActivity, time: Long?): JobActivity {

        // settings.startTime and settings.endTime are passed to DurationUtils.addDuration as
        // doubles, and each result's timeInMillis becomes the field.
        jobActivity.startTime = DurationUtils.addDuration(time, settings.startTime.toDouble()).timeInMillis
        jobActivity.endTime = DurationUtils.addDuration(time, settings.endTime.toDouble()).timeInMillis

        return jobActivity
    }

    fun save(jobActivity: JobActivity) {

        // The insert and the tag sync share one exclusive block. An id of -1 means the insert
        // failed, so no tags are written.
        database.runExclusive(Callable {
            // The id is written back onto the passed object, so callers see the new row id
            // afterwards.
            jobActivity.id = database.insert2(jobActivity)

            if (jobActivity.id != -1L) {
                syncTags(jobActivity.id, jobActivity.tags)
            }
            Unit
        })

        // Rescheduling and notification happen after the exclusive block has returned, and only
        // for a successful insert.
        if (jobActivity.id != -1L) {

            // job!! throws if the activity has no job; toContentValues already needed one for the
            // insert.
            val jobId = jobActivity.job!!.id
            saveJob(jobId)

            notifyActivityChanged(jobId, jobActivity.startTime, jobActivity.endTime)
        }
    }


    fun update(jobActivity: JobActivity): Int {
        // Set inside the exclusive block and read after it, so the notification can carry the
        // combined old and new range.
        var start: Long? = null
        var end: Long? = null
        val count = database.runExclusive<Int>(Callable {

            var count = 0
            // The stored version is loaded first so its old times are known; if no row has this
            // id, count stays 0 and nothing is updated or announced.
            val activity = database.getById(JobActivity::class.java, jobActivity.id)
            if (activity != null) {

                count = database.update2(jobActivity)
                if (count > 0) {
                    syncTags(jobActivity.id, jobActivity.tags)
                }

                // Example: stored 9:00 to 17:00 edited to 10:00 to 18:00 leaves start at 9:00 and
                // end at 18:00.
                start = activity.startTime
                end = activity.endTime

                // Widen the reported range so it covers both the old and the new times
                if (jobActivity.startTime != null) {
                    if (start != null) {
                        if (start!! > jobActivity.startTime!!) {
                            start = jobActivity.startTime
                        }
                    } else {
                        start = jobActivity.startTime
                    }
                }

                if (jobActivity.endTime != null) {
                    if (end != null) {
                        if (end!! < jobActivity.endTime!!) {
                            end = jobActivity.endTime
                        }
                    } else {
                        end = jobActivity.endTime
                    }
                }
            }

            count
        }) ?: 0

        if (count > 0) {

            val jobId = jobActivity.job!!.id
            saveJob(jobId)

            notifyActivityChanged(jobId, start, end)
        }

        return count
    }

    /**
     * Runs StartTimeInsertCall exclusively, then, only if it inserted, closes the open activities
     * the call collected, reschedules the job, passes the action to jobNotifier and optionally
     * broadcasts.
     */
    fun insertStartTimeForAction(action: ActivityAction, notify: Boolean = true, broadcast: Boolean = true): Boolean {
        StringBuilder("insertStartTimeForAction ").append(action)
        val call = StartTimeInsertCall(this, action)
        val inserted = database.runExclusive(call) ?: false

        if (inserted) {
            // Each activity is closed by setting its end to the action time and calling update, so
            // each one also reschedules and posts its own notification, outside the insert's
            // exclusive block.
            val toClose = call.actualActivities
            if (toClose != null) {
                for (activity in toClose) {
                    activity.endTime = action.time
                    update(activity)
                }
            }

            // call.job and call.result are both assigned before the insert is attempted, so they
            // are set whenever inserted is true.
            saveJob(call.job!!.id)
            jobNotifier.handleActivityChange(call.job!!, action, notify)

            if (broadcast) {
                // The broadcast carries the new activity's times and the action's type as the
                // event source.
                notifyActivityChanged(call.job!!.id, call.result!!.startTime, call.result!!.endTime, action.type)
            }
        }

        return inserted
    }

    /**
     * Closes the job's running activity at action.time, but only when its start is not after that
     * time; e.g. running since 9:00 with an end action at 8:30 changes nothing and returns false.
     */
    fun insertEndTimeForAction(action: ActivityAction, notify: Boolean = true, broadcast: Boolean = true): Boolean {
        StringBuilder("insertEndTimeForAction ").append(action)
        // Filled inside the exclusive block and used after it for rescheduling and the broadcast.
        var job: Job? = null
        var current: JobActivity? = null
        var start: Long? = null
        var end: Long? = null
        val updated = database.runExclusive(Callable {
            var ok = false
            job = database.getById(Job::class.java, action.id)
            if (job != null) {
                // findRunningActivity picks, by sortDesc, the open activity with the latest start
                // among those that have a start time.
                current = findRunningActivity(action.id)
                if (current?.startTime != null) {
                    if (current!!.startTime!! <= action.time) {
                        start = current!!.startTime
                        end = action.time
                        current!!.endTime = action.time
                        current!!.isEndTimeFenceTriggered = action.isFenceTriggered
                        // update2 returning 0 leaves ok false, so nothing is rescheduled or
                        // announced.
                        ok = database.update2(current!!) != 0
                    }
                }
            }
            ok
        }) ?: false

        if (updated) {
            saveJob(job!!.id)
            jobNotifier.handleActivityChange(job!!, action, notify)

            if (broadcast) {
                notifyActivityChanged(job!!.id, start, end, action.type)
            }
        }

        return updated
    }

    fun delete(jobActivity: JobActivity): Int {
        // job!! fails before any database work if the activity has no job.
        val jobId = jobActivity.job!!.id
        val count = database.runExclusive<Int>(Callable {
            // Checking that the row exists first means deleting an already removed activity
            // returns 0 and announces nothing.
            if (database.getById(JobActivity::class.java, jobActivity.id) != null) database.delete2(jobActivity) else 0
        }) ?: 0

        if (count > 0) {
            saveJob(jobId)

            // The notification carries the times held by the passed object, not those of the
            // stored row.
            notifyActivityChanged(
                    jobId,
                    if (jobActivity.startTime == null) null else jobActivity.startTime!!,
                    if (jobActivity.endTime == null) null else jobActivity.endTime!!)
        }

        return count
    }

    /**
     * Deletes the jobs' activities in the range that carry the given tags; each job is then
     * rescheduled and announced.
     */
    fun delete(jobIds: LongArray, start: Long, end: Long, tagIds: LongArray?): Int {
        // runExclusive returns Any? here; the cast reads it as a count, and a null result counts
        // as 0. tagIds is passed on as ActivitiesQuery's fifth argument, which JobActivityFilter
        // receives as its excluded ids.
        val count = database.runExclusive(ActivitiesQuery(this, jobIds, start, end, tagIds)) as Int? ?: 0

        if (count > 0) {
            // Every given job is rescheduled and announced without a time range, including jobs
            // that lost no rows.
            notifyJobsChanged(jobIds)
        }

        return count
    }

    fun count(): Int {
        return database.runShared(Callable {
            database.count(JobActivity::class.java)
        }) ?: 0
    }

    fun findActivities(jobIds: LongArray?, start: Long, end: Long, excludedIds: LongArray? = null,
                       types: Array<JobActivity.ActivityType>? = null, inclusive: Boolean = true): Set<JobActivity> {
        val activities: Set<JobActivity>
        // Null or empty ids give an empty set without opening a shared block or building a filter.
        if (jobIds == null || jobIds.isEmpty()) {
            activities = emptySet()
        } else {
            activities = database.runShared(Callable {
                val query = JobActivityFilter(jobIds, start, end, excludedIds, types, inclusive)
                val set = database.queryWithArgs(JobActivity::class.java, query.selection, *query.selectionArgs)
                // hydrate swaps in stored jobs and tags with at most two extra queries for the
                // whole set.
                hydrate(set)
            }) ?: emptySet()
        }
        return activities
    }

    fun countActivities(jobIds: LongArray?, start: Long, end: Long, excludedIds: LongArray?): Int {
        val count: Int
        if (jobIds == null || jobIds.isEmpty()) {
            count = 0
        } else {
            // The check above keeps CountActivitiesCall's jobIds!! from ever seeing null.
            count = database.runShared(CountActivitiesCall(this, jobIds, start, end, excludedIds)) ?: 0
        }
        return count
    }

    /**
     * Returns the newest open activity of the job whose start is at or after start cut down by
     * CalendarUtil.truncate, or null when there is none.
     */
    fun findOpenActivity(locationId: Long, start: Long): JobActivity? {
        return database.runShared(Callable {
            val date = CalendarRanges.CalendarUtil.truncate(start, 5).timeInMillis
            hydrate(database.queryFirst(
                    JobActivity::class.java,
                    "${ReminderSchema.JobActivitySchema.getLocationIdColumn()}=? and ${ReminderSchema.JobActivitySchema.getStartTimeColumn()}>=? and ${ReminderSchema.JobActivitySchema.getEndTimeColumn()} is null",
                    arrayOf(locationId, date),
                    sortDesc))
        })
    }

    /**
     * Same ordering as findOpenActivity but with no lower bound on start; the activity must have a
     * start time and no end. StartTimeInsertCall and insertEndTimeForAction both use it to find
     * the activity to compare or close.
     */
    fun findRunningActivity(locationId: Long): JobActivity? {
        return database.runShared(Callable {
            hydrate(database.queryFirst(
                    JobActivity::class.java,
                    "${ReminderSchema.JobActivitySchema.getLocationIdColumn()}=? and ${ReminderSchema.JobActivitySchema.getStartTimeColumn()} is not null and ${ReminderSchema.JobActivitySchema.getEndTimeColumn()} is null",
                    arrayOf<Any>(locationId.toString()),
                    sortDesc))
        })
    }

    fun findOpenActivities(): Set<JobActivity> {
        return database.runShared(Callable {
            // Covers every job, not one; StartTimeInsertCall uses it when allowOneClockIn is set.
            val set = database.queryWithArgs(JobActivity::class.java, "${ReminderSchema.JobActivitySchema.getEndTimeColumn()} is null")
            hydrate(set)
        }) ?: emptySet()
    }

    /**
     * Splits one activity into two: the original is cut to end, and a new one from resume takes
     * the original end, job, note and tags. Example: 9:00 to 17:00 split with end 12:00 and resume
     * 13:00 gives 9:00 to 12:00 and 13:00 to 17:00.
     */
    fun splitActivity(activity: JobActivity, end: Long, resume: Long): Int {

        // Read before the overwrite below, because the second half needs the old end.
        val originalEnd = activity.endTime

        activity.endTime = end

        // update and save open their own exclusive blocks, which nest inside this one; each also
        // sends its own notification.
        val count = database.runExclusive(Callable {

            val count = update(activity)
            // The second half is saved only when the first update changed a row, and the returned
            // count is that of the update alone.
            if (count > 0) {
                save(JobActivity(startTime = resume,
                                 endTime = originalEnd,
                                 job = activity.job,
                                 note = activity.note,
                                 tags = activity.tags))
            }

            count
        })

        return count ?: 0
    }

    /**
     * Used after bulk deletes where no single time range applies, so each notification carries
     * none.
     */
    fun notifyJobsChanged(jobIds: LongArray) {

        for (jobId in jobIds) {

            saveJob(jobId)

            notifyActivityChanged(jobId)
        }
    }

    /**
     * Builds one PeriodSummary over the whole range, starting at the range start rounded by
     * grouping and using grouping for both levels; its rows come from an ActivityFetcher for the
     * given jobs and types.
     */
    fun createPeriod(grouping: ChartMode, range: CalendarRange, jobIds: LongArray?, types: Array<JobActivity.ActivityType>?): ActivityPager {
        val firstDayOfWeek = settings.firstDayOfWeek
        val start = grouping.roundedMillis(context, range.startMillis)
        val end = range.endMillis
        return PeriodSummary(start, end, grouping, grouping, context, firstDayOfWeek, ActivityFetcher(this, jobIds, types))
    }

    /**
     * Builds one PeriodSummary per time point in range; each runs from its rounded point to the
     * next rounded point, and the last one ends at range.endMillis.
     */
    fun createPeriods(grouping: ChartMode, subGrouping: ChartMode = grouping, range: CalendarRange?, jobIds: LongArray? = null,
                      excludedIds: LongArray? = null, types: Array<JobActivity.ActivityType>? = null,
                      batchSize: Int = 2): Set<PeriodSummary> {
        // A null range gives a null list and so an empty set.
        val list = range?.map { it }
        val firstDayOfWeek = settings.firstDayOfWeek
        val size = list?.size ?: 0
        // With an empty list step is 0, but mapIndexed then runs no body, so index % step is never
        // evaluated.
        val step = Math.min(batchSize, size)
        var loader: JobActivityQuery? = null
        if (list != null) {
            // Periods share one loader per batch of consecutive periods
            val periods = list.mapIndexed { index, time ->
                val start = grouping.roundedMillis(context, time)
                val end = if (index + 1 < size) grouping.roundedMillis(context, list[index + 1]) else range!!.endMillis
                // A new loader starts at every step-th index and reaches batchSize points ahead.
                // Example: 5 points with batchSize 2 create loaders at indexes 0, 2 and 4 covering
                // points 0 to 2, 2 to 4, and 4 to the range end; periods 1 and 3 reuse the loader
                // before them.
                if (index % step == 0 || index == size || loader == null) {
                    val batchEnd = index + batchSize
                    val batchEndTime = if (batchEnd < size) grouping.roundedMillis(context, list[batchEnd]) else range!!.endMillis
                    loader = JobActivityQuery(start, batchEndTime, this, jobIds, excludedIds, types)
                }
                PeriodSummary(start, end, grouping, subGrouping, context, firstDayOfWeek, loader!!)
            }
            return periods.toSet()
        }
        return emptySet()
    }

    /**
     * Reads the tags through an IN subquery on jobActivityTag; returns whatever queryWithArgs
     * yields for an activity with no links.
     */
    fun findTagsForActivity(activityId: Long): Set<Tag>? {
        return database.runShared(Callable {
            database.queryWithArgs(Tag::class.java,
                    "${ReminderSchema.TagColumns.getIdColumn()} IN (SELECT ${ReminderSchema.JobActivityTag.getTagIdColumn()} FROM jobActivityTag WHERE ${ReminderSchema.JobActivityTag.getJobActivityIdColumn()}=?)",
                    *arrayOf(activityId))
        })
    }

    /**
     * hydrate keeps only the tag ids that came from the cursor row; this then replaces the
     * activity's tag set with a fresh read from jobActivityTag.
     */
    fun findWithTags(id: Long): JobActivity? {
        return database.runShared(Callable {
            val activity = hydrate(database.getById(JobActivity::class.java, id))
            if (activity != null) {
                val tags = findTagsForActivity(activity.id)
                activity.tags = tags?.toMutableSet()
            }

            activity
        })
    }

    /**
     * Reschedules the job's reminders through a Job built only from its id, inside an exclusive
     * block.
     */
    fun saveJob(jobId: Long) {
        database.runExclusive(Callable {
            jobNotifier.rescheduleJob(Job(jobId))
            Unit
        })
    }

    /**
     * save and update call this from inside their own exclusive blocks, so this block nests in
     * theirs.
     */
    private fun syncTags(jobActivityId: Long, activityTags: Set<Tag>?) {
        database.runExclusive(TagSyncCall(this, jobActivityId, activityTags))
    }

    private fun hydrate(activity: JobActivity?): JobActivity? {
        // Wraps the single activity in a one-element set so it goes through the batch path below.
        return if (activity != null) Iterables.firstNonNull(hydrate(setOf(activity))) else null
    }

    // Replaces the placeholder jobs and tags of the given entities with the stored ones
    private fun <T : JobHolder> hydrate(items: Set<T>): Set<T> {
        // Null job ids are skipped; tag ids are gathered only from JobActivity items, and a null
        // tag set counts as none.
        val jobIds = items.map { it.job?.id }.filterNotNull().toSet()
        val tagIds = items.filterIsInstance(JobActivity::class.java)
                .flatMap { it.tags ?: LinkedHashSet<Tag>() }
                .map { it.id }

        // With no ids at all no query runs and the items come back unchanged.
        if (jobIds.isNotEmpty() || tagIds.isNotEmpty()) {
            database.runShared(Callable {
                val jobs: Map<Long, Job> = if (jobIds.isNotEmpty()) {
                    database.queryWithArgs(Job::class.java,
                            "${ReminderSchema.JobSchema.getIdColumn()} in (" + ",?".repeat(jobIds.size).substring(1) + ")",
                            *jobIds.toTypedArray())
                            .associateBy { it.id }
                } else {
                    emptyMap()
                }

                val tags: Map<Long, Tag> = if (tagIds.isNotEmpty()) {
                    database.queryWithArgs(Tag::class.java,
                            "${ReminderSchema.TagColumns.getIdColumn()} in (" + ",?".repeat(tagIds.size).substring(1) + ")",
                            *tagIds.toTypedArray())
                            .associateBy { it.id }
                } else {
                    emptyMap()
                }

                for (item in items) {
                    // An item whose job id was null or is not found in the job table ends up with
                    // job null.
                    item.job = jobs[item.job?.id]
                    if (item is JobActivity) {
                        // Tags missing from the tag table are dropped, and a null tag set stays
                        // null.
                        item.tags = item.tags?.map { tags[it.id] }?.filterNotNull()?.toMutableSet()
                    }
                }
                Unit
            })
        }

        // The same set is returned, changed in place.
        return items
    }

    /**
     * Posts the event first, then refreshes TodayWidget with the job's uri, appending start and
     * end as query parameters named after the time columns when they are given; e.g. start 1000
     * with no end adds only the start parameter.
     */
    private fun notifyActivityChanged(jobId: Long, start: Long? = null, end: Long? = null, source: ActivityAction.ActionType? = null) {
        eventBus.post(JobUpdatedEvent(jobId, start, end, source))

        var uri: Uri = ReminderSchema.JobSchema.JobUris.forJob(jobId)
        if (start != null || end != null) {
            val builder = uri.buildUpon()
            if (start != null) {
                builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn(), start.toString())
            }
            if (end != null) {
                builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getEndTimeColumn(), end.toString())
            }
            uri = builder.build()
        }

        TodayWidget.updateWidgets(context, uri, ReminderSchema.JobSchema.getContentType())
    }

    companion object {

        private val sortAsc = "CASE WHEN ${ReminderSchema.JobActivitySchema.getEndTimeColumn()} IS NULL THEN 1 ELSE 0 END ASC, ${ReminderSchema.JobActivitySchema.getStartTimeColumn()} ASC, ${ReminderSchema.JobActivitySchema.getEndTimeColumn()} ASC, ${ReminderSchema.JobActivitySchema.getIdColumn()} ASC"

        /**
         * Open activities come first, then latest end, latest start and highest id, so queryFirst
         * returns the most recent open activity before any closed one.
         */
        private val sortDesc = "CASE WHEN ${ReminderSchema.JobActivitySchema.getEndTimeColumn()} IS NULL THEN 1 ELSE 0 END DESC, ${ReminderSchema.JobActivitySchema.getEndTimeColumn()} DESC, ${ReminderSchema.JobActivitySchema.getStartTimeColumn()} DESC, ${ReminderSchema.JobActivitySchema.getIdColumn()} DESC"

        /**
         * ActivityCursorMapper finds every column by name, so the order of this array does not
         * matter to it.
         */
        private val columns = arrayOf(ReminderSchema.JobActivitySchema.getIdColumn(),

                ReminderSchema.JobActivitySchema.getLocationIdColumn(),

                ReminderSchema.JobActivitySchema.getStartTimeFenceTriggeredColumn(),

                ReminderSchema.JobActivitySchema.getEndTimeFenceTriggeredColumn(),

                ReminderSchema.JobActivitySchema.getStartTimeColumn(),

                ReminderSchema.JobActivitySchema.getEndTimeColumn(),

                ReminderSchema.JobActivitySchema.getTypeColumn(),

                ReminderSchema.JobActivitySchema.getRateColumn(),

                ReminderSchema.JobActivitySchema.getNoteColumn(),

                // Comma-separated tag ids of the activity
                "(select group_concat(distinct " + ReminderSchema.JobActivityTag.getTagIdColumn() + ") " +
                        "from jobActivityTag " +
                        "where jobActivityTag." + ReminderSchema.JobActivityTag.getJobActivityIdColumn() + " = " +
                        "locationActivity." + ReminderSchema.JobActivitySchema.getIdColumn() + ") " +
                        "as " + ReminderSchema.JobActivityTag.getTagIdColumn())
    }
}
