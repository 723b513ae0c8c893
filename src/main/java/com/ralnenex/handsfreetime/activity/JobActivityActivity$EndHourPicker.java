/*
 * Turns the end hour wheel position into an end time, with one branch for 24-hour mode and one for
 * 12-hour mode. In 24-hour mode the index is the hour of day. In 12-hour mode the hour comes from
 * the index together with the position of the end AM/PM wheel. In both branches the date and
 * minutes of the stored end time are kept.
 */
package com.ralnenex.handsfreetime.activity;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

import unnamed.CalendarRanges;

public final class JobActivityActivity$EndHourPicker extends JobActivityActivity.EndWheelListener {
    final JobActivityActivity owner;

    JobActivityActivity$EndHourPicker(JobActivityActivity activity) {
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
            // Example: index 14 sets 14:00 on the same day, and the minutes are unchanged.
            timeInMillis = CalendarRanges.CalendarUtil.setField(jobActivity.endTime, Calendar.HOUR_OF_DAY, index).getTimeInMillis();
        } else {
            JobActivity jobActivity = JobActivityActivity.getJobActivity(this.owner);
            if (jobActivity == null) {
                Intrinsics.throwNpe();
            }
            // Starts from a calendar of the stored end time so only the hour of day changes below.
            Calendar endTimeCal = CalendarRanges.CalendarUtil.calendarOf(jobActivity.endTime);
            // The AM/PM half comes from the wheel's current position, not from the stored end
            // time.
            WheelPicker endAmpmWheelView = (WheelPicker) this.owner.findCachedView(R.id.endAmpmWheelView);
            Intrinsics.checkExpressionValueIsNotNull(endAmpmWheelView, "endAmpmWheelView");
            // Hour wheel index 0..11 stands for 1..12; the AM/PM wheel adds 12 hours
            endTimeCal.set(Calendar.HOUR_OF_DAY, endAmpmWheelView.getSelectedItemPosition() * 12 + (index + 1) % 12);
            timeInMillis = endTimeCal.getTimeInMillis();
        }
        return timeInMillis;
    }
}
