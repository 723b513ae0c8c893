package com.ralnenex.handsfreetime.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ContextCompat;
import unnamed.Intrinsics;

/**
 * Forwards only the foreground location-request broadcast to LocationRequestForegroundService,
 * carrying over all of its extras.
 */
public final class LocationRequestForegroundReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        new StringBuilder("Location Request Foreground ").append(intent);
        if (Intrinsics.a("com.ralnenex.handsfreetime.RECEIVER_LOCATION_REQUEST_FOREGROUND", intent != null ? intent.getAction() : null)) {
            Intent intent2 = new Intent(context, LocationRequestForegroundService.class).putExtras(intent.getExtras());
            ContextCompat.a(context, intent2);
        }
    }
}
