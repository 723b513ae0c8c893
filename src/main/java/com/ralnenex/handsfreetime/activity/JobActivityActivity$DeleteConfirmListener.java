/*
 * Handles the confirm button of the delete dialog. It plays a sound, deletes the screen's current
 * JobActivity from the store, sets RESULT_OK with the screen's result intent, logs the event and
 * closes the screen.
 */
package com.ralnenex.handsfreetime.activity;

import android.app.Activity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnenex.handsfreetime.ApplicationActivity;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.JobActivity;

import kotlin.jvm.internal.Intrinsics;

import unnamed.JobActivityStore;
import unnamed.SoundUtilsKt;

final class JobActivityActivity$DeleteConfirmListener implements MaterialDialog.SingleButtonCallback {
    final JobActivityActivity this$0;

    JobActivityActivity$DeleteConfirmListener(JobActivityActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        SoundUtilsKt.playResource(this.this$0, R.raw.quick_snap);
        JobActivityStore jobActivityStore = this.this$0.getJobActivityStore();
        JobActivity jobActivity = JobActivityActivity.getJobActivity(this.this$0);
        // The sound has already played, but a missing activity throws here before anything is
        // deleted or any result is set.
        if (jobActivity == null) {
            Intrinsics.throwNpe();
        }
        jobActivityStore.delete(jobActivity);
        // The result is set before finishActivity so the calling screen receives RESULT_OK and the
        // intent.
        this.this$0.setResult(Activity.RESULT_OK, JobActivityActivity.getResultIntent(this.this$0));
        ApplicationActivity.trackEventWithDefaults(this.this$0, "onDeleteActivity", null, 6);
        JobActivityActivity.finishActivity(this.this$0);
    }
}
