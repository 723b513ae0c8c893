/*
 * Turns the end minute wheel position into an end time for the EndWheelListener base. It sets
 * Calendar.MINUTE on the stored end time to the index, so index 30 gives :30 in the same hour.
 */
package com.ralnenex.handsfreetime.activity;

import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.Calendar;
import kotlin.jvm.internal.Intrinsics;

import unnamed.CalendarRanges;

public final class JobActivityActivity$EndMinutePicker extends JobActivityActivity.EndWheelListener {
    final JobActivityActivity owner;

    JobActivityActivity$EndMinutePicker(JobActivityActivity activity) {
        activity.super();
        this.owner = activity;
    }

    @Override
    protected final long timeForIndex(int index) {
        JobActivity jobActivity = JobActivityActivity.getJobActivity(this.owner);
        // Throws when no activity is loaded, instead of working from a null end time.
        if (jobActivity == null) {
            Intrinsics.throwNpe();
        }
        return CalendarRanges.CalendarUtil.setField(jobActivity.endTime, Calendar.MINUTE, index).getTimeInMillis();
    }
}
