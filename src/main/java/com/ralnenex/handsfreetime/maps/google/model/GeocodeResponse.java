package com.ralnenex.handsfreetime.maps.google.model;

/**
 * The geocode API's answer, read by Moshi. results is null when the key is absent.
 */
public final class GeocodeResponse {
    private GeocodeResult[] results;

    public GeocodeResult[] getResults() {
        return results;
    }
}
