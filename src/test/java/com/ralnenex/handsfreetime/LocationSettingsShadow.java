package com.ralnenex.handsfreetime;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in at the edge of the Play services app, which these machines lack: it answers the
 * location settings check with GPS and network location usable, as a phone with location on does.
 * Use with {@code @Config(shadows = LocationSettingsShadow.class, instrumentedPackages = LocationSettingsShadow.CLASS)}.
 */
@Implements(com.google.android.gms.location.SettingsClient.class)
public class LocationSettingsShadow {
    public static final String CLASS = "com.google.android.gms.location.SettingsClient";

    @Implementation
    protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsResponse response = new LocationSettingsResponse();
        response.setResult(new LocationSettingsResult(Status.RESULT_SUCCESS,
                new LocationSettingsStates(true, true, false, true, true, false)));
        return Tasks.forResult(response);
    }
}
