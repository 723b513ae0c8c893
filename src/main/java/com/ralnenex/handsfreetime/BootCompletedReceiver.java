/*
 * On a boot-completed or quick-boot power-on broadcast, this receiver injects itself from the
 * application component and starts the GeofenceManager. Every other action is ignored.
 */
package com.ralnenex.handsfreetime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import unnamed.SoundUtilsKt;
import unnamed.GeofenceManager;

/**
 * Restarts the job fence service once the device has booted.
 */
public final class BootCompletedReceiver extends BroadcastReceiver {
    @Inject
    public GeofenceManager jobFenceService;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())
                || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
            EasyHours app = SoundUtilsKt.getEasyHours(context);
            // The system creates a receiver instance for each broadcast, so jobFenceService is
            // null until this injection runs.
            app.getComponent().inject(this);
            GeofenceManager geofenceManager = this.jobFenceService;
            geofenceManager.start();
        }
    }
}
