/*
 * Static setters that place each dependency of a DriveBackupManager onto its field.
 * SyncDelegateFactory calls all of them; it sets the bus itself. The parameter type decides the
 * target field: a ConnectivityChecker goes to dataStore, an AppCache to storage and a ZipArchiver
 * to zipper.
 */
package unnamed;

import android.content.Context;

public final class SyncDelegateInjector {
    public static void injectContext(DriveBackupManager syncDelegate, Context context) {
        syncDelegate.context = context;
    }

    public static void injectSource(DriveBackupManager jobSyncRunner, ConnectivityChecker source) {
        jobSyncRunner.dataStore = source;
    }

    public static void injectSettings(DriveBackupManager jobSyncRunner, AppSettings settings) {
        jobSyncRunner.preferences = settings;
    }

    public static void injectNotifier(DriveBackupManager jobSyncRunner, AppCache notifier) {
        jobSyncRunner.storage = notifier;
    }

    public static void injectClock(DriveBackupManager jobSyncRunner, ZipArchiver clock) {
        jobSyncRunner.zipper = clock;
    }

    public static void injectUpgradeTool(DriveBackupManager jobSyncRunner, DatabaseReplacer upgradeTool) {
        jobSyncRunner.databaseImportExport = upgradeTool;
    }

    public static void injectSyncStoreRef(DriveBackupManager jobSyncRunner, SyncStore syncStoreRef) {
        jobSyncRunner.syncStore = syncStoreRef;
    }
}
