/*
 * Stand-in for Google Maps' LocationSource (play-services-maps): the app's provider of the
 * my-location fixes; the stand-in GoogleMap activates it while the my-location layer is on; not
 * the library.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
