/*
 * Click listener that routes on an action code to its owning BackupRestoreActivity. Code 0 starts
 * export, 1 starts import, and 2 flips the backup reminder switch and stores the new state. The
 * owner is held as an Object and cast on every click, so it must be a BackupRestoreActivity.
 */
package com.ralnenex.handsfreetime.backup;

import android.view.View;

import android.support.v7.widget.SwitchCompat;

import com.ralnenex.handsfreetime.R;

import unnamed.AppSettings;

public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final java.lang.Object owner;

    @Override
    public final void onClick(View it) {
        switch (this.action) {
            case 0:  {
                ((BackupRestoreActivity)this.owner).startExport();
                return;
            }

            case 1:  {
                ((BackupRestoreActivity)this.owner).startImport();
                return;
            }

            case 2:  {
                // toggle the reminder switch and persist the change
                SwitchCompat backupReminderEnabled = (SwitchCompat)((BackupRestoreActivity)this.owner).findViewCached(R.id.backupReminderEnabled);
                SwitchCompat reminderSwitch = (SwitchCompat)((BackupRestoreActivity)this.owner).findViewCached(R.id.backupReminderEnabled);
                // Both variables refer to the same cached switch, so this sets the switch to the
                // opposite of its current state.
                backupReminderEnabled.setChecked(!reminderSwitch.isChecked());
                boolean backupReminderOn = ((BackupRestoreActivity)this.owner).preferences.isBackupReminderOn();
                reminderSwitch = (SwitchCompat)((BackupRestoreActivity)this.owner).findViewCached(R.id.backupReminderEnabled);
                // Tracking the event and writing the preference happen only when the new switch
                // state differs from the stored value. If they already match, nothing is written.
                if (backupReminderOn != reminderSwitch.isChecked()) {
                    BackupRestoreActivity activity = (BackupRestoreActivity)this.owner;
                    reminderSwitch = (SwitchCompat)activity.findViewCached(R.id.backupReminderEnabled);
                    activity.trackEvent("onBackupReminderChange", "status", reminderSwitch.isChecked() ? "on" : "off");
                    AppSettings preferences = ((BackupRestoreActivity)this.owner).preferences;
                    reminderSwitch = (SwitchCompat)((BackupRestoreActivity)this.owner).findViewCached(R.id.backupReminderEnabled);
                    boolean isChecked = reminderSwitch.isChecked();
                    preferences.put(preferences.sharedPreferences, "backupReminder", Boolean.valueOf(isChecked));
                }

                return;
            }

            // Any other action code throws a NullPointerException.
            default:
                throw null;
        }
    }

    public ClickHandler(int action, java.lang.Object owner) {
        this.action = action;
        this.owner = owner;
    }
}
