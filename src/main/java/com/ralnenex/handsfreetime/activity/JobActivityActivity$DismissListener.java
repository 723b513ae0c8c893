/*
 * Dialog button callback that only dismisses its own dialog; it has no state, so the single
 * INSTANCE can be shared.
 */
package com.ralnenex.handsfreetime.activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class JobActivityActivity$DismissListener implements MaterialDialog.SingleButtonCallback {
    public static final JobActivityActivity$DismissListener INSTANCE = new JobActivityActivity$DismissListener();

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
