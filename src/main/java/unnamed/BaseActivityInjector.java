package unnamed;

import android.view.inputmethod.InputMethodManager;

import com.ralnenex.handsfreetime.ApplicationActivity;

/**
 * One setter per injected field of ApplicationActivity, shared by every activity. Parameter names
 * differ from some fields: notifier goes to settings, notificationHelper to messaging, formatter to
 * formats, settings to preferences, shareSheetPresenter to sharer and connectivityChecker to
 * connectivity.
 */
public final class BaseActivityInjector {
    public static void injectNotifier(ApplicationActivity activity, Notifier notifier) {
        activity.settings = notifier;
    }

    public static void injectNotificationHelper(ApplicationActivity activity, NotificationHelper notificationHelper) {
        activity.messaging = notificationHelper;
    }

    public static void injectFormatter(ApplicationActivity activity, RelativeDateFormatter formatter) {
        activity.formats = formatter;
    }

    public static void injectSettings(ApplicationActivity activity, AppSettings settings) {
        activity.preferences = settings;
    }

    public static void injectInputMethodManager(ApplicationActivity activity, InputMethodManager inputMethodManager) {
        activity.inputMethodManager = inputMethodManager;
    }

    public static void injectShareSheetPresenter(ApplicationActivity activity, ShareSheetPresenter shareSheetPresenter) {
        activity.sharer = shareSheetPresenter;
    }

    public static void injectLauncherResolver(ApplicationActivity activity, ShareTargetResolver launcherResolver) {
        activity.launcherResolver = launcherResolver;
    }

    public static void injectEventTracker(ApplicationActivity activity, Analytics eventTracker) {
        activity.eventTracker = eventTracker;
    }

    public static void injectConnectivityChecker(ApplicationActivity activity, ConnectivityChecker connectivityChecker) {
        activity.connectivity = connectivityChecker;
    }
}
