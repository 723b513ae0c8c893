/*
 * Holds the owning screen, a title and the overlapping activities. When its button is pressed, it
 * passes the pressed dialog, the title and the set to confirmReplace, which takes the flow to the
 * next step.
 */
package com.ralnenex.handsfreetime.activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Set;

final class JobActivityActivity$OverlapSaveListener implements MaterialDialog.SingleButtonCallback {
    final JobActivityActivity this$0;
    final String $title;
    final Set $activities;

    JobActivityActivity$OverlapSaveListener(JobActivityActivity activity, String title, Set activities) {
        this.this$0 = activity;
        this.$title = title;
        this.$activities = activities;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        JobActivityActivity.confirmReplace(this.this$0, dialog, this.$title, this.$activities);
    }
}
