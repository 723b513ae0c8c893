/*
 * Turns the Otto Bus into an injectable BusRegistrar. Each get() fetches the bus from its provider
 * and passes it to the module's static method, so every caller gets its own registrar over
 * whatever bus that provider returns.
 */
package unnamed;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory over the static AppModule.provideDispatcher: each get() builds a new BusRegistrar on the
 * bus the provider returns.
 */
public final class EventBusProvider implements Factory<BusRegistrar> {
    private final AppModule module;
    private final Provider<Bus> busProvider;

    private EventBusProvider(AppModule module, Provider<Bus> busProvider) {
        this.module = module;
        this.busProvider = busProvider;
    }

    @Override
    public final BusRegistrar get() {
        // A null registrar fails at once with a NullPointerException carrying this message.
        return Preconditions.checkNotNull(AppModule.provideDispatcher(busProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<BusRegistrar> create(AppModule module, Provider<Bus> busProvider) {
        return new EventBusProvider(module, busProvider);
    }
}
