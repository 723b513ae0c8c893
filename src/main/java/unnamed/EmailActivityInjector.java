/*
 * Static setters that write injected dependencies straight into an email activity's fields, one
 * field per method; each method's name differs from the field it writes.
 */
package unnamed;

import com.ralnenex.handsfreetime.share.EmailActivity;

public final class EmailActivityInjector {
	public static void setTracker(EmailActivity activity, BusRegistrar busRegistrar) {
		activity.busRegistrar = busRegistrar;
	}

	public static void setPreferences(EmailActivity activity, AvatarIconProvider imageStore) {
		activity.imageStore = imageStore;
	}

   	public static void setSession(EmailActivity activity, AppCache storage) {
      	activity.storage = storage;
   	}
}
