/*
 * Dependency-injection factory for SyncManager. Each get builds a new SyncManager and fills
 * delegate and store from their providers through SyncManagerInjector. Although SyncManager is
 * annotated @Singleton, single-instance behaviour must come from whatever wraps this factory.
 */
package unnamed;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class SyncManagerFactory implements Factory<SyncManager> {
    private final Provider<DriveBackupManager> delegateProvider;
    private final Provider<SyncStore> storeProvider;

    public SyncManager get() {
        SyncManager manager = new SyncManager();
        SyncManagerInjector.injectDelegate(manager, this.delegateProvider.get());
        SyncManagerInjector.injectStore(manager, this.storeProvider.get());
        return manager;
    }

    private SyncManagerFactory(Provider<DriveBackupManager> delegateProvider, Provider<SyncStore> storeProvider) {
        this.delegateProvider = delegateProvider;
        this.storeProvider = storeProvider;
    }

    public static Factory<SyncManager> create(Provider<DriveBackupManager> delegateProvider, Provider<SyncStore> storeProvider) {
        return new SyncManagerFactory(delegateProvider, storeProvider);
    }
}
