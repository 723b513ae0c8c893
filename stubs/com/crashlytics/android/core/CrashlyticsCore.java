// Stand-in for Crashlytics' CrashlyticsCore: the crash-reporting core, which here reports
// nothing whether disabled or not; not the library.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public final class CrashlyticsCore extends Kit {
    private CrashlyticsCore() {
    }

    public static final class Builder {
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
