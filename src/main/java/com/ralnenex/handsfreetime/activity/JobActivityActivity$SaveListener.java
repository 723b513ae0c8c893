/*
 * Holds a job activity and its chosen start and end times. When its button is pressed, it passes
 * them and the pressed dialog to insertIntoOverlap on the owning screen.
 */
package com.ralnenex.handsfreetime.activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnenex.handsfreetime.model.JobActivity;


final class JobActivityActivity$SaveListener implements MaterialDialog.SingleButtonCallback {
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
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        // The times are unboxed only on click, so a null start or end throws here rather than when
        // the listener is built.
        JobActivityActivity.insertIntoOverlap(this.this$0, this.$jobActivity, this.$startTime.longValue(), this.$endTime.longValue(), dialog);
    }
}
