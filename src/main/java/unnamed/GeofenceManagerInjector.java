/*
 * Static setters that place each dependency into a GeofenceManager's protected fields.
 * GeofenceManagerFactory.get calls them right after construction, and sharing the package lets
 * them reach those fields.
 */
package unnamed;

import android.content.Context;

import com.ralnenex.handsfreetime.job.GpsDozeReceiver;

public final class GeofenceManagerInjector {
    /**
     * Each setter overwrites its field without any check, so a null argument leaves the manager
     * holding a null dependency.
     */
    public static void injectJobStore(GeofenceManager instance, LocationDao jobStore) {
        instance.jobStore = jobStore;
    }

    public static void injectConnectivity(GeofenceManager instance, ConnectivityChecker connectivity) {
        instance.connectivity = connectivity;
    }

    public static void injectBus(GeofenceManager instance, BusRegistrar bus) {
        instance.bus = bus;
    }

    public static void injectMessaging(GeofenceManager instance, NotificationHelper messaging) {
        instance.messaging = messaging;
    }

    public static void injectGpsDozeReceiver(GeofenceManager instance, GpsDozeReceiver gpsDozeReceiver) {
        instance.gpsDozeReceiver = gpsDozeReceiver;
    }

    public static void injectContext(GeofenceManager instance, Context context) {
        instance.context = context;
    }
}
