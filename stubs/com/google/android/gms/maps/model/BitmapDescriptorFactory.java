/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps): wraps a bitmap as a
 * marker icon; not the library.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new NullPointerException("null bitmap");
        }
        return new BitmapDescriptor(image);
    }
}
