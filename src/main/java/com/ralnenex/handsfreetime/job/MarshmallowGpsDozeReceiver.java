/*
 * Listens for the system's device-idle broadcast while enabled. On entering idle it sets an exact
 * wake-up alarm one minute ahead that fires a custom broadcast. On any other broadcast it cancels
 * that alarm and stops LocationRequestForegroundService. Call enableGpsDoze before disableGpsDoze,
 * because unregistering happens only after a registration.
 */
package com.ralnenex.handsfreetime.job;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import unnamed.SoundUtilsKt;

@TargetApi(Build.VERSION_CODES.M)
public final class MarshmallowGpsDozeReceiver extends GpsDozeReceiver {

    private final static long IDLE_CHECK_DELAY_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Set by enableGpsDoze and cleared by disableGpsDoze, so unregisterReceiver is never called on
     * a receiver that was not registered; Android throws IllegalArgumentException in that case.
     */
    private boolean registered;

    @Inject public PowerManager powerManager;
    @Inject public AlarmManager alarmManager;

    public MarshmallowGpsDozeReceiver(Context context) {
        // The constructor injects powerManager and alarmManager, which onReceive needs.
        SoundUtilsKt.getEasyHours(context).getComponent().inject(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // isDeviceIdleMode and setExactAndAllowWhileIdle exist only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A broadcast with another action, or one that reports leaving idle, counts as not
            // idle and leads to cancelDozeAlarm.
            boolean deviceIdle = Intrinsics.areEqual(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED, intent.getAction()) && powerManager.isDeviceIdleMode();
            if (deviceIdle) {
                // The trigger time is wall-clock time, for example now + 60000 ms, to match
                // RTC_WAKEUP.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + IDLE_CHECK_DELAY_MS, createPendingIntent(context));
            } else {
                cancelDozeAlarm(context);
            }
        }
    }

    private void cancelDozeAlarm(Context context) {
        // Cancelling works because createPendingIntent builds an equal PendingIntent each time:
        // same action and request code 0.
        alarmManager.cancel(createPendingIntent(context));
        // ensure that we don't have a lingering LocationRequestForegroundService
        context.stopService(new Intent(context, LocationRequestForegroundService.class));
    }

    @Override
    public void enableGpsDoze(Context context) {
        context.registerReceiver(this, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        registered = true;
    }

    @Override
    public void disableGpsDoze(Context context) {
        try {
            // The finally block still unregisters the receiver if cancelling the alarm or stopping
            // the service throws.
            cancelDozeAlarm(context);
        } finally {
            if (registered) {
                context.unregisterReceiver(this);
            }
        }
        registered = false;
    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent("com.ralnenex.handsfreetime.RECEIVER_LOCATION_REQUEST_FOREGROUND");
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent, so repeated idle
        // broadcasts replace one alarm instead of stacking.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static final class Companion {
        private Companion() {}
    }
    public static final Companion companion = new Companion();
}
