/*
 * Each static method writes its argument straight into the matching field of the given
 * TodayWidget. The methods do not depend on each other, so any order works, and a null argument is
 * stored as it is.
 */
package unnamed;

import android.app.AlarmManager;

import com.ralnenex.handsfreetime.widget.TodayWidget;

/**
 * Assigns each injected field of the today widget provider directly.
 */
public final class TodayWidgetProviderInjector {

    public static void injectSettings(TodayWidget target, AppSettings settings) {
        target.settings = settings;
    }

    public static void injectEventTracker(TodayWidget target, Analytics eventTracker) {
        target.eventTracker = eventTracker;
    }

    public static void injectAlarmManager(TodayWidget target, AlarmManager alarmManager) {
        target.alarmManager = alarmManager;
    }

    public static void injectLocationDao(TodayWidget target, LocationDao locationDao) {
        target.locationDao = locationDao;
    }

    public static void injectJobActivityStore(TodayWidget target, JobActivityStore jobActivityStore) {
        target.jobActivityStore = jobActivityStore;
    }

}
