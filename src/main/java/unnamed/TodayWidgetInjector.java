/*
 * Static setters each assign one dependency (settings, job store, activity store or cache) into
 * the matching @Inject field of a TodayWidgetRemoteViewsFactory.
 */
package unnamed;

public final class TodayWidgetInjector {

    public static void injectJobActivityStore(TodayWidgetRemoteViewsFactory target, JobActivityStore jobActivityStore) {
        target.jobActivityStore = jobActivityStore;
    }

    public static void injectJobStore(TodayWidgetRemoteViewsFactory target, LocationDao jobStore) {
        target.jobStore = jobStore;
    }

    public static void injectPreferences(TodayWidgetRemoteViewsFactory target, AppSettings preferences) {
        target.preferences = preferences;
    }

    public static void injectStorage(TodayWidgetRemoteViewsFactory target, AppCache storage) {
        target.storage = storage;
    }

}
