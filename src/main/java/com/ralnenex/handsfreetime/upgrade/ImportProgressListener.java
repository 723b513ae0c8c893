/*
 * Forwards database-import progress to the import screen: each moved item sets the progress dialog
 * to fromPosition + 1, and once fromPosition reaches toPosition the success dialog is shown.
 */
package com.ralnenex.handsfreetime.upgrade;

import com.afollestad.materialdialogs.MaterialDialog;

import unnamed.ItemMoveListener;

public final class ImportProgressListener implements ItemMoveListener {

    final ImportActivity activity;

    @Override
    public final void onItemMoved(int fromPosition, int toPosition) {
        MaterialDialog progressDialog = ImportActivity.access$getProgressDialog$p(this.activity);
        if (progressDialog != null) {
            progressDialog.setProgress(fromPosition + 1);
        }
        if (fromPosition >= toPosition) {
            ImportActivity.access$showSuccess(this.activity);
        }
    }

    ImportProgressListener(ImportActivity importActivity) {
        this.activity = importActivity;
    }
}
