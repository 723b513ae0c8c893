/*
 * Runs when the geofencing client accepts a request built by installGeofences. It posts a
 * pluralised monitoring count only when the manager's monitored set differs in size from the
 * request. It then resyncs that set with the geofence map and, while geofences remain, asks for
 * slow location updates.
 */
package unnamed;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ralnenex.handsfreetime.R;

final class GeofenceAddListener implements OnSuccessListener {
    final GeofenceManager manager;
    final GeofencingRequest geofencingRequest;

    GeofenceAddListener(GeofenceManager geofenceManager, GeofencingRequest request) {
        this.manager = geofenceManager;
        this.geofencingRequest = request;
    }

    @Override
    public void onSuccess(Object result) {
        int hasGeofences = 1;
        // installGeofences copied the map keys into monitoredJobs just before building this
        // request, so the sizes differ only if the set was reset since; e.g. 3 monitored against 4
        // requested posts the text for 4.
        if (GeofenceManager.monitoredJobsOf(this.manager).size() != this.geofencingRequest.getGeofences().size()) {
            this.manager.getBus().post(new Label(this.manager.getContext().getResources().getQuantityString(R.plurals.monitoring, this.geofencingRequest.getGeofences().size(), new Object[]{this.geofencingRequest.getGeofences().size()})));
        }

        GeofenceManager.syncMonitoredJobs(this.manager);
        if (GeofenceManager.geofencesOf(this.manager).isEmpty()) {
            hasGeofences = 0;
        }

        if (hasGeofences != 0) {
            this.manager.requestLocationUpdates(GeofenceManager.getSlowRequest());
        }

    }
}
