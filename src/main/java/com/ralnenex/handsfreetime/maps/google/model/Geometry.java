/*
 * Maps the JSON "location" object of a geocoding result onto latLng.
 */
package com.ralnenex.handsfreetime.maps.google.model;

import com.squareup.moshi.Json;

public final class Geometry {

    @Json(name = "location") private LatLng latLng;

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
