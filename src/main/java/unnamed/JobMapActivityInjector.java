/*
 * Static setters that place the contact query, bus registrar, job store and activity store into
 * JobMapActivity's fields; each writes exactly one field, so they can run in any order.
 */
package unnamed;

import com.ralnenex.handsfreetime.maps.JobMapActivity;

public final class JobMapActivityInjector {
    public static final void injectContactStore(JobMapActivity activity, ContactAddressQuery contactStore) {
        activity.contactStore = contactStore;
    }

    public static final void injectBusRegistrar(JobMapActivity activity, BusRegistrar busRegistrar) {
        activity.busRegistrar = busRegistrar;
    }

    public static final void injectJobStore(final JobMapActivity activity, final LocationDao jobStore) {
        activity.jobStore = jobStore;
    }

    public static final void injectActivityStore(final JobMapActivity activity, final JobActivityStore jobActivityStore) {
        activity.jobActivityStore = jobActivityStore;
    }
}
