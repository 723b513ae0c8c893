/*
 * Static setter that stores a bus registrar in a PrintDialogActivity's busRegistrar field.
 */
package unnamed;

import com.ralnenex.handsfreetime.share.PrintDialogActivity;

public final class PrintDialogActivityInjector {
    public static void injectBus(PrintDialogActivity instance, BusRegistrar bus) {
        instance.busRegistrar = bus;
    }
}
