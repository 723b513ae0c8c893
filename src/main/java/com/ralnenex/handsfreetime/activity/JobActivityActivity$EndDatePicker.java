/*
 * Turns an end date wheel position into an end time by moving the stored end time by the number of
 * days the wheel moved. Hour and minute stay the same. onWheelSelected stores the index of the
 * current end day in lastIndex before the base listener runs. timeForIndex takes the difference
 * from that index and then records the new one.
 */
package com.ralnenex.handsfreetime.activity;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.Calendar;
import kotlin.jvm.internal.Intrinsics;

import unnamed.CalendarRanges;
import unnamed.DateList;

public final class JobActivityActivity$EndDatePicker extends JobActivityActivity.EndWheelListener {
    /**
     * Null until the first selection; while null, timeForIndex treats the shift as zero days.
     */
    private Integer lastIndex;
    final JobActivityActivity owner;

    JobActivityActivity$EndDatePicker(JobActivityActivity activity) {
        activity.super();
        this.owner = activity;
    }

    @Override
    public final void onWheelSelected(int index) {
        // The wheel's data must be a DateList for indexOfDate to be called; other data fails the
        // cast.
        WheelPicker endDateWheelView = (WheelPicker) this.owner.findCachedView(R.id.endDateWheelView);
        Intrinsics.checkExpressionValueIsNotNull(endDateWheelView, "endDateWheelView");
        // Recorded before super runs, so timeForIndex measures the day shift from the position of
        // the stored end day.
        this.lastIndex = Integer.valueOf(((DateList) endDateWheelView.getData()).indexOfDate(
                JobActivityActivity.getJobActivity(this.owner).endTime));
        super.onWheelSelected(index);
    }

    @Override
    protected final long timeForIndex(int index) {
        JobActivity jobActivity = JobActivityActivity.getJobActivity(this.owner);
        if (jobActivity == null) {
            Intrinsics.throwNpe();
        }
        Long endTime = jobActivity.endTime;
        Integer num = this.lastIndex;
        // Example: lastIndex 3 and index 5 give +2 days, and index 1 gives −2; a null lastIndex
        // gives index − index = 0.
        int daysDiff = index - (num != null ? num.intValue() : index);
        long timeInMillis = CalendarRanges.CalendarUtil.addField(endTime, Calendar.DATE, daysDiff).getTimeInMillis();
        // Recording the index means a second call with the same index gives a 0-day shift rather
        // than moving the date again.
        this.lastIndex = Integer.valueOf(index);
        return timeInMillis;
    }
}
