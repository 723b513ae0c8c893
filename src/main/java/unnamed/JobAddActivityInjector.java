/*
 * Static setters that give a JobAddActivity its job store and bus registrar by assigning its
 * fields directly, without checks.
 */
package unnamed;

import com.ralnenex.handsfreetime.job.JobAddActivity;

public final class JobAddActivityInjector {
    public static void injectLocationDao(JobAddActivity jobAddActivity, LocationDao jobStore) {
        jobAddActivity.jobStore = jobStore;
    }

    public static void injectDispatcher(JobAddActivity jobAddActivity, BusRegistrar EventBus) {
        jobAddActivity.busRegistrar = EventBus;
    }
}
