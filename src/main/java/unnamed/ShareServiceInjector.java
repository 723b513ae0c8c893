/*
 * Static setters that place a launcher resolver, app settings, an app cache and a share composer
 * into a ShareSheetPresenter's fields, one dependency per method.
 */
package unnamed;

public final class ShareServiceInjector {
    public static void injectConfig(ShareSheetPresenter instance, ShareTargetResolver launcherResolver) {
        instance.launcherResolver = launcherResolver;
    }

    public static void injectShareData(ShareSheetPresenter instance, AppSettings preferences) {
        instance.preferences = preferences;
    }

    public static void injectPrefs(ShareSheetPresenter instance, AppCache storage) {
        instance.storage = storage;
    }

    public static void injectReportRunner(ShareSheetPresenter instance, ShareComposer printSender) {
        instance.printSender = printSender;
    }
}
