/*
 * Links the start time to a quick-time tab. getTime reports the stored start time and falls back
 * to the current time when there is no activity or start time. setTime passes the chosen value to
 * updateStartTime on the owning screen.
 */
package com.ralnenex.handsfreetime.activity;

import com.ralnenex.handsfreetime.model.JobActivity;

public final class JobActivityActivity$StartTimeValue extends JobActivityActivity.QuickTimeTabListener {
    final JobActivityActivity owner;

    JobActivityActivity$StartTimeValue(JobActivityActivity activity, String title) {
        activity.super(title);
        this.owner = activity;
    }

    @Override
    public final long getTime() {
        JobActivity jobActivity = JobActivityActivity.getJobActivity(this.owner);
        if (jobActivity != null) {
            Long startTime = jobActivity.startTime;
            if (startTime != null) {
                return startTime;
            }
        }
        // Falling back to now gives the tab a starting value even for an activity with no start
        // time yet.
        return System.currentTimeMillis();
    }

    @Override
    public final void setTime(long time) {
        JobActivityActivity.updateStartTime(this.owner, time);
    }
}
