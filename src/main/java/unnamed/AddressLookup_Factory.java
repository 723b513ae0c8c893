/*
 * Dagger factory that builds AddressLookup from a provider of the Android context and a provider
 * of the remote geocoder.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddressLookup_Factory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<AddressGeocoder> remoteGeocoderProvider;

    @Override
    public final Object get() {
        // Each call asks both providers again and constructs a new instance; this factory caches
        // nothing itself.
        return new AddressLookup(this.contextProvider.get(), this.remoteGeocoderProvider.get());
    }

    private AddressLookup_Factory(Provider<Context> contextProvider, Provider<AddressGeocoder> remoteGeocoderProvider) {
        this.contextProvider = contextProvider;
        this.remoteGeocoderProvider = remoteGeocoderProvider;
    }

    /**
     * The constructor is private, so this static method is the way to obtain the factory.
     */
    public static Factory<AddressLookup> create(Provider<Context> contextProvider, Provider<AddressGeocoder> remoteGeocoderProvider) {
        return new AddressLookup_Factory(contextProvider, remoteGeocoderProvider);
    }
}
