package com.ralnenex.handsfreetime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import unnamed.AppComponent;
import unnamed.Storage;
import unnamed.Utils;
import unnamed.gi;
import unnamed.ji;
import unnamed.kj;
import unnamed.ti;
import unnamed.zi;

/**
 * Periodic worker that records a storage event each time it runs. Scheduler enqueues it under the
 * fixed name "storagetask".
 */
public final class StorageTaskWorker extends Worker {
    public static final Scheduler scheduler = new Scheduler();
    @Inject
    public Storage storage;
    public final Context context;

    public StorageTaskWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        AppComponent componentFor = (AppComponent) Utils.componentFor(this.context);
        this.storage = componentFor.storageProvider.get();
    }

    @Override
    public ListenableWorker.Result doWork() {
        Storage storage = this.storage;
        // 2 is the only value this worker records. Success is returned once record returns.
        storage.record(2);
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }

    public static final class Scheduler {
        private Scheduler() {
        }

        @SuppressLint("NewApi")
        public final void schedule(Context context) {
            gi.a constraintsBuilder = new gi.a();
            // requires battery not low
            constraintsBuilder.d = true;
            // This flag is set only on API 23 and above. SuppressLint on schedule silences the
            // NewApi lint check here.
            if (Build.VERSION.SDK_INT >= 23) {
                constraintsBuilder.b = true;
            }
            // runs every 2 days with a flex of 7 days
            zi.a request = new ti.a(StorageTaskWorker.class, 2L, TimeUnit.DAYS, 7L, TimeUnit.DAYS);
            request.d.add("storagetask");
            gi constraints = new gi(constraintsBuilder);
            request.c.j = constraints;
            // This name must match the tag added above. Keep both strings in step when renaming.
            kj.a(context).a("storagetask", ji.REPLACE, (ti) request.a());
        }
    }
}
