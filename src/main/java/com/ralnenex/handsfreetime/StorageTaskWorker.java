/*
 * Deletes old stored files on a recurring background schedule. Scheduler.schedule builds a
 * periodic request that needs the battery not to be low and, on API 23 and later, the device to be
 * idle. It then hands that request to WorkManager. When WorkManager later builds the worker, the
 * constructor fills the injected AppCache, and doWork uses it.
 */
package com.ralnenex.handsfreetime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import unnamed.AppComponent;
import unnamed.AppCache;
import unnamed.SoundUtilsKt;

/**
 * Periodic worker that deletes old stored files each time it runs. Scheduler enqueues it under the
 * fixed name "storagetask".
 */
public final class StorageTaskWorker extends Worker {
    /**
     * Single shared scheduler instance. Its private constructor means callers can only use this
     * one.
     */
    public static final Scheduler scheduler = new Scheduler();
    @Inject
    public AppCache storage;
    public final Context context;

    public StorageTaskWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        // Injection runs inside the constructor, so storage is already set when WorkManager calls
        // doWork.
        SoundUtilsKt.getEasyHours(this.context).getComponent().inject(this);
    }

    @Override
    public ListenableWorker.Result doWork() {
        AppCache storage = this.storage;
        // Files older than 2 days are deleted. Success is returned once that returns.
        storage.deleteOldFiles(2);
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }

    public static final class Scheduler {
        private Scheduler() {
        }

        @SuppressLint("NewApi")
        public final void schedule(Context context) {
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            // requires battery not low
            constraintsBuilder.setRequiresBatteryNotLow(true);
            // The device-idle constraint is requested only on API 23 and later.
            if (Build.VERSION.SDK_INT >= 23) {
                constraintsBuilder.setRequiresDeviceIdle(true);
            }
            // runs every 2 days with a flex of 7 days
            WorkRequest.Builder request = new PeriodicWorkRequest.Builder(StorageTaskWorker.class, 2L, TimeUnit.DAYS, 7L, TimeUnit.DAYS);
            request.addTag("storagetask");
            Constraints constraints = constraintsBuilder.build();
            request.setConstraints(constraints);
            // REPLACE cancels any pending work under this unique name and starts a fresh schedule,
            // so repeated calls to schedule leave a single periodic job.
            WorkManager.getInstance().enqueueUniquePeriodicWork("storagetask", ExistingPeriodicWorkPolicy.REPLACE, (PeriodicWorkRequest) request.build());
        }
    }
}
