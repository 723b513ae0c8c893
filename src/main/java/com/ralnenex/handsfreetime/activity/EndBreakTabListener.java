/*
 * Links the end-break preset tabs to the activity's endBreakTime instead of a private field.
 * Reading falls back to the current time when no end break is set. Writing truncates the value to
 * the minute, shows it in the end label and moves the end wheels to match. TimeTabListener is an
 * inner class of the activity, so the constructor binds it to the activity with activity.super.
 */
package com.ralnenex.handsfreetime.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

import java.util.Calendar;
import unnamed.CalendarRanges;

public final class EndBreakTabListener extends JobActivitySplitActivity.TimeTabListener {
    final JobActivitySplitActivity outerActivity;

    EndBreakTabListener(JobActivitySplitActivity activity, String tabName) {
        activity.super(tabName);
        this.outerActivity = activity;
    }

    @Override
    public final long getTimeMillis() {
        Long endTime = JobActivitySplitActivity.getEndBreakTime(outerActivity);
        return endTime != null ? endTime.longValue() : System.currentTimeMillis();
    }

    @Override
    public final void setTimeMillis(long value) {
        JobActivitySplitActivity activity = outerActivity;
        // Seconds and milliseconds are dropped before storing. The label and the wheels are then
        // refreshed from the stored field, so all three show the same minute. For example, the
        // noon preset on 14:37:52 stores 12:00 of that day.
        JobActivitySplitActivity.setEndBreakTime(activity, Long.valueOf(CalendarRanges.CalendarUtil.truncate(Long.valueOf(value), Calendar.MINUTE).getTimeInMillis()));
        TextView timeView = (TextView) outerActivity.findCachedView(R.id.endBreakTimeView);
        String text;
        if (JobActivitySplitActivity.getEndBreakTime(outerActivity) == null) {
            text = "";
        } else {
            text = JobActivitySplitActivity.getTimeFormatter(outerActivity).formatDate(JobActivitySplitActivity.getEndBreakTime(outerActivity));
        }

        timeView.setText(text);
        JobActivitySplitActivity pickerActivity = outerActivity;
        Long endTime = JobActivitySplitActivity.getEndBreakTime(outerActivity);
        LinearLayout endWheelsView = (LinearLayout) outerActivity.findCachedView(R.id.endWheelsView);
        WheelPicker dateWheel = (WheelPicker) outerActivity.findCachedView(R.id.endBreakDateWheelView);
        WheelPicker hourWheel = (WheelPicker) outerActivity.findCachedView(R.id.endBreakHourWheelView);
        WheelPicker minuteWheel = (WheelPicker) outerActivity.findCachedView(R.id.endBreakMinuteWheelView);
        WheelPicker ampmWheel = (WheelPicker) outerActivity.findCachedView(R.id.endBreakAmpmWheelView);
        JobActivitySplitActivity.setupPickers(pickerActivity, endTime, endWheelsView, dateWheel, hourWheel, minuteWheel, ampmWheel);
    }
}
