/*
 * Field-injection helpers for DriveEventService. Each static method assigns one dependency
 * straight onto a field of the service, so those fields hold values only after these calls.
 */
package unnamed;

import com.ralnenex.handsfreetime.sync.DriveEventService;

public final class DriveEventServiceInjector {
    public static void injectConnectivityChecker(DriveEventService driveEventService, ConnectivityChecker eventBus) {
        driveEventService.playServicesChecker = eventBus;
    }

    public static void injectDriveHelper(DriveEventService driveEventService, NotificationHelper driveHelper) {
        driveEventService.messaging = driveHelper;
    }

    public static void injectSettings(DriveEventService driveEventService, AppSettings settings) {
        driveEventService.preferences = settings;
    }

    public static void injectSyncStore(DriveEventService driveEventService, SyncStore syncStore) {
        driveEventService.syncStore = syncStore;
    }
}
