package com.ralnenex.handsfreetime.activity;

import com.ralnenex.handsfreetime.model.JobActivity;

import unnamed.lu;

final class JobActivityActivity$SaveListener implements lu.i {
    final JobActivityActivity this$0;
    final JobActivity $jobActivity;
    final Long $startTime;
    final Long $endTime;

    JobActivityActivity$SaveListener(JobActivityActivity activity, JobActivity jobActivity, Long startTime, Long endTime) {
        this.this$0 = activity;
        this.$jobActivity = jobActivity;
        this.$startTime = startTime;
        this.$endTime = endTime;
    }

    @Override
    public final void a(lu dialog) {
        // Both times are unboxed here, so they must be non-null when the listener is built or a
        // press throws.
        JobActivityActivity.resolveOverlap(this.this$0, this.$jobActivity, this.$startTime.longValue(), this.$endTime.longValue(), dialog);
    }
}
