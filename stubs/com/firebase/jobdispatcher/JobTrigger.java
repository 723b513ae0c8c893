// Stand-in for Firebase JobDispatcher's JobTrigger: an execution window in seconds, made by
// Trigger.executionWindow; not the library.
package com.firebase.jobdispatcher;

public final class JobTrigger {
    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
