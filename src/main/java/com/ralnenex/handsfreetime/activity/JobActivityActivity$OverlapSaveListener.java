package com.ralnenex.handsfreetime.activity;

import java.util.Set;

import unnamed.lu;

final class JobActivityActivity$OverlapSaveListener implements lu.i {
    final JobActivityActivity this$0;
    final String $title;
    final Set $activities;

    JobActivityActivity$OverlapSaveListener(JobActivityActivity activity, String title, Set activities) {
        this.this$0 = activity;
        this.$title = title;
        this.$activities = activities;
    }

    @Override
    public final void a(lu dialog) {
        // The current dialog is passed on so the replace step can close it along with its own.
        JobActivityActivity.showReplaceDialog(this.this$0, dialog, this.$title, this.$activities);
    }
}
