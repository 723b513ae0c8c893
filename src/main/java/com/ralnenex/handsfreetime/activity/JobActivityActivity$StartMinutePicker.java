/*
 * Turns the start minute wheel position into a start time for the StartWheelListener base. It sets
 * Calendar.MINUTE on the stored start time to the index, so index 45 gives :45 in the same hour.
 */
package com.ralnenex.handsfreetime.activity;

import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.Calendar;
import kotlin.jvm.internal.Intrinsics;

import unnamed.CalendarRanges;

public final class JobActivityActivity$StartMinutePicker extends JobActivityActivity.StartWheelListener {
    final JobActivityActivity owner;

    JobActivityActivity$StartMinutePicker(JobActivityActivity activity) {
        activity.super();
        this.owner = activity;
    }

    @Override
    protected final long timeForIndex(int index) {
        JobActivity jobActivity = JobActivityActivity.getJobActivity(this.owner);
        if (jobActivity == null) {
            // Throws when no activity is loaded, instead of working from a null start time.
            Intrinsics.throwNpe();
        }
        return CalendarRanges.CalendarUtil.setField(jobActivity.startTime, Calendar.MINUTE, index).getTimeInMillis();
    }
}
