/*
 * Dagger factory for LocationDao: create stores the four providers, and get passes their values to
 * the constructor in order context, database, event bus, settings.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Every get() builds a new LocationDao, reading each dependency from its provider at that moment.
 * The notifierProvider supplies the BusRegistrar.
 */
public final class LocationDaoFactory implements Factory {

  private LocationDaoFactory(Provider<Context> provider, Provider<HoursDatabase> provider2, Provider<BusRegistrar> provider3,
                               Provider<AppSettings> provider4) {
    contextProvider = provider;
    dbProvider = provider2;
    notifierProvider = provider3;
    selectionProvider = provider4;
  }

  /**
   * The constructor is private, so this is the way to build the factory; get calls each provider
   * without a null check, so all four must be non-null.
   */
  public static Factory<LocationDao> create(Provider<Context> provider, Provider<HoursDatabase> provider2,
                                                Provider<BusRegistrar> provider3, Provider<AppSettings> provider4) {
    return new LocationDaoFactory(provider, provider2, provider3, provider4);
  }

  @Override
  public Object get() {
    return new LocationDao(contextProvider.get(), dbProvider.get(), notifierProvider.get(), selectionProvider.get());
  }

  private final Provider<Context> contextProvider;
  private final Provider<HoursDatabase> dbProvider;
  private final Provider<BusRegistrar> notifierProvider;
  private final Provider<AppSettings> selectionProvider;

}
