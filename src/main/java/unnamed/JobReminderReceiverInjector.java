/*
 * Writes the reminder store and the job store straight into JobReminderReceiver's fields; the two
 * setters are independent of each other.
 */
package unnamed;

import com.ralnenex.handsfreetime.job.JobReminderReceiver;

public final class JobReminderReceiverInjector {
    public static final void injectReminderStore(JobReminderReceiver receiver, LocationReminderStore reminderStore) {
        receiver.jobReminderStore = reminderStore;
    }

    public static final void injectJobStore(JobReminderReceiver receiver, LocationDao jobStore) {
        receiver.jobStore = jobStore;
    }
}
