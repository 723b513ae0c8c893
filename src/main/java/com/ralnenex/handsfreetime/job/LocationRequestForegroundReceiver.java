/*
 * Relays this app's foreground location request broadcast to LocationRequestForegroundService,
 * copying the incoming extras and starting it through ContextCompat.startForegroundService. A
 * broadcast with any other action, or a null intent, is ignored.
 */
package com.ralnenex.handsfreetime.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class LocationRequestForegroundReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        new StringBuilder("Location Request Foreground ").append(intent);
        if (Intrinsics.areEqual("com.ralnenex.handsfreetime.RECEIVER_LOCATION_REQUEST_FOREGROUND", intent != null ? intent.getAction() : null)) {
            Intent intent2 = new Intent(context, LocationRequestForegroundService.class).putExtras(intent.getExtras());
            ContextCompat.startForegroundService(context, intent2);
        }
    }
}
