/*
 * Static helpers that set the job activity store and bus registrar fields of
 * JobActivitySplitActivity, one independent field per call.
 */
package unnamed;

import com.ralnenex.handsfreetime.activity.JobActivitySplitActivity;

public final class JobActivitySplitInjector {
    public static void injectJobActivityStore(JobActivitySplitActivity activity, JobActivityStore jobActivityStore) {
        activity.jobActivityStore = jobActivityStore;
    }

    public static void injectBusRegistrar(JobActivitySplitActivity activity, BusRegistrar busRegistrar) {
        activity.busRegistrar = busRegistrar;
    }
}
