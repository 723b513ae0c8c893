// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: builds jobs and hands them to its
// Driver; not the library.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }
}
