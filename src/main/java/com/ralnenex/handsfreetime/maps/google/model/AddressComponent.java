/*
 * A Moshi-mapped component of a geocoding address. It holds a long name, a short name and a list
 * of type tags. Each is* check tests whether types contains one fixed tag. A component can carry
 * several tags, so more than one check can be true at once.
 */
package com.ralnenex.handsfreetime.maps.google.model;

import com.squareup.moshi.Json;

import kotlin.collections.ArraysKt;

public final class AddressComponent {
    @Json(name = "long_name") private String longName;
    @Json(name = "short_name") private String shortName;
    /**
     * Null when the JSON has no "types" field. Every is* method then returns false instead of
     * throwing.
     */
    @Json(name = "types") private String[] types;

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String[] getTypes() {
        return types;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    public boolean isStreetNumber() {
        // Matching is exact and case-sensitive, so "Street_Number" does not count.
        return types != null && ArraysKt.contains(types, "street_number");
    }

    public boolean isRoute( ) {
        return types != null && ArraysKt.contains(types, "route");
    }

    public boolean isCountry( ) {
        return types != null && ArraysKt.contains(types, "country");
    }

    public boolean isAdministrativeAreaLevel1( ) {
        return types != null && ArraysKt.contains(types, "administrative_area_level_1");
    }

    public boolean isAdministrativeAreaLevel2( ) {
        return types != null && ArraysKt.contains(types, "administrative_area_level_2");
    }

    public boolean isPostalCode( ) {
        return types != null && ArraysKt.contains(types, "postal_code");
    }

    public boolean isLocality( ) {
        return types != null && ArraysKt.contains(types, "locality");
    }

    public boolean isNaturalFeature( ) {
        return types != null && ArraysKt.contains(types, "natural_feature");
    }

    public boolean isPremise( ) {
        return types != null && ArraysKt.contains(types, "premise");
    }


}
