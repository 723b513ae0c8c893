/*
 * Setters that fill SyncManager's protected delegate and store fields from outside its
 * constructor, as SyncManagerFactory does.
 */
package unnamed;

public final class SyncManagerInjector {
    public static void injectDelegate(SyncManager syncManager, DriveBackupManager delegate) {
        syncManager.delegate = delegate;
    }

    public static void injectStore(SyncManager syncManager, SyncStore store) {
        syncManager.store = store;
    }
}
