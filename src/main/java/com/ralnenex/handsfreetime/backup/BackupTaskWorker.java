/*
 * Posts a reminder notification when the backup reminder setting is on and the last backup is
 * missing or older than 28 days. Scheduler.schedule enqueues the worker as unique periodic work.
 * Its constraints are storage not low, battery not low, a non-roaming network and, on API 23 and
 * later, device idle. The worker reads the "lastDatabaseBackup" setting, which ExportActivity
 * writes after a successful export. The notification's intent carries the sync action, limited to
 * this app's package.
 */
package com.ralnenex.handsfreetime.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralnenex.handsfreetime.R;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import unnamed.AppComponent;
import unnamed.CalendarRanges;
import unnamed.NotificationHelper;
import unnamed.AppSettings;
import unnamed.SoundUtilsKt;

public final class BackupTaskWorker extends Worker {
    public static final Scheduler scheduler = new Scheduler();
    @Inject
    public AppSettings preferences;
    @Inject
    public NotificationHelper messaging;
    public final Context context;

    public BackupTaskWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        // Settings and the notification helper are taken directly from the app component instead
        // of through inject, so both fields are set before doWork runs.
        AppComponent componentFor = (AppComponent) SoundUtilsKt.getEasyHours(this.context).getComponent();
        this.preferences = componentFor.getSettings();
        this.messaging = componentFor.getNotificationHelper();
    }

    @Override
    public ListenableWorker.Result doWork() {
        AppSettings preferences = this.preferences;
        // A missing backup time is read with the default 0 before it is converted to a Date.
        Date date = preferences.toDate(Long.valueOf(preferences.getLong(preferences.sharedPreferences, "lastDatabaseBackup", 0L)));
        AppSettings preferences2 = this.preferences;
        // remind when there was no backup in the last 28 days
        if (preferences2.isBackupReminderOn() && (date == null || date.compareTo(CalendarRanges.CalendarUtil.addField(Long.valueOf(System.currentTimeMillis()), Calendar.DATE, -28).getTime()) < 0)) {
            NotificationHelper messagingService = this.messaging;
            Context context = this.context;

            String packageName = context.getPackageName();
            // setPackage limits the intent to this app, so only its own components can resolve the
            // action.
            Intent intent = new Intent("easyhours.intent.action.SYNC").setPackage(packageName);

            String string = this.context.getString(R.string.backupReminderMessage);
            // The current time is used as the notification timestamp. doWork returns success
            // whether or not a notice was shown.
            messagingService.showNotification(context, intent, -100, string, System.currentTimeMillis());
        }
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }

    public static final class Scheduler {
        private Scheduler() {
        }

        public final void schedule(Context context) {
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            constraintsBuilder.setRequiresStorageNotLow(true);
            constraintsBuilder.setRequiresBatteryNotLow(true);
            constraintsBuilder.setRequiredNetworkType(NetworkType.NOT_ROAMING);
            // The device-idle constraint is added only on API 23 and later.
            if (Build.VERSION.SDK_INT >= 23) {
                constraintsBuilder.setRequiresDeviceIdle(true);
            }
            // runs every 14 days with a flex of 28 days
            PeriodicWorkRequest.Builder request = new PeriodicWorkRequest.Builder(BackupTaskWorker.class, 14L, TimeUnit.DAYS, 28L, TimeUnit.DAYS);
            request.addTag("synctask:sync");
            Constraints constraints = constraintsBuilder.build();
            request.setConstraints(constraints);
            // REPLACE cancels any earlier schedule under this name and reuses the same string as
            // the tag, so repeated calls leave one periodic job.
            WorkManager.getInstance().enqueueUniquePeriodicWork("synctask:sync", ExistingPeriodicWorkPolicy.REPLACE, request.build());
        }
    }
}
