package com.ralnenex.handsfreetime.activity;

import unnamed.lu;

final class JobActivityActivity$OverlapDismissListener implements lu.i {
    /**
     * Holds no state, so one shared instance serves every dialog. It only closes the dialog it is
     * given.
     */
    public static final JobActivityActivity$OverlapDismissListener INSTANCE = new JobActivityActivity$OverlapDismissListener();

    @Override
    public final void a(lu dialog) {
        dialog.dismiss();
    }
}
