/*
 * Builds ConnectivityChecker instances for dependency injection. The factory keeps one provider
 * for each of the four system services the checker needs, and create() wires them once. Each later
 * get() asks every provider again, so whether the services are shared or fresh is decided by those
 * providers, not by this class.
 */
package unnamed;

import android.content.ContentResolver;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Every get() builds a new ConnectivityChecker from the four system-service providers, in the
 * order of its constructor.
 */
public final class ConnectivityCheckerProvider implements Factory<ConnectivityChecker> {
    /**
     * All four provider fields are final and are set only by the constructor.
     */
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    private final Provider<LocationManager> locationManagerProvider;
    private final Provider<PowerManager> powerManagerProvider;
    private final Provider<ContentResolver> contentResolverProvider;

    /**
     * Nothing is cached here, so two calls give two distinct checkers. Java evaluates the
     * arguments left to right, so the connectivity manager is fetched first and the content
     * resolver last.
     */
    public ConnectivityChecker get() {
        return new ConnectivityChecker(connectivityManagerProvider.get(), locationManagerProvider.get(), powerManagerProvider.get(), contentResolverProvider.get());
    }

    private ConnectivityCheckerProvider(Provider<ConnectivityManager> connectivityManagerProvider, Provider<LocationManager> locationManagerProvider, Provider<PowerManager> powerManagerProvider, Provider<ContentResolver> contentResolverProvider) {
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.locationManagerProvider = locationManagerProvider;
        this.powerManagerProvider = powerManagerProvider;
        this.contentResolverProvider = contentResolverProvider;
    }

    /**
     * This is the only way to construct the factory, since the constructor is private.
     */
    public static Factory<ConnectivityChecker> create(Provider<ConnectivityManager> connectivityManagerProvider, Provider<LocationManager> locationManagerProvider, Provider<PowerManager> powerManagerProvider, Provider<ContentResolver> contentResolverProvider) {
        return new ConnectivityCheckerProvider(connectivityManagerProvider, locationManagerProvider, powerManagerProvider, contentResolverProvider);
    }
}
