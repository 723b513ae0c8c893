/*
 * Field-injection helpers for SyncActivity. Each static method assigns one dependency to a field
 * of the activity, for example the SyncManager into syncForegroundDelegate and a LocationDao into
 * jobStore. Nothing is validated, so passing null leaves the field null.
 */
package unnamed;

import com.ralnenex.handsfreetime.sync.SyncActivity;

public final class SyncActivityInjector {
    public static void injectSyncManager(SyncActivity syncActivity, SyncManager syncManager) {
        syncActivity.syncForegroundDelegate = syncManager;
    }

    public static void injectSyncUi(SyncActivity syncActivity, LocationDao syncUi) {
        syncActivity.jobStore = syncUi;
    }

    public static void injectStateSaver(SyncActivity syncActivity, JobActivityStore stateSaver) {
        syncActivity.jobActivityStore = stateSaver;
    }

    public static void injectUpgradeHelper(SyncActivity syncActivity, DatabaseReplacer upgradeHelper) {
        syncActivity.databaseImportExport = upgradeHelper;
    }

    public static void injectEventBusRef(SyncActivity syncActivity, BusRegistrar eventBusRef) {
        syncActivity.busRegistrar = eventBusRef;
    }
}
