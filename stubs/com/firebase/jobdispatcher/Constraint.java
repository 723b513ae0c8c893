// Stand-in for Firebase JobDispatcher's Constraint: the constraint flags a job may carry; not
// the library.
package com.firebase.jobdispatcher;

public final class Constraint {
    /** Run only while some network is connected. */
    public static final int ON_ANY_NETWORK = 1 << 1;
    /** Run only while the device is idle. */
    public static final int DEVICE_IDLE = 1 << 3;

    private Constraint() {
    }
}
