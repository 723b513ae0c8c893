/*
 * Fills two fields of a help activity from outside. One method sets its bus registrar, the other
 * sets its storage to the app cache, and the two calls are independent.
 */
package unnamed;

import com.ralnenex.handsfreetime.HelpActivity;

public final class HelpActivityInjector {

    public static void injectSettings(HelpActivity helpActivity,
                                      BusRegistrar eventBus) {
        helpActivity.busRegistrar = eventBus;
    }

    public static void injectHelpTracker(HelpActivity helpActivity,
                                         AppCache appCache) {
        helpActivity.storage = appCache;
    }
}
