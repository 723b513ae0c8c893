/*
 * Restarts job geofencing whenever the system reports that location providers changed. Injection
 * runs inside onReceive and only for that action, so other broadcasts never build the component;
 * start is then called on the injected GeofenceManager.
 */
package com.ralnenex.handsfreetime.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import unnamed.GeofenceManager;
import unnamed.SoundUtilsKt;

public final class LocationProviderReceiver extends BroadcastReceiver {

    @Inject public GeofenceManager jobFenceService;

    @Override
    public final void onReceive(Context context, Intent intent) {
        new StringBuilder("Location Provider Changed ").append(intent);
        if (Intrinsics.areEqual("android.location.PROVIDERS_CHANGED", intent != null ? intent.getAction() : null)) {
            SoundUtilsKt.getEasyHours(context).getComponent().inject(this);
            GeofenceManager geofenceManager = this.jobFenceService;
            // Throws if injection left the field unset, rather than continuing with null.
            if (geofenceManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("jobFenceService");
            }
            geofenceManager.start();
        }
    }
}
