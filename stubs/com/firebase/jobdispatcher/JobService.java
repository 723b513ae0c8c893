// Stand-in for Firebase JobDispatcher's JobService: an android.app.Service that the scheduler
// binds to and runs a job in; not the library.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class JobService extends Service {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL_RETRY = 1;

    /** The action JobServiceWorker binds with (a service may list it in its intent-filter). */
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    /** Runs the job on the calling (background) thread and returns a RESULT_ code. */
    abstract int runJob(JobParameters job);

    @Override
    public final IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /** Handed to the binding JobServiceWorker, which runs the job through it. */
    final class LocalBinder extends Binder {
        JobService getService() {
            return JobService.this;
        }
    }
}
