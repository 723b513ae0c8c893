/*
 * Gives Dagger a Factory for LocationReminderStore: create() keeps the database provider, and
 * get() asks it for a database at each call.
 */
package unnamed;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Every get() builds a new LocationReminderStore on the database the provider returns.
 */
public final class LocationReminderStoreFactory implements Factory<LocationReminderStore> {
    private final Provider<HoursDatabase> databaseProvider;

    /**
     * Nothing is cached, so each call returns a distinct store.
     */
    public LocationReminderStore get() {
        return new LocationReminderStore(databaseProvider.get());
    }

    private LocationReminderStoreFactory(Provider<HoursDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public static Factory<LocationReminderStore> create(Provider<HoursDatabase> databaseProvider) {
        return new LocationReminderStoreFactory(databaseProvider);
    }
}
