/*
 * Dagger factory for DatabaseReplacer. It holds one provider per constructor dependency and, on
 * each get, pulls a database helper, Context, AppCache and BusRegistrar to build a new instance.
 * The static create method is the only way to obtain the factory, because its constructor is
 * private.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseReplacerFactory implements Factory<DatabaseReplacer> {
   
   private final Provider<HoursDatabase> dbHelperProvider;
   
   private final Provider<Context> contextProvider;
   
   private final Provider<AppCache> fileStorageProvider;
   
   private final Provider<BusRegistrar> syncTrackerProvider;
   
   private DatabaseReplacerFactory(
         Provider<HoursDatabase> dbHelperProvider,
         Provider<Context> contextProvider,
         Provider<AppCache> fileStorageProvider,
         Provider<BusRegistrar> syncTrackerProvider) {
      this.dbHelperProvider = dbHelperProvider;
      this.contextProvider = contextProvider;
      this.fileStorageProvider = fileStorageProvider;
      this.syncTrackerProvider = syncTrackerProvider;
   }
   
   @Override
   public DatabaseReplacer get() {
      // The providers are queried in constructor argument order to match DatabaseReplacer's
      // parameters: database helper, context, file storage and sync tracker.
      return new DatabaseReplacer(
            dbHelperProvider.get(), contextProvider.get(), fileStorageProvider.get(), syncTrackerProvider.get());
   }
   
   public static Factory<DatabaseReplacer> create(Provider<HoursDatabase> dbHelperProvider,
                                                  Provider<Context> contextProvider,
                                                  Provider<AppCache> fileStorageProvider,
                                                  Provider<BusRegistrar> syncTrackerProvider) {
      return new DatabaseReplacerFactory(dbHelperProvider, contextProvider, fileStorageProvider, syncTrackerProvider);
   }
}
