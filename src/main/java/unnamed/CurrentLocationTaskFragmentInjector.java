/*
 * Sets the LocationManager that CurrentLocationTaskFragment uses by writing straight into the
 * fragment's field.
 */
package unnamed;

import android.location.LocationManager;

import com.ralnenex.handsfreetime.maps.CurrentLocationTaskFragment;

public final class CurrentLocationTaskFragmentInjector {
    public static final void injectLocationManager(CurrentLocationTaskFragment fragment, LocationManager locationManager) {
        fragment.locationManager = locationManager;
    }
}
