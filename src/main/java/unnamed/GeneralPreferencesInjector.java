/*
 * Writes the given bus registrar straight into the busRegistrar field of a general preferences
 * activity, replacing any earlier value.
 */
package unnamed;

import com.ralnenex.handsfreetime.GeneralPreferencesActivity;

public final class GeneralPreferencesInjector {
    public static void injectSettings(GeneralPreferencesActivity generalPreferencesActivity,
                                      BusRegistrar eventBus) {
        generalPreferencesActivity.busRegistrar = eventBus;
    }
}
