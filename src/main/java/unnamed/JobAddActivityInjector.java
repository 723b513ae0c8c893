package unnamed;

import com.ralnenex.handsfreetime.job.JobAddActivity;

public final class JobAddActivityInjector {
    /**
     * Each method writes one field directly, with no null check.
     */
    public static void injectPrimary(JobAddActivity jobAddActivity, LocationDao jobStore) {
        jobAddActivity.jobStore = jobStore;
    }

    public static void injectSecondary(JobAddActivity jobAddActivity, EventBus EventBus) {
        jobAddActivity.busRegistrar = EventBus;
    }
}
