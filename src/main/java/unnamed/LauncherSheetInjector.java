/*
 * Assigns each of the sheet's two @Inject fields from a given instance, one static method per
 * field.
 */
package unnamed;

public final class LauncherSheetInjector {
    public static void injectLauncherResolver(LauncherSheet sheet, ShareTargetResolver launcherResolver) {
        sheet.launcherResolver = launcherResolver;
    }

    public static void injectAppSettings(LauncherSheet sheet, Analytics appSettings) {
        sheet.appSettings = appSettings;
    }
}
