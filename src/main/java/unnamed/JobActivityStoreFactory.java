/*
 * Gives Dagger a Factory for JobActivityStore: the component calls create() once and keeps the
 * result, then calls get() whenever it needs a store, so whether stores share a database or bus
 * depends on how the passed providers are scoped.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Every get() builds a new JobActivityStore from the providers, passed in the order of its
 * constructor: context, database, event bus, settings.
 */
public final class JobActivityStoreFactory implements Factory<JobActivityStore> {
    private final Provider<Context> contextProvider;
    private final Provider<HoursDatabase> databaseProvider;
    private final Provider<BusRegistrar> busProvider;
    private final Provider<AppSettings> settingsProvider;

    /**
     * Nothing is cached here, so two calls give two stores; Java evaluates the arguments left to
     * right, so the context provider is asked first.
     */
    public JobActivityStore get() {
        return new JobActivityStore(contextProvider.get(), databaseProvider.get(), busProvider.get(), settingsProvider.get());
    }

    /**
     * Private, so create() is the only way to build one.
     */
    private JobActivityStoreFactory(Provider<Context> contextProvider, Provider<HoursDatabase> databaseProvider, Provider<BusRegistrar> busProvider, Provider<AppSettings> settingsProvider) {
        this.contextProvider = contextProvider;
        this.databaseProvider = databaseProvider;
        this.busProvider = busProvider;
        this.settingsProvider = settingsProvider;
    }

    public static Factory<JobActivityStore> create(Provider<Context> contextProvider, Provider<HoursDatabase> databaseProvider, Provider<BusRegistrar> busProvider, Provider<AppSettings> settingsProvider) {
        return new JobActivityStoreFactory(contextProvider, databaseProvider, busProvider, settingsProvider);
    }
}
