// Stand-in for Crashlytics: a Fabric kit that reports no crashes and keeps no log; not the
// library.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {
    private Crashlytics() {
    }

    /** Would add the message to the next crash report; there are none. */
    public static void log(String message) {
    }

    public static final class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
