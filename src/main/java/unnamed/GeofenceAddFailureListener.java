/*
 * Handles a failed geofence registration sent by GeofenceManager.installGeofences. For an
 * ApiException with status 1000, 1001 or 1002, it empties the manager's shared geofence map. For
 * 1001 and 1002 it first posts a Label on the bus with the region-monitoring-exceeded text. Any
 * other exception or status code leaves the map as it is.
 */
package unnamed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.ralnenex.handsfreetime.R;

final class GeofenceAddFailureListener implements OnFailureListener {
    final GeofenceManager manager;
    final GeofencingRequest geofencingRequest;

    @Override
    public void onFailure(Exception exception) {
        if (exception instanceof ApiException) {
            switch(((ApiException)exception).getStatusCode()) {
                case 1000:
                    GeofenceManager.geofencesOf(this.manager).clear();
                    break;
                case 1001:
                    // The text is read from the manager's context when the failure arrives, and
                    // the Label is posted before the map is cleared.
                    this.manager.getBus().post(new Label(this.manager.getContext().getString(R.string.regionMonitoringExceeded)));
                    GeofenceManager.geofencesOf(this.manager).clear();
                    break;
                case 1002:
                    this.manager.getBus().post(new Label(this.manager.getContext().getString(R.string.regionMonitoringExceeded)));
                    GeofenceManager.geofencesOf(this.manager).clear();
                    break;
                default:
                    break;
            }
        }

    }

    GeofenceAddFailureListener(GeofenceManager geofenceManager, GeofencingRequest request) {
        this.manager = geofenceManager;
        this.geofencingRequest = request;
    }
}
