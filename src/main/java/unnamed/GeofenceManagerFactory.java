/*
 * Builds GeofenceManager instances for Dagger. get constructs a manager with the no-argument
 * constructor, then fills its six injected fields through GeofenceManagerInjector, calling each
 * held provider once per instance. The static create returns a manager with no injection done.
 */
package unnamed;

import android.content.Context;

import com.ralnenex.handsfreetime.job.GpsDozeReceiver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeofenceManagerFactory implements Factory {
    /**
     * Providers are kept instead of their values, so each get call asks them for dependencies at
     * that moment.
     */
    private Provider<LocationDao> jobStoreProvider;
    private Provider<ConnectivityChecker> connectivityProvider;
    private Provider<BusRegistrar> busProvider;
    private Provider<NotificationHelper> messagingProvider;
    private Provider<GpsDozeReceiver> gpsDozeReceiverProvider;
    private Provider<Context> contextProvider;

    public GeofenceManagerFactory(Provider<LocationDao> jobStoreProvider, Provider<ConnectivityChecker> connectivityProvider,
                                  Provider<BusRegistrar> busProvider, Provider<NotificationHelper> messagingProvider,
                                  Provider<GpsDozeReceiver> gpsDozeReceiverProvider, Provider<Context> contextProvider) {
        this.jobStoreProvider = jobStoreProvider;
        this.connectivityProvider = connectivityProvider;
        this.busProvider = busProvider;
        this.messagingProvider = messagingProvider;
        this.gpsDozeReceiverProvider = gpsDozeReceiverProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        // Injecting after construction is enough, because the constructor reads no injected field
        // and the pending intent reads context only on first use.
        GeofenceManager instance = new GeofenceManager();
        GeofenceManagerInjector.injectJobStore(instance, this.jobStoreProvider.get());
        GeofenceManagerInjector.injectConnectivity(instance, this.connectivityProvider.get());
        GeofenceManagerInjector.injectBus(instance, this.busProvider.get());
        GeofenceManagerInjector.injectMessaging(instance, this.messagingProvider.get());
        GeofenceManagerInjector.injectGpsDozeReceiver(instance, this.gpsDozeReceiverProvider.get());
        GeofenceManagerInjector.injectContext(instance, this.contextProvider.get());
        return instance;
    }

    /**
     * No injection happens here, so the returned manager's injected fields stay null until they
     * are set through GeofenceManagerInjector.
     */
    public static GeofenceManager create() {
        return new GeofenceManager();
    }
}
