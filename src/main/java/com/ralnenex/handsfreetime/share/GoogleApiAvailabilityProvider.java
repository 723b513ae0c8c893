/*
 * Supplies the shared GoogleApiAvailability instance as a no-argument Kotlin function, used as the
 * initializer of ChooseEmailAccountActivity's lazy field.
 */
package com.ralnenex.handsfreetime.share;

import com.google.android.gms.common.GoogleApiAvailability;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GoogleApiAvailabilityProvider extends Lambda implements Function0 {
    public static final GoogleApiAvailabilityProvider INSTANCE = new GoogleApiAvailabilityProvider();

    GoogleApiAvailabilityProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return GoogleApiAvailability.getInstance();
    }
}
