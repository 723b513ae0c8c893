package com.ralnenex.handsfreetime.activity;

import unnamed.lu;

final class JobActivityActivity$DismissListener implements lu.i {
    /**
     * Holds no state, so one shared instance serves every dialog. It only closes the dialog it is
     * given.
     */
    public static final JobActivityActivity$DismissListener INSTANCE = new JobActivityActivity$DismissListener();

    @Override
    public final void a(lu dialog) {
        dialog.dismiss();
    }
}
