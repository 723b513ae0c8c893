package unnamed;

import com.ralnenex.handsfreetime.job.JobDashboardActivity;

/**
 * Each method writes one field of the activity directly and replaces any earlier value. No
 * argument is checked for null.
 */
public final class JobDashboardActivityInjector {
    public static void injectPrimary(JobDashboardActivity jobDashboardActivity, EventBus EventBus) {
        jobDashboardActivity.busRegistrar = EventBus;
    }

    public static void injectSecondary(JobDashboardActivity jobDashboardActivity, JobActivityStore jobActivityStore) {
        jobDashboardActivity.jobActivityStore = jobActivityStore;
    }

    public static void injectTertiary(JobDashboardActivity jobDashboardActivity, TagDao tagStore) {
        jobDashboardActivity.tagStore = tagStore;
    }

    public static void injectQuaternary(JobDashboardActivity jobDashboardActivity, LocationDao jobStore) {
        jobDashboardActivity.jobStore = jobStore;
    }
}
