/*
 * Static setters that give a JobEditActivity its bus registrar, job store, activity store and
 * reminder store by writing its fields directly. Nothing is validated, and each call overwrites
 * the earlier value of that field.
 */
package unnamed;

import com.ralnenex.handsfreetime.job.JobEditActivity;

public final class JobEditActivityInjector {
    public static void injectDispatcher(JobEditActivity jobEditActivity, BusRegistrar EventBus) {
        jobEditActivity.busRegistrar = EventBus;
    }

    public static void injectLocationDao(JobEditActivity jobEditActivity, LocationDao jobStore) {
        jobEditActivity.jobStore = jobStore;
    }

    public static void injectJobActivityStore(JobEditActivity jobEditActivity, JobActivityStore jobActivityStore) {
        jobEditActivity.jobActivityStore = jobActivityStore;
    }

    public static void injectReminderStore(JobEditActivity jobEditActivity, LocationReminderStore jobReminderStore) {
        jobEditActivity.jobReminderStore = jobReminderStore;
    }
}
