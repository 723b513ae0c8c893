/*
 * Field-injection helpers for ImportActivity. Each static method writes one dependency onto a
 * field of the activity with no checks, so a later call overwrites an earlier value.
 */
package unnamed;

import com.ralnenex.handsfreetime.upgrade.ImportActivity;

public final class ImportActivityInjector {
    public static void injectImportEventBus(ImportActivity importActivity, BusRegistrar importEventBus) {
        importActivity.busRegistrar = importEventBus;
    }

    public static void injectSyncSource(ImportActivity importActivity, AppCache syncSource) {
        importActivity.storage = syncSource;
    }

    public static void injectImportHelper(ImportActivity importActivity, DatabaseReplacer importHelper) {
        importActivity.databaseImportExport = importHelper;
    }
}
