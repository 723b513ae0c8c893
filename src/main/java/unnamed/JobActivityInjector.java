/*
 * Static helpers that write the four dependencies of JobActivityActivity straight into its fields.
 * Each call sets one field, and the calls do not depend on each other's order.
 */
package unnamed;

import com.ralnenex.handsfreetime.activity.JobActivityActivity;

public final class JobActivityInjector {
    public static void injectBusRegistrar(JobActivityActivity activity, BusRegistrar busRegistrar) {
        activity.busRegistrar = busRegistrar;
    }

    public static void injectJobActivityStore(JobActivityActivity activity, JobActivityStore jobActivityStore) {
        activity.jobActivityStore = jobActivityStore;
    }

    /**
     * The LocationDao is stored in the field named jobStore.
     */
    public static void injectJobStore(JobActivityActivity activity, LocationDao locationDao) {
        activity.jobStore = locationDao;
    }

    public static void injectTagStore(JobActivityActivity activity, TagDao tagDao) {
        activity.tagStore = tagDao;
    }
}
