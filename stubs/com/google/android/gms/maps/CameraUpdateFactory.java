/*
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps); not the library.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Only newCameraPosition exists; Google Maps' factory also offers newLatLng, zoomTo and others.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new NullPointerException("CameraPosition must not be null");
        }
        return new CameraUpdate(cameraPosition);
    }
}
