/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps): holds the bitmap a marker is
 * drawn with; not the library.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The stand-in's map view draws this bitmap for the marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
