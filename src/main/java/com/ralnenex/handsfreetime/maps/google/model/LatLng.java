package com.ralnenex.handsfreetime.maps.google.model;

/**
 * A point of a geocode answer, in degrees, read by Moshi from the keys "lat" and "lng".
 */
public final class LatLng {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
