/*
 * Static setters that assign a connectivity checker and an app cache into an EmailService's
 * fields, one field per method.
 */
package unnamed;

import com.ralnenex.handsfreetime.share.EmailService;

public final class EmailServiceInjector {
    public static void injectSettingsStore(EmailService instance, ConnectivityChecker settingsStore) {
        instance.connectivity = settingsStore;
    }

    public static void injectPrefs(EmailService instance, AppCache prefs) {
        instance.storage = prefs;
    }
}
