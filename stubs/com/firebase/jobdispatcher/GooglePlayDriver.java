// Stand-in for Firebase JobDispatcher's GooglePlayDriver: instead of Play services it hands each
// job to WorkManager (android.arch.work 1.0), as a unique one-time or periodic work request named
// by the job's tag, whose JobServiceWorker runs the job's service; not the library.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Bundle;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class GooglePlayDriver implements Driver {
    /** The app's WorkManager needs no context here; the callers hand theirs, as to the library. */
    public GooglePlayDriver(Context context) {
    }

    @Override
    public int schedule(Job job) {
        Data.Builder input = new Data.Builder()
                .putString(JobServiceWorker.KEY_SERVICE, job.service)
                .putString(JobServiceWorker.KEY_TAG, job.tag);
        for (String key : job.extras.keySet()) {
            putExtra(input, JobServiceWorker.EXTRA_PREFIX + key, job.extras.get(key));
        }
        Constraints.Builder constraints = new Constraints.Builder();
        if ((job.constraints & Constraint.ON_ANY_NETWORK) != 0) {
            constraints.setRequiredNetworkType(NetworkType.CONNECTED);
        }
        if ((job.constraints & Constraint.DEVICE_IDLE) != 0) {
            constraints.setRequiresDeviceIdle(true);
        }
        int start = job.trigger.windowStart;
        int end = job.trigger.windowEnd;
        if (job.recurring) {
            // once in every window: period = window end, flexible over the window's length
            // (WorkManager raises them to its minimums of 15 and 5 minutes)
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(JobServiceWorker.class,
                    end, TimeUnit.SECONDS, end - start, TimeUnit.SECONDS)
                    .setConstraints(constraints.build())
                    .setInputData(input.build())
                    .addTag(job.tag)
                    .build();
            // job.lifetime is never read, so the work outlives a reboot as WorkManager work does,
            // whatever lifetime was set; in the library, the job's lifetime decides that.
            WorkManager.getInstance().enqueueUniquePeriodicWork(job.tag, job.replaceCurrent
                    ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP, request);
        } else {
            // A one-time job waits only for its window's start and its constraints; the window's
            // end is not used here, while the library runs the job within the window.
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(JobServiceWorker.class)
                    .setInitialDelay(start, TimeUnit.SECONDS)
                    .setConstraints(constraints.build())
                    .setInputData(input.build())
                    .addTag(job.tag)
                    .build();
            WorkManager.getInstance().enqueueUniqueWork(job.tag, job.replaceCurrent
                    ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP, request);
        }
        return 0;
    }

    @Override
    public int cancel(String tag) {
        WorkManager.getInstance().cancelUniqueWork(tag);
        return 0;
    }

    /** The extras types WorkManager's Data can carry (the email job's attachments are a String[]). */
    private static void putExtra(Data.Builder input, String key, Object value) {
        if (value instanceof String) {
            input.putString(key, (String) value);
        } else if (value instanceof String[]) {
            input.putStringArray(key, (String[]) value);
        } else if (value instanceof Integer) {
            input.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            input.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            input.putDouble(key, (Double) value);
        } else if (value instanceof Boolean) {
            input.putBoolean(key, (Boolean) value);
        } else if (value != null) {
            throw new IllegalArgumentException("extras type not allowed: " + key + " " + value.getClass());
        }
    }

    static void readExtras(Data input, Bundle extras) {
        for (Map.Entry<String, Object> entry : input.getKeyValueMap().entrySet()) {
            if (!entry.getKey().startsWith(JobServiceWorker.EXTRA_PREFIX)) continue;
            String key = entry.getKey().substring(JobServiceWorker.EXTRA_PREFIX.length());
            Object value = entry.getValue();
            if (value instanceof String) {
                extras.putString(key, (String) value);
            } else if (value instanceof String[]) {
                extras.putStringArray(key, (String[]) value);
            } else if (value instanceof Integer) {
                extras.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                extras.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                extras.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                extras.putBoolean(key, (Boolean) value);
            }
        }
    }
}
