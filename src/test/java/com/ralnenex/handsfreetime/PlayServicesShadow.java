package com.ralnenex.handsfreetime;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in at the edge of the Play services app, which these machines lack: it answers that
 * Play services is available, so the app takes the path it takes on a phone. Use with
 * {@code @Config(shadows = PlayServicesShadow.class, instrumentedPackages = PlayServicesShadow.CLASS)}.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {
    public static final String CLASS = "com.google.android.gms.common.GoogleApiAvailability";

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minVersion) {
        return ConnectionResult.SUCCESS;
    }
}
