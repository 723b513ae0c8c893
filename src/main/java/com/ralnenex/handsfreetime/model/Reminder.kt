/*
 * Holds a reminder setting tied to an optional job and makes it Parcelable. create fills in
 * defaults that depend on the type, using private values in the companion. The secondary
 * constructor must read fields in the exact order writeToParcel writes them, and equality uses
 * only the id.
 */
package com.ralnenex.handsfreetime.model

import android.os.Parcel
import android.os.Parcelable
import unnamed.Identifiable
import unnamed.JobHolder

data class Reminder(

    @JvmField var id: Long = 0,

    @JvmField var reminderType: ReminderType = ReminderType.DailyAfter,

    @JvmField var isEnabled: Boolean = false,

    @JvmField var message: String? = null,

    // If weekly its duration in minutes for the whole week
    // If daily its the duration in minutes for each day
    @JvmField var durationInMinutes: Int = 0,

    // Minutes from the beginning of the day
    @JvmField var timeInMinutes: Int = 0,

    // The job reference
    @JvmField var job: Job? = null

) : Identifiable, JobHolder, Parcelable {

    override fun getId(): Long = id

    override fun getJob(): Job? = job

    override fun setJob(job: Job?) {
        this.job = job
    }

    /**
     * Parcels store these by ordinal, so the order of the constants is part of the parcel format.
     */
    enum class ReminderType {
        DailyAfter,
        Weekly,
        DailyAt,
    }

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        ReminderType.values()[parcel.readInt()],
        parcel.readInt() > 0,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable<Job>(Job::class.java.classLoader)
    )

    companion object {
        // Everything not set here keeps the constructor defaults, so the reminder starts disabled,
        // with id 0 and no message.
        fun create(reminderType: ReminderType, job: Job?): Reminder {
            val reminder = Reminder()
            reminder.reminderType = reminderType
            // Weekly gets the 2400-minute week total, while DailyAfter and DailyAt both get 480
            // minutes.
            reminder.durationInMinutes =
                if (reminderType == ReminderType.Weekly) maxTimeInMinutes else morningTimeInMinutes
            // Every type gets 1020 minutes from midnight.
            reminder.timeInMinutes = eveningTimeInMinutes
            reminder.job = job
            return reminder
        }

        // These values are shared by every reminder built through create.
        private var morningTimeInMinutes: Int = 480 // 8 hours

        private var maxTimeInMinutes: Int = 2400 // 40 hours

        private var eveningTimeInMinutes: Int = 17 * 60 // 5pm

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<Reminder> {
            override fun createFromParcel(parcel: Parcel): Reminder {
                return Reminder(parcel)
            }

            override fun newArray(size: Int): Array<Reminder?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Reminders with equal ids are equal whatever their type, message or job, so new reminders
     * that all still have id 0 match each other.
     */
    override fun equals(other: Any?): Boolean {
        return if (other === this) true
        else other is Reminder && id == other.id
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * isEnabled is written as 1 or 0 and read back as greater than 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(reminderType.ordinal)
        parcel.writeInt(if (isEnabled) 1 else 0)
        parcel.writeString(message)
        parcel.writeInt(durationInMinutes)
        parcel.writeInt(timeInMinutes)
        parcel.writeParcelable(job, 0)
    }

}
