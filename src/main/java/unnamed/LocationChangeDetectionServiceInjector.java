/*
 * Fills the four dependencies of LocationChangeDetectionService by assigning its fields directly:
 * activity store, job store, event tracker and connectivity checker.
 */
package unnamed;

import com.ralnenex.handsfreetime.job.LocationChangeDetectionService;

public final class LocationChangeDetectionServiceInjector {
    public static final void injectActivityStore(LocationChangeDetectionService service, JobActivityStore activityStore) {
        service.jobActivityStore = activityStore;
    }

    public static final void injectJobStore(LocationChangeDetectionService service, LocationDao jobStore) {
        service.jobStore = jobStore;
    }

    /**
     * The tracker argument is an Analytics instance and is stored in the service's eventTracker
     * field.
     */
    public static final void injectLocationTracker(LocationChangeDetectionService service, Analytics locationTracker) {
        service.eventTracker = locationTracker;
    }

    public static final void injectConnectivityChecker(LocationChangeDetectionService service, ConnectivityChecker connectivityChecker) {
        service.connectivity = connectivityChecker;
    }
}
