package com.ralnenex.handsfreetime.maps.google.model;

import com.squareup.moshi.Json;

/**
 * One place in a geocode answer. Moshi maps the snake_case JSON keys onto these fields; any field
 * may be null when its key is absent.
 */
public final class GeocodeResult {
    private Geometry geometry;
    @Json(name = "address_components") private AddressComponent[] addressComponents;
    @Json(name = "formatted_address") private String formattedAddress;

    public Geometry getGeometry() {
        return geometry;
    }

    public AddressComponent[] getAddressComponents() {
        return addressComponents;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
