/*
 * Models a timed work or break entry that can be passed between Android components as a
 * Parcelable. It reports its duration and earned amount, and it tests whether it overlaps a time
 * window. An entry with no end time counts as still running, so the duration, amount and range
 * checks use the current clock for it. The secondary constructor must read the parcel field for
 * field in the order writeToParcel writes it. Sorting uses a chain of comparators, while equality
 * and hashing use only the id.
 */
package com.ralnenex.handsfreetime.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar
import unnamed.ActivityDurations
import unnamed.CalendarRanges
import unnamed.Identifiable
import unnamed.JobHolder

/**
 * Two instances with the same id are equal even when every other field differs, yet compareTo can
 * still order them apart by start, end or job.
 */
data class JobActivity(

    @JvmField var id: Long = 0,

    @JvmField var startTime: Long? = null,

    @JvmField var endTime: Long? = null,

    @JvmField var isStartTimeFenceTriggered: Boolean = false,

    @JvmField var isEndTimeFenceTriggered: Boolean = false,

    // The type of activity
    @JvmField var type: ActivityType = ActivityType.Billable,

    // The hourly rate for this activity
    @JvmField var rate: Double? = null,

    // The job reference
    @JvmField var job: Job? = null,

    @JvmField var note: String? = null,

    @JvmField var tags: Set<Tag>? = null

) : ActivityDurations, Identifiable, JobHolder, Parcelable, Comparable<JobActivity> {

    override fun getId(): Long = id

    override fun getJob(): Job? = job

    override fun setJob(job: Job?) {
        this.job = job
    }

    /**
     * An open entry ends at the current time, an entry without a start gives 0, and negative spans
     * are clamped to 0; for example, start 1000 and end 4000 give 3000, while end 500 gives 0.
     */
    override fun getDurationMillis(): Long = Math.max(0L, startTime?.let {
            (endTime ?: System.currentTimeMillis()) - it
        } ?: 0L)

    val workedDuration: Long
        get() = when (type) {
            ActivityType.Billable -> getDurationMillis()
            ActivityType.Break -> 0L
        }

    /**
     * The rate comes from the job, not from this entry's own rate field. A billable entry at 30.0
     * per hour lasting 5,400,000 ms gives getAmount 30.0 × 1.5 = 45.0, and a break always gives 0.
     */
    val hourlyRate: Double
        get() = when (type) {
            ActivityType.Billable -> job?.rate ?: 0.0
            ActivityType.Break -> 0.0
        }

    // Hourly rate times the worked duration in hours
    override fun getAmount(): Double = hourlyRate * (workedDuration / 1000.0 / 60.0 / 60.0)

    override fun getWorkMinutes(): Double = ActivityDurations.Conversions.toSeconds(this)

    override fun getBreakMinutes(): Double = ActivityDurations.Conversions.toWorkHours(this)

    enum class ActivityType {
        Billable,
        Break,
    }

    /**
     * Both ends are cut to whole minutes before the check. An entry with only an end both starts
     * and ends there, and one with neither spans the current minute.
     */
    fun isInDateRange(
        calendarStart: Long,
        calendarEnd: Long
    ):Boolean {
        val jobActivityStart = CalendarRanges.CalendarUtil.truncate(
            startTime ?: endTime ?: System.currentTimeMillis(),
            Calendar.MINUTE
        )
        val jobActivityEnd = CalendarRanges.CalendarUtil.truncate(
            endTime ?: System.currentTimeMillis(),
            Calendar.MINUTE
        )

        // The window start must be strictly before the entry end. An entry from 09:00:30 to
        // 10:15:45, cut to 09:00–10:15, misses a window starting at 10:15 but matches one ending
        // exactly at 09:00.
        return (calendarStart < jobActivityEnd.timeInMillis) && (calendarEnd >= jobActivityStart.timeInMillis)
    }

    /**
     * The type comes back by ordinal, so reordering the ActivityType constants changes the meaning
     * of parcels already written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readValue(JobActivity::class.java.classLoader) as Long?,
        parcel.readValue(JobActivity::class.java.classLoader) as Long?,
        parcel.readInt() > 0,
        parcel.readInt() > 0,
        ActivityType.values()[parcel.readInt()],
        parcel.readValue(JobActivity::class.java.classLoader) as Double?,
        parcel.readParcelable<Job>(Job::class.java.classLoader) as Job?,
        parcel.readString(),
        parcel.createTypedArrayList(Tag.CREATOR)?.toMutableSet()
    )

    companion object {

        // Matches billable entries that have no end time yet.
        val openBillableFilter: (JobActivity) -> Boolean = {
            it.type == ActivityType.Billable && it.endTime == null
        }

        // compareValues puts a null value before any non-null one, and the end and job keys below
        // follow the same rule.
        private val byStartTime = Comparator<JobActivity> { first, second ->
            compareValues(first.startTime, second.startTime)
        }

        private val byStartThenEndTime = Comparator<JobActivity> { first, second ->
            val c = byStartTime.compare(first, second)
            if (c == 0) compareValues(first.endTime, second.endTime) else c
        }

        private val byStartEndThenJob = Comparator<JobActivity> { first, second ->
            val c = byStartThenEndTime.compare(first, second)
            if (c == 0) compareValues(first.job, second.job) else c
        }

        // Id is the last tie-break, so entries with distinct ids never compare as 0.
        private val order = Comparator<JobActivity> { first, second ->
            val c = byStartEndThenJob.compare(first, second)
            if (c == 0) compareValues(first.id, second.id) else c
        }

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<JobActivity> {
            override fun createFromParcel(parcel: Parcel): JobActivity {
                return JobActivity(parcel)
            }

            override fun newArray(size: Int): Array<JobActivity?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun compareTo(other: JobActivity): Int {
        return order.compare(this, other)
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return if (other === this) true
        else other is JobActivity && id == other.id
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are written as 1 or 0 and read back as greater than 0. Nullable numbers use
     * writeValue so that null survives the trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeValue(startTime)
        parcel.writeValue(endTime)
        parcel.writeInt(if (isStartTimeFenceTriggered) 1 else 0)
        parcel.writeInt(if (isEndTimeFenceTriggered) 1 else 0)
        parcel.writeInt(type.ordinal)
        parcel.writeValue(rate)
        parcel.writeParcelable(job, 0)
        parcel.writeString(note)
        // Tags travel as a list and are rebuilt as a mutable set on reading, and a null set comes
        // back as null.
        parcel.writeTypedList(tags?.toList())
    }

}
