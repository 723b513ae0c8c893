// Stand-in for Firebase JobDispatcher's Trigger: makes job triggers; not the library.
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    /** Run between windowStart and windowEnd seconds from now (for a recurring job: every window). */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}
