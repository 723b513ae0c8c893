/*
 * Static setters that write an injected bus registrar and cache straight into an email auth
 * activity's fields.
 */
package unnamed;

import com.ralnenex.handsfreetime.share.EmailAuthActivity;

public final class EmailAuthActivityInjector {

	public static void setTracker(EmailAuthActivity activity, BusRegistrar busRegistrar) {
		activity.busRegistrar = busRegistrar;
	}

	public static void setSession(EmailAuthActivity activity, AppCache storage) {
		activity.storage = storage;
	}

}
