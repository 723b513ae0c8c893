/*
 * Links the start-break preset tabs to the activity's startBreakTime instead of a private field.
 * Reading falls back to the current time when no start break is set. Writing truncates the value
 * to the minute, shows it in the start label and moves the start wheels to match. TimeTabListener
 * is an inner class of the activity, so the constructor binds it to the activity with
 * activity.super.
 */
package com.ralnenex.handsfreetime.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

import java.util.Calendar;
import unnamed.CalendarRanges;

public final class StartBreakTabListener extends JobActivitySplitActivity.TimeTabListener {
    final JobActivitySplitActivity outerActivity;

    StartBreakTabListener(JobActivitySplitActivity activity, String tabName) {
        activity.super(tabName);
        this.outerActivity = activity;
    }

    @Override
    public final long getTimeMillis() {
        Long startTime = JobActivitySplitActivity.getStartBreakTime(outerActivity);
        return startTime != null ? startTime.longValue() : System.currentTimeMillis();
    }

    @Override
    public final void setTimeMillis(long value) {
        JobActivitySplitActivity activity = outerActivity;
        // Seconds and milliseconds are dropped before storing. The label and the start wheels are
        // then refreshed from the stored field, so all three agree. For example, the 45 tab on
        // 09:12:30 stores 09:45.
        JobActivitySplitActivity.setStartBreakTime(activity, Long.valueOf(CalendarRanges.CalendarUtil.truncate(Long.valueOf(value), Calendar.MINUTE).getTimeInMillis()));
        TextView timeView = (TextView) outerActivity.findCachedView(R.id.startBreakTimeView);
        String text;
        if (JobActivitySplitActivity.getStartBreakTime(outerActivity) == null) {
            text = "";
        } else {
            text = JobActivitySplitActivity.getTimeFormatter(outerActivity).formatDate(JobActivitySplitActivity.getStartBreakTime(outerActivity));
        }

        timeView.setText(text);
        JobActivitySplitActivity pickerActivity = outerActivity;
        Long startTime = JobActivitySplitActivity.getStartBreakTime(outerActivity);
        LinearLayout startWheelsView = (LinearLayout) outerActivity.findCachedView(R.id.startWheelsView);
        WheelPicker dateWheel = (WheelPicker) outerActivity.findCachedView(R.id.startBreakDateWheelView);
        WheelPicker hourWheel = (WheelPicker) outerActivity.findCachedView(R.id.startBreakHourWheelView);
        WheelPicker minuteWheel = (WheelPicker) outerActivity.findCachedView(R.id.startBreakMinuteWheelView);
        WheelPicker ampmWheel = (WheelPicker) outerActivity.findCachedView(R.id.startBreakAmpmWheelView);
        JobActivitySplitActivity.setupPickers(pickerActivity, startTime, startWheelsView, dateWheel, hourWheel, minuteWheel, ampmWheel);
    }
}
