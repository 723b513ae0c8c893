package unnamed;

import com.ralnenex.handsfreetime.AcknowledgementActivity;

/**
 * Sets the activity's two fields directly. The overloads are told apart by the type of the value.
 */
public final class AcknowledgementActivityInjector {
    public static void injectMembers(AcknowledgementActivity activity, AppCache storage) {
        activity.storage = storage;
    }

    public static void injectMembers(AcknowledgementActivity activity, BusRegistrar busRegistrar) {
        activity.busRegistrar = busRegistrar;
    }
}
