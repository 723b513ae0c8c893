// Stand-in for Firebase JobDispatcher's Driver: the scheduler a FirebaseJobDispatcher hands its
// jobs to; not the library.
package com.firebase.jobdispatcher;

public interface Driver {
    /** Schedules the job; 0 means it was accepted. */
    int schedule(Job job);

    /** Cancels the job with this tag; 0 means done. */
    int cancel(String tag);
}
