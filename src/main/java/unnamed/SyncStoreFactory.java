/*
 * Dependency-injection factory for SyncStore. create keeps three providers, and each get pulls a
 * Context, AppSettings and BusRegistrar to build a new store. Because the SyncStore constructor
 * registers itself on the bus, every get call adds another bus subscriber.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class SyncStoreFactory implements Factory<SyncStore> {
    private final Provider<Context> contextProvider;
    private final Provider<AppSettings> settingsProvider;
    private final Provider<BusRegistrar> busProvider;

    public SyncStore get() {
        return new SyncStore(this.contextProvider.get(), this.settingsProvider.get(), this.busProvider.get());
    }

    private SyncStoreFactory(Provider<Context> contextProvider, Provider<AppSettings> settingsProvider, Provider<BusRegistrar> busProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.busProvider = busProvider;
    }

    public static Factory<SyncStore> create(Provider<Context> contextProvider, Provider<AppSettings> settingsProvider, Provider<BusRegistrar> busProvider) {
        return new SyncStoreFactory(contextProvider, settingsProvider, busProvider);
    }
}
