/*
 * Keeps one geofence per eligible job in step with the device's geofencing and fused location
 * services. start registers on the event bus, creates the Play services clients when they are
 * available, loads jobs from the store and installs their fences after a location settings check.
 * Bus events for inserted, updated, deleted or replaced jobs then add, rebuild or remove fences.
 * The geofences map is the source of truth and monitoredJobs mirrors its keys after each install
 * or removal. Location updates go to one lazily created broadcast PendingIntent and switch between
 * a slow and a fast request on speed events.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.job.GpsDozeReceiver;
import com.ralnenex.handsfreetime.job.LocationChangeReceiver;
import com.ralnenex.handsfreetime.model.Job;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class GeofenceManager {
    public static final Companion Companion;
    /**
     * Slow updates: a 120 minute interval and a 15 minute fastest interval, that is 7,200,000 and
     * 900,000 ms.
     */
    private static final long SLOW_INTERVAL_MILLIS;
    private static final long SLOW_FASTEST_INTERVAL_MILLIS;
    /**
     * Fast updates: a 30 s interval and a 5 s fastest interval, that is 30,000 and 5,000 ms.
     */
    private static final long FAST_INTERVAL_MILLIS;
    private static final long FAST_FASTEST_INTERVAL_MILLIS;
    /**
     * Minimum displacement in metres: 500 for the slow request and 5 for the fast one.
     */
    private static int slowSmallestDisplacement;
    private static int fastSmallestDisplacement;
    /**
     * Both requests are built once in the static block and shared by every manager instance.
     */
    private static final LocationRequest SLOW_REQUEST;
    private static final LocationRequest FAST_REQUEST;
    /**
     * Holds the fixed transition types and expiration; buildGeofence overwrites the request id and
     * region on this same builder before each build().
     */
    private static final Geofence.Builder GEOFENCE_BUILDER;
    /**
     * The injected fields are null until GeofenceManagerInjector sets them after construction, so
     * start and the bus handlers must not run before injection.
     */
    @Inject
    protected LocationDao jobStore;
    @Inject
    protected ConnectivityChecker connectivity;
    @Inject
    protected BusRegistrar bus;
    @Inject
    protected NotificationHelper messaging;
    @Inject
    protected GpsDozeReceiver gpsDozeReceiver;
    @Inject
    protected Context context;
    /**
     * These clients stay null unless start found Play services available, and each use checks for
     * null first.
     */
    private SettingsClient settingsClient;
    private GeofencingClient geofencingClient;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Defers creating the PendingIntent until getPendingIntent is first called, because context is
     * still null while the constructor runs.
     */
    private final Lazy pendingIntentHolder;
    /**
     * Maps each job to its built Geofence. Keys are matched with Job.equals, which handleJob also
     * uses to find the stored copy of an updated job.
     */
    private final Map<Job, Geofence> geofences;
    /**
     * A snapshot of the map keys taken at the last install or sync; GeofenceAddListener compares
     * its size with the request's size.
     */
    private final Set<Job> monitoredJobs;

    static {
        slowSmallestDisplacement = 500;
        fastSmallestDisplacement = 5;
        Companion = new Companion((byte) 0);
        SLOW_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(120L);
        SLOW_FASTEST_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15L);
        FAST_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(30L);
        FAST_FASTEST_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(5L);
        slowSmallestDisplacement = 500;
        fastSmallestDisplacement = 5;
        SLOW_REQUEST = LocationRequest.create().setInterval(SLOW_INTERVAL_MILLIS).setFastestInterval(SLOW_FASTEST_INTERVAL_MILLIS).setSmallestDisplacement(slowSmallestDisplacement).setPriority(102);
        FAST_REQUEST = LocationRequest.create().setInterval(FAST_INTERVAL_MILLIS).setFastestInterval(FAST_FASTEST_INTERVAL_MILLIS).setSmallestDisplacement(fastSmallestDisplacement).setPriority(100);
        GEOFENCE_BUILDER = new Geofence.Builder().setTransitionTypes(3).setExpirationDuration(-1L);
    }

    @Inject
    public GeofenceManager() {
        // Lazily builds the broadcast intent delivered on location changes
        final class PendingIntentInitializer extends Lambda implements Function0 {
            PendingIntentInitializer() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return PendingIntent.getBroadcast(GeofenceManager.this.getContext(), 0,
                        new Intent(GeofenceManager.this.getContext(), LocationChangeReceiver.class)
                        .setAction("com.ralnenex.handsfreetime.RECEIVER_LOCATION_CHANGE"), 134217728);
            }
        }
        pendingIntentHolder = LazyKt.lazy(new PendingIntentInitializer());
        geofences = new HashMap<>();
        // The map was just created empty, so monitoredJobs also starts empty.
        monitoredJobs = new HashSet<>(geofences.keySet());
    }

    /**
     * These static accessors let the listener classes and inner callbacks reach private state.
     */
    public static final FusedLocationProviderClient fusedLocationClientOf(GeofenceManager manager) {
        return manager.fusedLocationClient;
    }

    public static final PendingIntent pendingIntentOf(GeofenceManager manager) {
        return manager.getPendingIntent();
    }

    public static final Set monitoredJobsOf(GeofenceManager manager) {
        return manager.monitoredJobs;
    }

    /**
     * Called after a successful add and after each removal completes. When the map is empty it
     * also stops location updates and disables GPS doze, so removing the last job ends the
     * location work.
     */
    public static final void syncMonitoredJobs(GeofenceManager manager) {
        manager.monitoredJobs.clear();
        manager.monitoredJobs.addAll(manager.geofences.keySet());
        if (manager.geofences.isEmpty()) {
            manager.stopLocationUpdates();
        }
    }

    public static final LocationRequest getSlowRequest() {
        return SLOW_REQUEST;
    }

    public static final Map geofencesOf(GeofenceManager manager) {
        return manager.geofences;
    }

    /**
     * Called from refreshGeofences' callback once the settings check reports usable location.
     * monitoredJobs is reset before the permission check, so it mirrors the map even when nothing
     * is sent.
     */
    public static final void installGeofences(GeofenceManager manager) {
        manager.monitoredJobs.clear();
        manager.monitoredJobs.addAll(manager.geofences.keySet());
        if (SoundUtilsKt.hasPermissions(manager.context,
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
                && !manager.geofences.isEmpty()) {
            // Each call sends every fence in the map, not only the one that changed; e.g.
            // inserting a fourth job resends all four.
            GeofencingRequest request = new GeofencingRequest.Builder().setInitialTrigger(1)
                    .addGeofences(new ArrayList<>(manager.geofences.values())).build();
            GeofencingClient client = manager.geofencingClient;
            if (client != null) {
                Task<Void> task = client.addGeofences(request, manager.getPendingIntent());
                if (task != null) {
                    // The success and failure listeners get the same request object; the failure
                    // listener is chained on the task that addOnSuccessListener returns.
                    Task<Void> successTask = task.addOnSuccessListener(new GeofenceAddListener(manager, request));
                    if (successTask != null) {
                        successTask.addOnFailureListener(new GeofenceAddFailureListener(manager, request));
                    }
                }
            }
        }
    }

    protected final BusRegistrar getBus() {
        return bus;
    }

    protected final GpsDozeReceiver getGpsDozeReceiver() {
        return gpsDozeReceiver;
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * Clients are created at most once and reused across repeated start calls. If Play services
     * were never available, settingsClient stays null and nothing is loaded, though the bus
     * registration still happens.
     */
    public final void start() {
        bus.register(this);
        if (ConnectivityChecker.Companion.isPlayServicesAvailable(context)) {
            settingsClient = settingsClient == null ? new SettingsClient(context) : settingsClient;
            fusedLocationClient = fusedLocationClient == null ? new FusedLocationProviderClient(context) : fusedLocationClient;
            geofencingClient = geofencingClient == null ? new GeofencingClient(context) : geofencingClient;
        }
        if (settingsClient != null) {
            loadGeofences();
            if (!geofences.isEmpty()) {
                refreshGeofences();
            } else {
                // With nothing to fence, any updates registered on the shared pending intent are
                // removed and GPS doze is disabled.
                stopLocationUpdates();
            }
        }
    }

    /**
     * Acts as the shared gate for installing fences and requesting updates. The callback runs only
     * when the settings task succeeds, after GPS doze has been enabled, and it gets null states
     * when the response is null. On failure, or with no settings client, the callback never runs.
     * A missing permission does not stop the check; the callbacks test permissions themselves.
     */
    private final void checkLocationSettings(Function1<? super LocationSettingsStates, Unit> callback) {
        // Without location permission, notify the user while geofences are waiting
        if (!SoundUtilsKt.hasPermissions(context,
                new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
                && !geofences.isEmpty()) {
            Intent intent = Intents.permissionRequest(context);
            String message = context.getString(R.string.requestLocationPermission, new Object[]{context.getString(R.string.appName)});
            messaging.showNotification(context, intent, -200, message, System.currentTimeMillis());
        }
        SettingsClient client = this.settingsClient;
        if (client != null) {
            Task<LocationSettingsResponse> task = client.checkLocationSettings(new LocationSettingsRequest.Builder().build());
            if (task != null) {
                task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public final void onSuccess(LocationSettingsResponse response) {
                        // GPS doze is enabled before the callback runs, whether or not the states
                        // later report usable location.
                        GeofenceManager.this.getGpsDozeReceiver().enableGpsDoze(GeofenceManager.this.getContext());
                        callback.invoke(response != null ? response.getLocationSettingsStates() : null);
                    }
                });
            }
        }
    }

    /**
     * A null job is ignored. An enabled, unarchived job without coordinates is also ignored, which
     * leaves any stored fence in place. A disabled or archived job is removed.
     */
    private void handleJob(Job loc) {
        if (loc != null) {
            if (loc.fenceEnabled && !loc.archived) {
                if (!loc.fenceEnabled || !loc.hasCoordinates() || loc.archived) {
                    return;
                }

                Job oldLoc = null;
                // Looks up the stored key equal to loc, because that copy still holds the old
                // range and position while loc holds the new ones.
                for (Job candidate : geofences.keySet()) {
                    if (Objects.equals(candidate, loc)) {
                        oldLoc = candidate;
                        break;
                    }
                }
                // A job is reinstalled only when it is new, its range or position changed, or the
                // stored copy was disabled. Otherwise an update does nothing.
                if (oldLoc == null || oldLoc.fenceRange != loc.fenceRange || !oldLoc.fenceEnabled
                        || Double.compare(oldLoc.latitude, loc.latitude) != 0
                        || Double.compare(oldLoc.longitude, loc.longitude) != 0) {
                    // The old key must be removed first: a HashMap put with an equal key keeps the
                    // existing key object, so later comparisons would see the stale values.
                    if (oldLoc != null) {
                        geofences.remove(oldLoc);
                    }

                    geofences.put(loc, buildGeofence(loc));
                    // Reinstalls all fences once settings allow; e.g. moving one job resends its
                    // rebuilt circle along with every other fence.
                    refreshGeofences();
                }
            } else {
                removeJob(loc);
            }
        }
    }

    /**
     * The request id is the job id as text and the radius is at least 25 m; a fenceRange of 10
     * gives 25, while 300 stays 300.
     */
    private static Geofence buildGeofence(Job loc) {
        return GEOFENCE_BUILDER.setRequestId(String.valueOf(loc.id)).setCircularRegion(loc.latitude, loc.longitude, Math.max(25, loc.fenceRange)).build();
    }

    /**
     * Any current request on the pending intent is removed first, so switching between slow and
     * fast replaces the request instead of adding one. The new request is made only after a
     * successful settings check with usable location and granted permissions; otherwise updates
     * stay off.
     */
    protected final void requestLocationUpdates(LocationRequest request) {
        if (this.fusedLocationClient != null) {
            this.fusedLocationClient.removeLocationUpdates(getPendingIntent());
        }

        final class LocationSettingsCallback extends Lambda implements Function1 {
            LocationSettingsCallback() {
                super(1);
            }

            @Override
            public final Object invoke(Object result) {
                LocationSettingsStates states = (LocationSettingsStates) result;
                if (states != null && states.isLocationUsable()) {
                    if (SoundUtilsKt.hasPermissions(GeofenceManager.this.getContext(), new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
                        FusedLocationProviderClient client = GeofenceManager.fusedLocationClientOf(GeofenceManager.this);
                        if (client != null) {
                            client.requestLocationUpdates(request, GeofenceManager.pendingIntentOf(GeofenceManager.this));
                        }
                    }
                } else {
                }

                return Unit.INSTANCE;
            }
        }
        this.checkLocationSettings(new LocationSettingsCallback());
    }

    /**
     * Rebuilds the map from scratch from the store's ready jobs, skipping any without coordinates
     * or archived. It touches neither monitoredJobs nor the client. If location or Play services
     * are unavailable, the map is left empty.
     */
    private void loadGeofences() {
        geofences.clear();
        if (this.connectivity.isLocationAvailable() && ConnectivityChecker.Companion.isPlayServicesAvailable(this.context)) {
            Iterator<Job> iterator = this.jobStore.getReadyJobs().iterator();

            // The inner do-while skips ineligible jobs, and the method returns once the iterator
            // is exhausted.
            while (true) {
                Job loc;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    loc = iterator.next();
                } while (!loc.hasCoordinates() || loc.archived);

                geofences.put(loc, buildGeofence(loc));
            }
        }
    }

    /**
     * GPS doze is disabled even when there is no fused client.
     */
    private void stopLocationUpdates() {
        if (this.fusedLocationClient != null) {
            this.fusedLocationClient.removeLocationUpdates(getPendingIntent());
        }

        this.gpsDozeReceiver.disableGpsDoze(context);
    }

    @Subscribe
    public final void databaseReplacedEvent(SyncEvent event) {
        // A copy of the keys is passed because removeGeofences deletes from the map while
        // iterating its argument; passing the live key set would fail with a
        // ConcurrentModificationException.
        this.removeGeofences(new ArrayList<>(geofences.keySet()));
        this.loadGeofences();
        this.refreshGeofences();
    }

    @Subscribe
    public final void locationUpdated(JobUpdatedEvent event) {
        // Inserted and updated jobs both go through handleJob, which chooses between adding,
        // rebuilding, ignoring and removing.
        this.handleJob(this.jobStore.getJob(event.id));
    }

    @Subscribe
    public final void locationDeleted(JobDeletedEvent event) {
        // Builds a Job from the event id alone. The stored fence is found only if this id-only Job
        // equals the stored key under Job.equals.
        this.removeJob(new Job(event.id, null, null, false, 0, null, 16382));
    }

    @Subscribe
    public final void locationInserted(JobInsertedEvent event) {
        this.handleJob(this.jobStore.getJob(event.id));
    }

    @Subscribe
    public final void frequencyEvent(SpeedOption frequency) {
        // Ignored when there are no geofences. FAST falls back to the slow request when the power
        // check fails, and any other speed uses the slow request directly.
        if (frequency != null && !geofences.isEmpty()) {
            if (SpeedOption.Speed.FAST == frequency.speed) {
                boolean allowFast = true;
                // Fast updates only when not power saving: on older devices, charging or above 20% battery
                if (Build.VERSION.SDK_INT >= 23) {
                    if (this.connectivity.getPowerManager().isPowerSaveMode() || this.connectivity.getPowerManager().isDeviceIdleMode()) {
                        allowFast = false;
                    }
                } else {
                    // With a null receiver, registerReceiver registers nothing and returns the
                    // current sticky battery intent, or null.
                    Intent batteryStatus = this.context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                    if (batteryStatus != null) {
                        int status = batteryStatus.getIntExtra("status", -1);
                        int level = batteryStatus.getIntExtra("level", -1);
                        int scale = batteryStatus.getIntExtra("scale", -1);
                        // Unless status is 2 or 5, the level is scaled to a percentage with
                        // integer division: 15 of 100 gives 15, so slow; 41 of 200 gives 20, so
                        // slow; 50 of 100 gives 50, so fast. A missing scale of -1 also means
                        // slow.
                        if (status != 2 && status != 5 && (scale <= 0 || level * 100 / scale <= 20)) {
                            allowFast = false;
                        }
                    } else {
                        allowFast = false;
                    }
                }
                if (allowFast) {
                    this.requestLocationUpdates(FAST_REQUEST);
                    return;
                }
            }
            this.requestLocationUpdates(SLOW_REQUEST);
        }
    }

    /**
     * Works asynchronously: callers see the map change at once, but the device registration
     * happens only if the settings check later succeeds with usable location.
     */
    private void refreshGeofences() {
        final class InstallCallback extends Lambda implements Function1 {
            InstallCallback() {
                super(1);
            }

            @Override
            public final Object invoke(Object result) {
                LocationSettingsStates states = (LocationSettingsStates) result;
                if (states != null && states.isLocationUsable()) {
                    GeofenceManager.installGeofences(GeofenceManager.this);
                }
                return Unit.INSTANCE;
            }
        }
        this.checkLocationSettings(new InstallCallback());
    }

    /**
     * Each job's entry is removed from the map before the client is asked, so the map changes even
     * if the client call fails. Jobs with no stored fence give null ids, which are filtered out;
     * if none remain, the client is not called and monitoredJobs is not resynced. Nothing happens
     * without a settings client, with an empty map, or with a null or empty argument.
     */
    private void removeGeofences(Collection<Job> locations) {
        if (this.settingsClient != null && !geofences.isEmpty() && locations != null && !locations.isEmpty()) {
            Collection<String> requestIds = new ArrayList<>();
            Iterator<Job> iterator = locations.iterator();

            while (iterator.hasNext()) {
                Job it = iterator.next();
                Geofence geofence = geofences.remove(it);
                requestIds.add(geofence != null ? geofence.getRequestId() : null);
            }

            List<String> geofenceIdentifiers = CollectionsKt.filterNotNull(requestIds);
            if (geofenceIdentifiers != null) {
                if (geofenceIdentifiers.isEmpty()) {
                    return;
                }

                if (this.geofencingClient != null) {
                    Task<Void> removeTask = this.geofencingClient.removeGeofences(geofenceIdentifiers);
                    if (removeTask != null) {
                        removeTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public final void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                } else {
                                    task.getException();
                                }

                                // The resync runs on success and failure alike, so monitoredJobs
                                // follows the map, and updates stop once the map is empty.
                                GeofenceManager.syncMonitoredJobs(GeofenceManager.this);
                            }
                        });
                    }
                }
            }
        }

    }

    private void removeJob(Job location) {
        this.removeGeofences(CollectionsKt.listOf(location));
    }

    /**
     * The first call runs the lazy initialiser and later calls return the same PendingIntent, so
     * requests and removals target the same intent.
     */
    private PendingIntent getPendingIntent() {
        return (PendingIntent) this.pendingIntentHolder.getValue();
    }

    /**
     * An empty holder created once in the static block; the byte constructor only forwards to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
