// Part of the Firebase JobDispatcher stand-in (no such class in the library): the WorkManager
// worker that GooglePlayDriver schedules. It binds the job's JobService, runs the job there with
// its tag and extras, and turns the result into the WorkManager result.
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class JobServiceWorker extends Worker {
    static final String KEY_SERVICE = "com.firebase.jobdispatcher.service";
    static final String KEY_TAG = "com.firebase.jobdispatcher.tag";
    static final String EXTRA_PREFIX = "com.firebase.jobdispatcher.extra.";

    public JobServiceWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public Result doWork() {
        Data input = getInputData();
        final String tag = input.getString(KEY_TAG);
        final Bundle extras = new Bundle();
        GooglePlayDriver.readExtras(input, extras);
        Context context = getApplicationContext();
        Intent intent = new Intent(JobService.ACTION_EXECUTE).setClassName(context, input.getString(KEY_SERVICE));
        Connection connection = new Connection();
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return Result.failure();
        }
        try {
            // the connection arrives on the main thread
            if (!connection.connected.await(1, TimeUnit.MINUTES) || connection.service == null) {
                return Result.retry();
            }
            // runJob runs the job to its end on this worker thread; the library's JobService
            // instead gets onStartJob on the main thread and may finish later through jobFinished.
            int result = connection.service.runJob(new JobParameters() {
                @Override
                public String getTag() {
                    return tag;
                }

                @Override
                public Bundle getExtras() {
                    return extras;
                }
            });
            if (result == JobService.RESULT_SUCCESS) return Result.success();
            if (result == JobService.RESULT_FAIL_RETRY) return Result.retry();
            return Result.failure();
        } catch (InterruptedException e) {
            return Result.retry();
        } finally {
            context.unbindService(connection);
        }
    }

    private static final class Connection implements ServiceConnection {
        final CountDownLatch connected = new CountDownLatch(1);
        volatile JobService service;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof JobService.LocalBinder) {
                service = ((JobService.LocalBinder) binder).getService();
            }
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
