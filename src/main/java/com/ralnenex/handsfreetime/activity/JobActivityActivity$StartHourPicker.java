/*
 * Turns the start hour wheel position into a start time, with one branch for 24-hour mode and one
 * for 12-hour mode. In 24-hour mode the index is the hour of day. In 12-hour mode the hour comes
 * from the index together with the position of the start AM/PM wheel. In both branches the date
 * and minutes of the stored start time are kept.
 */
package com.ralnenex.handsfreetime.activity;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

import unnamed.CalendarRanges;

public final class JobActivityActivity$StartHourPicker extends JobActivityActivity.StartWheelListener {
    final JobActivityActivity owner;

    JobActivityActivity$StartHourPicker(JobActivityActivity activity) {
        activity.super();
        this.owner = activity;
    }

    @Override
    protected final long timeForIndex(int index) {
        long timeInMillis;
        if (JobActivityActivity.is24HourFormat(this.owner)) {
            JobActivity jobActivity = JobActivityActivity.getJobActivity(this.owner);
            if (jobActivity == null) {
                Intrinsics.throwNpe();
            }
            // Example: index 9 sets 09:00 on the same day, and the minutes are unchanged.
            timeInMillis = CalendarRanges.CalendarUtil.setField(jobActivity.startTime, Calendar.HOUR_OF_DAY, index).getTimeInMillis();
        } else {
            JobActivity jobActivity = JobActivityActivity.getJobActivity(this.owner);
            if (jobActivity == null) {
                Intrinsics.throwNpe();
            }
            // Starts from a calendar of the stored start time so only the hour of day changes
            // below.
            Calendar calendar2 = CalendarRanges.CalendarUtil.calendarOf(jobActivity.startTime);
            // The AM/PM half comes from the wheel's current position, not from the stored start
            // time.
            WheelPicker startAmpmWheelView = (WheelPicker) this.owner.findCachedView(R.id.startAmpmWheelView);
            Intrinsics.checkExpressionValueIsNotNull(startAmpmWheelView, "startAmpmWheelView");
            // Hour wheel index 0..11 stands for 1..12; the AM/PM wheel adds 12 hours
            calendar2.set(Calendar.HOUR_OF_DAY, startAmpmWheelView.getSelectedItemPosition() * 12 + (index + 1) % 12);
            timeInMillis = calendar2.getTimeInMillis();
        }
        return timeInMillis;
    }
}
