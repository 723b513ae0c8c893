// Stand-in for Firebase JobDispatcher's Lifetime: how long a scheduled job is kept; not the
// library. WorkManager keeps every job across reboots, so FOREVER is what the driver gives.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
