/*
 * Static setters that give a JobDashboardActivity its bus registrar, activity store, tag store and
 * job store by direct field assignment. There is no null check, and each call replaces any earlier
 * value of that field.
 */
package unnamed;

import com.ralnenex.handsfreetime.job.JobDashboardActivity;

public final class JobDashboardActivityInjector {
    public static void injectDispatcher(JobDashboardActivity jobDashboardActivity, BusRegistrar EventBus) {
        jobDashboardActivity.busRegistrar = EventBus;
    }

    public static void injectJobActivityStore(JobDashboardActivity jobDashboardActivity, JobActivityStore jobActivityStore) {
        jobDashboardActivity.jobActivityStore = jobActivityStore;
    }

    public static void injectTagDao(JobDashboardActivity jobDashboardActivity, TagDao tagStore) {
        jobDashboardActivity.tagStore = tagStore;
    }

    public static void injectLocationDao(JobDashboardActivity jobDashboardActivity, LocationDao jobStore) {
        jobDashboardActivity.jobStore = jobStore;
    }
}
