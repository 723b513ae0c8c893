package com.ralnenex.handsfreetime.share;

import com.google.android.gms.common.GoogleApiAvailability;

import unnamed.beh;
import unnamed.bev;

final class GoogleApiAvailabilityProvider extends bev implements beh {
    public static final GoogleApiAvailabilityProvider INSTANCE = new GoogleApiAvailabilityProvider();

    GoogleApiAvailabilityProvider() {
        super(0);
    }

    @Override
    public final Object a() {
        return GoogleApiAvailability.getInstance();
    }
}
