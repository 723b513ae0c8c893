/*
 * Links the end time to a quick-time tab. getTime reports the stored end time and falls back to
 * the current time when there is no activity or end time. setTime passes the chosen value to
 * updateEndTime on the owning screen.
 */
package com.ralnenex.handsfreetime.activity;

import com.ralnenex.handsfreetime.model.JobActivity;

public final class JobActivityActivity$EndTimeValue extends JobActivityActivity.QuickTimeTabListener {
    final JobActivityActivity owner;

    JobActivityActivity$EndTimeValue(JobActivityActivity activity, String title) {
        activity.super(title);
        this.owner = activity;
    }

    @Override
    public final long getTime() {
        JobActivity jobActivity = JobActivityActivity.getJobActivity(this.owner);
        if (jobActivity != null) {
            Long endTime = jobActivity.endTime;
            if (endTime != null) {
                return endTime;
            }
        }
        // Falling back to now gives the tab a starting value even for an activity with no end time
        // yet.
        return System.currentTimeMillis();
    }

    @Override
    public final void setTime(long time) {
        JobActivityActivity.updateEndTime(this.owner, time);
    }
}
