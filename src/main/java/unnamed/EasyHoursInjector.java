/*
 * Writes each dependency straight into a field of the EasyHours application. Callers make one call
 * per dependency, and each call overwrites whatever that field held before.
 */
package unnamed;

import com.ralnenex.handsfreetime.EasyHours;

/**
 * Fills the application's injected fields. The overloads are told apart by the type of the value.
 */
public final class EasyHoursInjector {
    public static void injectMembers(EasyHours easyHours, HoursDatabase database) {
        easyHours.database = database;
    }

    public static void injectMembers(EasyHours easyHours, ConnectivityChecker connectivityChecker) {
        // The ConnectivityChecker is stored in the field named bus.
        easyHours.bus = connectivityChecker;
    }

    public static void injectMembers(EasyHours easyHours, AppSettings settings) {
        // AppSettings goes into preferences, and TaskScheduler below goes into tasker.
        easyHours.preferences = settings;
    }

    public static void injectMembers(EasyHours easyHours, TaskScheduler taskScheduler) {
        easyHours.tasker = taskScheduler;
    }

    public static void injectMembers(EasyHours easyHours, NotificationHelper notificationHelper) {
        // NotificationHelper goes into messaging.
        easyHours.messaging = notificationHelper;
    }
}
