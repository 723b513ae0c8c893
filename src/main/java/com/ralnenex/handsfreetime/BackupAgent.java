/*
 * Registers a SharedPreferencesBackupHelper so Android backup covers the app's default shared
 * preferences file, whose name is the package name followed by "_preferences".
 */
package com.ralnenex.handsfreetime;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

import java.util.Arrays;

import unnamed.SoundUtilsKt;

/**
 * Backs up the application's default shared preferences.
 */

public final class BackupAgent extends BackupAgentHelper {
    @Override
    public final void onCreate() {
        super.onCreate();
        SoundUtilsKt.getEasyHours(this).getComponent();
        Context context = this.getApplicationContext();
        String[] stringArray = new String[1];
        // Builds the default shared preferences file name, for example
        // "com.ralnenex.handsfreetime_preferences".
        String format = String.format("%s_preferences",
                Arrays.copyOf(new Object[]{ this.getApplicationContext().getPackageName() }, 1));
        stringArray[0] = format;
        // The helper key "preferences" names this data set inside the backup, so changing it would
        // stop existing backups from matching on restore.
        this.addHelper("preferences", (BackupHelper) new SharedPreferencesBackupHelper(context, stringArray));
    }
}
