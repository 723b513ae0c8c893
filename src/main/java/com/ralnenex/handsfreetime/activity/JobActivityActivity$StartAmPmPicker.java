/*
 * Turns the start AM/PM wheel position into a new start time for the StartWheelListener base. It
 * sets Calendar.AM_PM on the stored start time to the index (0 is AM, 1 is PM) and keeps the other
 * fields.
 */
package com.ralnenex.handsfreetime.activity;

import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.Calendar;
import kotlin.jvm.internal.Intrinsics;

import unnamed.CalendarRanges;

public final class JobActivityActivity$StartAmPmPicker extends JobActivityActivity.StartWheelListener {
    final JobActivityActivity owner;

    JobActivityActivity$StartAmPmPicker(JobActivityActivity activity) {
        activity.super();
        this.owner = activity;
    }

    @Override
    protected final long timeForIndex(int index) {
        JobActivity jobActivity = JobActivityActivity.getJobActivity(this.owner);
        // Throws when no activity is loaded, instead of building a time from a null start.
        if (jobActivity == null) {
            Intrinsics.throwNpe();
        }
        return CalendarRanges.CalendarUtil.setField(jobActivity.startTime, Calendar.AM_PM, index).getTimeInMillis();
    }
}
