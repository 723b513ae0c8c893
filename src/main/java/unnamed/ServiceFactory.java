/*
 * Dagger factory that builds an AppSettings from six providers: Context, BackupManager,
 * TelephonyManager, AppCache, SharedPreferences and BusRegistrar.
 */
package unnamed;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ServiceFactory implements Factory {
  private final Provider<Context> contextProvider;
  private final Provider<BackupManager> backupManagerProvider;
  private final Provider<TelephonyManager> telephonyManagerProvider;
  private final Provider<AppCache> cacheProvider;
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<BusRegistrar> settingsProvider;

  @Override
  public final Object get() {
    // The arguments must follow the AppSettings constructor's parameter order, and each provider's
    // get() is called once for every AppSettings built.
    return new AppSettings(contextProvider.get(),backupManagerProvider.get(),telephonyManagerProvider.get(),cacheProvider.get(),prefsProvider.get(),settingsProvider.get());
  }

  private ServiceFactory(Provider<Context> contextProvider,
      Provider<BackupManager> backupManagerProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<AppCache> cacheProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<BusRegistrar> settingsProvider) {
    this.contextProvider = contextProvider;
    this.backupManagerProvider = backupManagerProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.cacheProvider = cacheProvider;
    this.prefsProvider = prefsProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * Static entry point used instead of the private constructor; it only stores the providers and
   * resolves nothing until get() is called.
   */
  public static Factory<AppSettings> create(Provider<Context> contextProvider,
      Provider<BackupManager> backupManagerProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<AppCache> cacheProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<BusRegistrar> settingsProvider) {
    return new ServiceFactory(contextProvider, backupManagerProvider, telephonyManagerProvider, cacheProvider, prefsProvider, settingsProvider);
  }
}
