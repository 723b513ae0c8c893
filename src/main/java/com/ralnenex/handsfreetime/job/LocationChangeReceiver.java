/*
 * Relays this app's location change broadcast to LocationChangeDetectionService, copying the
 * intent's extras so the location result or geofencing event reaches the service. Starting it as a
 * foreground service pairs with the startForeground call the service makes on API 26 and above.
 */
package com.ralnenex.handsfreetime.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class LocationChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        new StringBuilder("Location Changed ").append(intent);
        if (Intrinsics.areEqual("com.ralnenex.handsfreetime.RECEIVER_LOCATION_CHANGE", intent != null ? intent.getAction() : null)) {
            Intent intent2 = new Intent(context, LocationChangeDetectionService.class).putExtras(intent.getExtras());
            ContextCompat.startForegroundService(context, intent2);
        }
    }
}
