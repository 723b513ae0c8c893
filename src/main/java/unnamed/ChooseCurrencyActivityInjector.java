package unnamed;

import com.ralnenex.handsfreetime.ChooseCurrencyActivity;

/**
 * Sets the activity's one injected field, the bus, directly.
 */
public final class ChooseCurrencyActivityInjector {
    public static void injectMembers(ChooseCurrencyActivity activity, BusRegistrar busRegistrar) {
        activity.busRegistrar = busRegistrar;
    }
}
