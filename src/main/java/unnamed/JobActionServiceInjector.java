/*
 * Static setters that give a JobActionService its activity store, reminder store, event tracker
 * and notification helper by writing its fields directly. Each call simply overwrites that field,
 * with no null check and no required order.
 */
package unnamed;

import com.ralnenex.handsfreetime.job.JobActionService;

public final class JobActionServiceInjector {
  public static void injectJobActivityStore(JobActionService service, JobActivityStore jobActivityStore) {
    service.jobActivityStore = jobActivityStore;
  }

  public static void injectReminderStore(JobActionService service, LocationReminderStore jobReminderStore) {
    service.jobReminderStore = jobReminderStore;
  }

  public static void injectEventTracker(JobActionService service, Analytics eventTracker) {
    service.eventTracker = eventTracker;
  }

  public static void injectNotificationHelper(JobActionService service, NotificationHelper messaging) {
    service.messaging = messaging;
  }
}
