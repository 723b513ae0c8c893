// Stand-in for Firebase JobDispatcher's SimpleJobService: a JobService whose job is the one
// method onRunJob, run off the main thread; not the library.
package com.firebase.jobdispatcher;

public abstract class SimpleJobService extends JobService {
    /** Returns RESULT_SUCCESS, or RESULT_FAIL_RETRY to have the job run again later. */
    public abstract int onRunJob(JobParameters job);

    @Override
    final int runJob(JobParameters job) {
        return onRunJob(job);
    }
}
