/*
 * Dependency-injection factory for DriveBackupManager. create captures eight providers, and each
 * get call builds a fresh manager, pulls one value from every provider and writes it onto the
 * manager. Most values go through SyncDelegateInjector; the bus is set directly. This class caches
 * nothing, so whether values are shared between managers depends on the providers.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class SyncDelegateFactory implements Factory<DriveBackupManager> {
    private final Provider<ConnectivityChecker> sourceProvider;
    private final Provider<AppCache> notifierProvider;
    private final Provider<BusRegistrar> busProvider;
    private final Provider<DatabaseReplacer> upgradeProvider;
    private final Provider<AppSettings> settingsProvider;
    private final Provider<ZipArchiver> clockProvider;
    private final Provider<SyncStore> syncStoreProvider;
    private final Provider<Context> contextProvider;

    /**
     * Each call returns a new instance, so any scoping, such as a singleton, has to come from the
     * caller or from the providers.
     */
    public DriveBackupManager get() {
        DriveBackupManager manager = new DriveBackupManager();
        // Providers are queried in this order, one get each. If a provider throws, no manager is
        // returned.
        SyncDelegateInjector.injectSource(manager, this.sourceProvider.get());
        SyncDelegateInjector.injectNotifier(manager, this.notifierProvider.get());
        // The bus is set directly on the field, because SyncDelegateInjector has no method for
        // busRegistrar.
        manager.busRegistrar = this.busProvider.get();
        SyncDelegateInjector.injectUpgradeTool(manager, this.upgradeProvider.get());
        SyncDelegateInjector.injectSettings(manager, this.settingsProvider.get());
        SyncDelegateInjector.injectClock(manager, this.clockProvider.get());
        SyncDelegateInjector.injectSyncStoreRef(manager, this.syncStoreProvider.get());
        SyncDelegateInjector.injectContext(manager, this.contextProvider.get());
        return manager;
    }

    /**
     * The constructor is private, so instances come only from create.
     */
    private SyncDelegateFactory(Provider<ConnectivityChecker> sourceProvider, Provider<AppCache> notifierProvider, Provider<BusRegistrar> busProvider, Provider<DatabaseReplacer> upgradeProvider, Provider<AppSettings> settingsProvider, Provider<ZipArchiver> clockProvider, Provider<SyncStore> syncStoreProvider, Provider<Context> contextProvider) {
        this.sourceProvider = sourceProvider;
        this.notifierProvider = notifierProvider;
        this.busProvider = busProvider;
        this.upgradeProvider = upgradeProvider;
        this.settingsProvider = settingsProvider;
        this.clockProvider = clockProvider;
        this.syncStoreProvider = syncStoreProvider;
        this.contextProvider = contextProvider;
    }

    public static Factory<DriveBackupManager> create(Provider<ConnectivityChecker> sourceProvider, Provider<AppCache> notifierProvider, Provider<BusRegistrar> busProvider, Provider<DatabaseReplacer> upgradeProvider, Provider<AppSettings> settingsProvider, Provider<ZipArchiver> clockProvider, Provider<SyncStore> syncStoreProvider, Provider<Context> contextProvider) {
        return new SyncDelegateFactory(sourceProvider, notifierProvider, busProvider, upgradeProvider, settingsProvider, clockProvider, syncStoreProvider, contextProvider);
    }
}
