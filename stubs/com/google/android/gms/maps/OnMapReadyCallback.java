/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps): told when
 * SupportMapFragment's GoogleMap is ready; not the library.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
