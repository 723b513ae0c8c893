/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps): the camera position a move or an
 * animation of the stand-in GoogleMap ends at; not the library.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
