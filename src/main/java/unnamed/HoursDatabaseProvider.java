package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() builds a new HoursDatabase on the application held by the module, with the cache and
 * the bus the providers return at that moment.
 */
public final class HoursDatabaseProvider implements Factory<HoursDatabase> {
    private final AppModule module;
    private final Provider<AppCache> cacheProvider;
    private final Provider<BusRegistrar> busProvider;

    private HoursDatabaseProvider(AppModule module, Provider<AppCache> cacheProvider, Provider<BusRegistrar> busProvider) {
        this.module = module;
        this.cacheProvider = cacheProvider;
        this.busProvider = busProvider;
    }

    @Override
    public final HoursDatabase get() {
        return Preconditions.checkNotNull(new HoursDatabase((Context) module.app, cacheProvider.get(), busProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<HoursDatabase> create(AppModule module, Provider<AppCache> cacheProvider, Provider<BusRegistrar> busProvider) {
        return new HoursDatabaseProvider(module, cacheProvider, busProvider);
    }
}
