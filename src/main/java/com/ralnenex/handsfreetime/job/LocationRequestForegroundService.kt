/*
 * Runs a service that waits for a single usable location fix and then stops itself. When the
 * service is created, it requests frequent fine, high-power location updates, but only if a
 * provider is enabled and neither the GPS nor the network last known fix is usable. Location
 * callbacks and a 15-minute timeout both run on one background handler thread. The first usable
 * fix, a provider that is disabled or out of service, or the timeout calls shutDown. shutDown and
 * onDestroy both go through releaseResources, which removes the updates, pending callbacks, wake
 * lock and foreground notification.
 */
package com.ralnenex.handsfreetime.job

import android.Manifest
import android.annotation.TargetApi
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationProvider
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.PowerManager
import android.os.Process
import java.util.concurrent.TimeUnit
import unnamed.LocationUtils
import unnamed.NotificationBuilder
import unnamed.NotificationHelper
import unnamed.hasPermissions

@TargetApi(23)
class LocationRequestForegroundService : Service(), LocationListener {
    companion object {
        private val tag = LocationRequestForegroundService::class.java.simpleName
        /**
         * The id is offset by 200 from NotificationHelper.notificationLimit, so it sits above that
         * limit.
         */
        private val notificationId = NotificationHelper.notificationLimit + 200

        /**
         * 2 seconds is 2000 ms between updates, and the minimum distance passed with it is 0
         * metres.
         */
        private val locationUpdateIntervalMillis = TimeUnit.SECONDS.toMillis(2)
        /**
         * 15 minutes is 900000 ms, after which shutDown runs even if no usable fix has arrived.
         */
        private val stopDelayMillis = TimeUnit.MINUTES.toMillis(15)

    }

    /**
     * The thread is created and started on first access, and releaseResources reaches it through
     * handler, so onDestroy starts it even if no request was made.
     */
    private val thread: HandlerThread by lazy {
        HandlerThread(tag, Process.THREAD_PRIORITY_BACKGROUND).apply {

            start()
        }
    }
    private val handler: Handler by lazy { Handler(thread.looper) }
    private val locationManager: LocationManager by lazy { getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    private val powerManager: PowerManager by lazy { getSystemService(Context.POWER_SERVICE) as PowerManager }
    /**
     * This is non-null only when the device was in idle mode as updates were requested.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private val messagingBuilder by lazy { NotificationBuilder() }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        var requested = false
        // Without both permissions nothing is requested, and the service stops itself.
        if (hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
            val lastKnownGpsFix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val lastKnownNetworkFix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

            val isLocationEnabled =
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

            // Only request a new fix when a provider is on and no last known fix is usable
            if (isLocationEnabled
                    && !LocationUtils.isUsableFix(lastKnownGpsFix)
                    && !LocationUtils.isUsableFix(lastKnownNetworkFix)) {

                // The service goes to the foreground on API 26+ or in idle mode, and below API 26
                // outside idle mode it runs without a notification.
                if (powerManager.isDeviceIdleMode || Build.VERSION.SDK_INT >= 26) {
                    startForeground(notificationId, NotificationBuilder.buildNotification(this,
                            notificationId).build())
                }

                if (powerManager.isDeviceIdleMode) {
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag)
                    wakeLock?.acquire()
                }

                // The timeout is posted on the same looper as the updates, so
                // removeCallbacksAndMessages in releaseResources cancels it.
                handler.postDelayed({ shutDown() }, stopDelayMillis)
                val criteria = Criteria().apply {
                    accuracy = Criteria.ACCURACY_FINE
                    powerRequirement = Criteria.POWER_HIGH
                }

                // Passing the handler's looper delivers every LocationListener callback on the
                // background thread.
                locationManager.requestLocationUpdates(locationUpdateIntervalMillis, 0.0f, criteria,
                        this, handler.looper)
                requested = true
            }
        }
        // On API 26+ the notification is posted before stopping, and shutDown then removes it
        // right away through stopForeground.
        if (!requested) {
            if (Build.VERSION.SDK_INT >= 26) {
                startForeground(notificationId, NotificationBuilder.buildNotification(this,
                        notificationId).build())
            }
            shutDown()
        }
    }

    override fun onDestroy() {
        releaseResources()
        // releaseResources has already removed the pending timeout, so quitSafely leaves no
        // shutDown waiting on the thread.
        thread.quitSafely()
        super.onDestroy()
    }

    private fun shutDown() {
        releaseResources()
        stopSelf()
    }

    /**
     * This can run twice, once from shutDown and again from onDestroy, and the isHeld check stops
     * the wake lock from being released a second time.
     */
    private fun releaseResources() {
        locationManager.removeUpdates(this)
        handler.removeCallbacksAndMessages(null)
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
        }
        stopForeground(true)
    }

    /**
     * An unusable fix is ignored, and listening goes on until a usable one arrives or the timeout
     * fires.
     */
    override fun onLocationChanged(location: Location) {
        if (LocationUtils.isUsableFix(location)) {
            shutDown()
        }
    }

    override fun onStatusChanged(s: String, i: Int, bundle: Bundle?) {
        // Only OUT_OF_SERVICE stops the service, and the other status values are ignored.
        when (i) {
            LocationProvider.OUT_OF_SERVICE -> shutDown()
        }
    }

    /**
     * Disabling either provider stops the service, even when the other provider is still on.
     */
    override fun onProviderDisabled(s: String) {
        shutDown()
    }

    override fun onProviderEnabled(s: String) {
    }
}
