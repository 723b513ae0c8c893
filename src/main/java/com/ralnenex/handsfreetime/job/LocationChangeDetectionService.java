/*
 * Turns geofence transitions and location updates delivered by intent into start and stop records
 * for jobs. onHandleIntent first goes foreground on API 26 and above. It then either records
 * enters and exits directly for the triggering geofences, or hands a fix to a LocationHandler
 * running on a lazily created background looper. When the fix is not usable, the handler requests
 * updates every 10 seconds (at most every second) with a timeout, and on a usable fix it calls
 * handleLocationForJobs, which compares each ready job's fence with today's latest activity. Every
 * write goes through recordJobTransition, and a job whose latest activity is an open Break is
 * never changed.
 */
package com.ralnenex.handsfreetime.job;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.SphericalUtil;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import unnamed.ActivityAction;
import unnamed.Analytics;
import unnamed.CalendarRanges;
import unnamed.ConnectivityChecker;
import unnamed.JobActivityStore;
import unnamed.LocationDao;
import unnamed.LocationUtils;
import unnamed.NotificationBuilder;
import unnamed.NotificationHelper;
import unnamed.SoundUtilsKt;

public final class LocationChangeDetectionService extends IntentService {
    /**
     * Injected in onCreate; each read goes through a null check that throws
     * UninitializedPropertyAccessException, so these fields must not be used before onCreate has
     * run.
     */
    @Inject public LocationDao jobStore;
    @Inject public JobActivityStore jobActivityStore;
    @Inject public Analytics eventTracker;
    @Inject public ConnectivityChecker connectivity;

    // Waits for a usable location fix, then matches it against the jobs.
    public final class LocationHandler extends Handler implements LocationListener {
        /**
         * Fix passed in by the service; null when a geofence exit came with an unusable fix, which
         * forces a fresh location request.
         */
        private final Location initialLocation;
        private SettingsClient settingsClient;
        private FusedLocationProviderClient locationClient;
        private final LocationCallback locationCallback;

        /**
         * Best fix seen so far, seeded with initialLocation so that the first update is compared
         * against it.
         */
        private Location lastLocation;

        /**
         * Posted when updates are requested, so updates end after intervalMillis (10 s) even if no
         * usable fix arrived; in that case no jobs are matched.
         */
        private final Runnable timeoutRunnable = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                LocationChangeDetectionService.LocationHandler.this.stopLocationUpdates();
            }
        };

        public LocationHandler(Looper looper, Location initialLocation) {
            super(looper);
            this.initialLocation = initialLocation;

            this.lastLocation = initialLocation;
            // The clients are created only when both location permissions are granted and Play
            // services is available; otherwise they stay null and handleMessage gives up without
            // requesting updates.
            if (SoundUtilsKt.hasPermissions(LocationChangeDetectionService.this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}) && ConnectivityChecker.Companion.isPlayServicesAvailable(LocationChangeDetectionService.this)) {
                settingsClient = LocationServices.getSettingsClient(LocationChangeDetectionService.this);
                locationClient = LocationServices.getFusedLocationProviderClient(LocationChangeDetectionService.this);
            }
            // Forwards only the newest fix of each batch; a null result is passed on as a null
            // location.
            this.locationCallback = new LocationCallback() {
                @Override // com.google.android.gms.location.LocationCallback
                public final void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    LocationChangeDetectionService.LocationHandler.this.onLocationChanged(locationResult != null ? locationResult.getLastLocation() : null);
                }
            };
        }


        /**
         * The message content is ignored, because sendLocationMessage builds one handler per
         * message.
         */
        @Override // android.os.Handler
        @SuppressLint("MissingPermission")
        public final void handleMessage(Message msg) {
            // A usable initial fix goes straight to matching with no location request. Example:
            // onLocationChanged then sees the same object as old and new fix, so timeDelta and the
            // accuracy delta are both 0 and update stays false; lastLocation already holds that
            // fix, so matching runs.
            Location last = initialLocation;
            if (LocationUtils.isUsableFix(last)) {
                onLocationChanged(last);
                return;
            }
            // Airplane mode, missing permissions or missing clients end the attempt silently, and
            // no timeout is posted in that case.
            if (LocationChangeDetectionService.this.getConnectivity().isAirplaneModeOn() || !SoundUtilsKt.hasPermissions(LocationChangeDetectionService.this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}) || this.settingsClient == null || this.locationClient == null) {
                return;
            }
            // The timeout is posted before the asynchronous settings check, so it also fires if
            // the check fails or reports location unusable.
            postDelayed(this.timeoutRunnable, LocationChangeDetectionService.getLocationIntervalMillis());
            SettingsClient settingsClient = this.settingsClient;
            if (settingsClient == null) {
                return;
            }
            // Updates are requested only if the settings check succeeds and reports location
            // usable; a failure goes to IgnoreFailureListener and is dropped.
            Task<LocationSettingsResponse> checkLocationSettings = settingsClient.checkLocationSettings(LocationChangeDetectionService.getSettingsRequest());
            if (checkLocationSettings == null) {
                return;
            }
            Task<LocationSettingsResponse> addOnSuccessListener = checkLocationSettings.addOnSuccessListener((OnSuccessListener) new OnSuccessListener<LocationSettingsResponse>() {
                @Override // com.google.android.gms.tasks.OnSuccessListener
                public final void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    if (locationSettingsResponse == null) {
                        return;
                    }
                    // A null response, or states that do not report location usable, leave updates
                    // unrequested until the timeout runs.
                    LocationSettingsStates locationSettingsStates = locationSettingsResponse.getLocationSettingsStates();
                    if ((locationSettingsStates != null && locationSettingsStates.isLocationUsable()) && LocationChangeDetectionService.LocationHandler.this.locationClient != null) {
                        FusedLocationProviderClient fusedLocationProviderClient = LocationChangeDetectionService.LocationHandler.this.locationClient;
                        if (fusedLocationProviderClient != null) {
                            LocationChangeDetectionService.Companion companion = LocationChangeDetectionService.companion;
                            LocationRequest locationRequest = LocationChangeDetectionService.getLocationRequest();
                            LocationCallback locationCallback = LocationChangeDetectionService.LocationHandler.this.locationCallback;
                            // Callbacks are delivered on this handler's looper, so
                            // onLocationChanged, the timeout and the store writes all run on one
                            // thread.
                            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, LocationChangeDetectionService.LocationHandler.this.getLooper());
                        }
                    }
                }
            });
            if (addOnSuccessListener == null) {
                return;
            }
            addOnSuccessListener.addOnFailureListener((OnFailureListener) IgnoreFailureListener.INSTANCE);
        }

        private final void stopLocationUpdates() {
            // Removing the timeout first means a stop triggered by a usable fix does not run again
            // when the timer would have fired.
            removeCallbacks(this.timeoutRunnable);
            if (this.locationClient == null) {
                return;
            }
            FusedLocationProviderClient fusedLocationProviderClient = this.locationClient;
            if (fusedLocationProviderClient == null) {
                return;
            }
            fusedLocationProviderClient.removeLocationUpdates(this.locationCallback);
        }

        @Override
        public final void onLocationChanged(Location location) {
            // Updates lastLocation from the new fix by age first, then by accuracy and provider,
            // and starts matching only once the kept fix is usable.
            Location lastLoc = this.lastLocation;
            boolean update;
            boolean invert;
            // Keep the new fix only if it is better than the last one
            if (lastLoc != null && location != null) {
                // A fix more than freshFixAgeMillis newer always wins, and one more than that
                // older always loses, whatever its accuracy.
                long timeDelta = location.getTime() - lastLoc.getTime();
                boolean isSignificantlyNewer = timeDelta > LocationUtils.freshFixAgeMillis;
                boolean isSignificantlyOlder = timeDelta < -LocationUtils.freshFixAgeMillis;
                boolean isNewer = timeDelta > 0;
                if (isSignificantlyNewer) {
                    update = true;
                } else if (isSignificantlyOlder) {
                    update = false;
                } else {
                    // The accuracy difference in metres is truncated to int, so differences under
                    // 1 m count as equal: 20.4 against 20.0 gives 0, which is neither more nor
                    // less accurate.
                    int accuracyDelta = (int) (location.getAccuracy() - lastLoc.getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                    boolean isFromSameProvider = LocationUtils.areStringsEqual(location.getProvider(), lastLoc.getProvider());
                    // Example: last fix 20 m, new fix 30 m, newer, same provider: a delta of 10 is
                    // less accurate but not over 200, so the new fix is kept. At 250 m the delta
                    // of 230 exceeds 200 and the fix is dropped, as is any less accurate fix from
                    // another provider or one that is not newer.
                    if (isMoreAccurate) {
                        update = true;
                    } else if (isNewer && !isLessAccurate) {
                        update = true;
                    } else if (!isNewer || isSignificantlyLessAccurate || !isFromSameProvider) {
                        invert = false;
                        update = invert;
                    } else {
                        update = true;
                    }
                }
            } else {
                // With no previous fix, or a null new one, the new value is stored as is, so a
                // null fix clears lastLocation.
                update = true;
            }
            if (update) {
                this.lastLocation = location;
            }
            // Only a usable fix ends updates and triggers matching; an unusable one leaves updates
            // running until a better fix arrives or the timeout fires.
            if (LocationUtils.isUsableFix(this.lastLocation)) {
                stopLocationUpdates();
                LocationChangeDetectionService.handleLocationForJobs(LocationChangeDetectionService.this, this.lastLocation);
            }
        }
    }

    private final NotificationBuilder foregroundNotifier = new NotificationBuilder();

    /**
     * One HandlerThread looper is created on first use and shared by every LocationHandler this
     * service instance builds; location work runs there, so onHandleIntent returns without waiting
     * for a fix.
     */
    private final Lazy serviceLooper = LazyKt.lazy(LooperFactory.INSTANCE);

    public LocationChangeDetectionService() {
        // The simple class name becomes the name of the IntentService worker thread.
        super(LocationChangeDetectionService.class.getSimpleName());
    }

    /**
     * Read by LocationHandler; this value, the request and the settings request below are fixed
     * once in the static block.
     */
    public static final long getLocationIntervalMillis() {
        return intervalMillis;
    }

    public static final LocationRequest getLocationRequest() {
        return locationRequest;
    }

    public static final LocationSettingsRequest getSettingsRequest() {
        return settingsRequest;
    }

    /**
     * Throws UninitializedPropertyAccessException if the injection in onCreate has not run.
     */
    protected final ConnectivityChecker getConnectivity() {
        ConnectivityChecker connectivityChecker = this.connectivity;
        if (connectivityChecker == null) {
            Intrinsics.throwUninitializedPropertyAccessException("connectivity");
        }
        return connectivityChecker;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Injection must happen here, before onHandleIntent reads any injected field.
        SoundUtilsKt.getEasyHours(this).getComponent().inject(this);
    }

    @SuppressLint("NewApi")
    @Override
    protected final void onHandleIntent(Intent intent) {
        // On API 26 and above the receivers start this service with startForegroundService, so it
        // must call startForeground promptly; notificationId is derived from NotificationHelper's
        // limit.
        if (Build.VERSION.SDK_INT >= 26) {
            Notification build = NotificationBuilder.buildNotification(this, notificationId).build();
            startForeground(notificationId, build);
        }
        // A location result takes priority; only intents without one are read as geofencing
        // events, and an event with an error is ignored.
        boolean hasLocationResult = LocationResult.hasResult(intent);
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent != null && geofencingEvent.hasError()) {
        }
        if (!hasLocationResult) {
            if (geofencingEvent == null || geofencingEvent.hasError()) {
                return;
            }
            int transition = geofencingEvent.getGeofenceTransition();
            List<Geofence> triggers = geofencingEvent.getTriggeringGeofences();
            Location triggeringLocation = geofencingEvent.getTriggeringLocation();
            long millis = System.currentTimeMillis();
            // from and to span today, from the start of the day to the same point one day later,
            // and bound the search for each job's current activity.
            long from = CalendarRanges.CalendarUtil.startOfDay(Long.valueOf(millis)).getTimeInMillis();
            long to = CalendarRanges.CalendarUtil.addField(Long.valueOf(from), Calendar.DATE, 1).getTimeInMillis();
            // Transition 1, logged as region enter: each triggering geofence's request id is
            // parsed as a job id, and a non-numeric id throws NumberFormatException. A start is
            // then recorded, dated back by the age of the fix.
            if (transition == 1) {
                Analytics analytics = this.eventTracker;
                if (analytics == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("eventTracker");
                }
                analytics.trackEvent("LocationManager", "onRegionEnter", null);
                Intrinsics.checkExpressionValueIsNotNull(triggers, "triggers");
                for (Geofence job : triggers) {
                    Intrinsics.checkExpressionValueIsNotNull(job, "it");
                    String requestId = job.getRequestId();
                    Intrinsics.checkExpressionValueIsNotNull(requestId, "it.requestId");
                    long jobId = Long.parseLong(requestId);
                    JobActivity jobActivity = findJobActivity(new Job(jobId, null, null, false, 0, null, 16382), from, to);
                    // A Break that is still open means the job is paused, so geofence enters and
                    // exits leave it alone.
                    if (Intrinsics.areEqual(jobActivity != null ? jobActivity.type : null, JobActivity.ActivityType.Break) && jobActivity.endTime == null) {
                        continue;
                    }
                    recordJobTransition(jobId, LocationUtils.getFixAgeMillis(triggeringLocation), transition);
                }
            } else if (transition == 2) {
                Analytics analytics2 = this.eventTracker;
                if (analytics2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("eventTracker");
                }
                analytics2.trackEvent("LocationManager", "onRegionExit", null);
                boolean usableLocation = LocationUtils.isUsableFix(triggeringLocation);
                if (usableLocation) {
                    Intrinsics.checkExpressionValueIsNotNull(triggers, "triggers");
                    for (Geofence job2 : triggers) {
                        Intrinsics.checkExpressionValueIsNotNull(job2, "it");
                        String requestId2 = job2.getRequestId();
                        Intrinsics.checkExpressionValueIsNotNull(requestId2, "it.requestId");
                        long jobId2 = Long.parseLong(requestId2);
                        JobActivity jobActivity2 = findJobActivity(new Job(jobId2, null, null, false, 0, null, 16382), from, to);
                        if (Intrinsics.areEqual(jobActivity2 != null ? jobActivity2.type : null, JobActivity.ActivityType.Break) && jobActivity2.endTime == null) {
                            continue;
                        }
                        recordJobTransition(jobId2, LocationUtils.getFixAgeMillis(triggeringLocation), transition);
                    }
                } else {
                    // With an unusable fix nothing is recorded here; a handler with no initial fix
                    // requests fresh updates, and handleLocationForJobs then decides from distance
                    // instead.
                    Intrinsics.checkExpressionValueIsNotNull(triggers, "triggers");
                    for (Geofence job3 : triggers) {
                        Object[] objArr = new Object[5];
                        Intrinsics.checkExpressionValueIsNotNull(job3, "it");
                        String requestId3 = job3.getRequestId();
                        Intrinsics.checkExpressionValueIsNotNull(requestId3, "it.requestId");
                        objArr[0] = Long.valueOf(Long.parseLong(requestId3));
                        objArr[1] = triggeringLocation.getLatitude();
                        objArr[2] = triggeringLocation.getLongitude();
                        objArr[3] = triggeringLocation.getAccuracy();
                        objArr[4] = LocationUtils.getFixAgeMillis(triggeringLocation);
                    }
                    sendLocationMessage(null);
                }
            }
        } else if (intent != null && LocationResult.hasResult(intent)) {
            // Batched location results skip geofence handling; the newest fix goes to a
            // LocationHandler, which either uses it directly or refines it.
            LocationResult result = LocationResult.extractResult(intent);
            Intrinsics.checkExpressionValueIsNotNull(result, "locationResult");
            Location lastLocation = result.getLastLocation();
            if (lastLocation != null) {
                sendLocationMessage(lastLocation);
            }
        }
    }

    private final void sendLocationMessage(Location lastLocation) {
        // Each call builds a new handler on the shared looper and sends it one empty message,
        // which runs handleMessage on that thread.
        new LocationHandler((Looper) this.serviceLooper.getValue(), lastLocation).sendEmptyMessage(0);
    }

    static final KProperty[] delegates = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LocationChangeDetectionService.class), "serviceLooper", "getServiceLooper()Landroid/os/Looper;"))};
    private static final long fastestIntervalMillis;
    private static final long intervalMillis;
    private static final LocationRequest locationRequest;
    private static final LocationSettingsRequest settingsRequest;

    /**
     * Returns the first activity in sorted order with no end time. If none is open, it falls back
     * to CollectionsKt.lastOrNull over the sorted set. The TreeSet uses JobActivity's natural
     * ordering, so activities that compare equal collapse into one.
     */
    private final JobActivity findJobActivity(Job job, long from, long to) {
        JobActivityStore jobActivityStore = this.jobActivityStore;
        if (jobActivityStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("jobActivityStore");
        }
        long[] jobIds = {job.id};
        JobActivity jobActivity = null;
        Collection activities = (Collection) jobActivityStore.findActivities(jobIds, from, to, null, null, true);
        TreeSet sortedSet = new TreeSet(activities);
        Iterator it = sortedSet.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object element = it.next();
            JobActivity jobActivity2 = (JobActivity) element;
            if (jobActivity2 == null) {
                continue;
            } else if (!(jobActivity2.endTime == null)) {
                continue;
            } else {
                jobActivity = jobActivity2;
                break;
            }
        }
        // Callers read a null result as no activity today, which lets an entry start a new one.
        if (jobActivity == null) {
            jobActivity = (JobActivity) CollectionsKt.lastOrNull((Iterable<? extends Object>) sortedSet);
        }
        return jobActivity;
    }

    private final void recordJobTransition(long jobId, long fixMillis, int transition) {
        // The action time is now minus the fix age, which places the start or stop when the fix
        // was taken: a fix 30000 ms old at time T is recorded at T - 30000.
        ActivityAction activityAction = new ActivityAction(jobId, null, true, System.currentTimeMillis() - fixMillis, null, null, 50);
        // Transition 2 closes the open activity through insertEndTimeForAction; any other value
        // opens one through insertStartTimeForAction.
        if (transition == 2) {
            activityAction.type = ActivityAction.ActionType.Stop;
            JobActivityStore jobActivityStore = this.jobActivityStore;
            if (jobActivityStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("jobActivityStore");
            }
            jobActivityStore.insertEndTimeForAction(activityAction, true, true);
            return;
        }
        activityAction.type = ActivityAction.ActionType.Start;
        JobActivityStore jobActivityStore2 = this.jobActivityStore;
        if (jobActivityStore2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("jobActivityStore");
        }
        jobActivityStore2.insertStartTimeForAction(activityAction, true, true);
    }

    static {
        // intervalMillis must be assigned before getLocationIntervalMillis is read below, because
        // static initializers run in textual order; the interval is 10000 ms and the fastest
        // interval 1000 ms.
        TimeUnit timeUnit = TimeUnit.SECONDS;
        fastestIntervalMillis = timeUnit.toMillis(1L);
        TimeUnit timeUnit2 = TimeUnit.SECONDS;
        intervalMillis = timeUnit2.toMillis(10L);
        LocationRequest locationRequest2 = LocationRequest.create();
        long getLocationIntervalMillis = getLocationIntervalMillis();
        LocationRequest locationRequest3 = locationRequest2.setInterval(getLocationIntervalMillis);
        long fastestIntervalMillis2 = fastestIntervalMillis;
        LocationRequest locationRequest4 = locationRequest3.setFastestInterval(fastestIntervalMillis2);

        LocationRequest locationRequest5 = locationRequest4.setPriority(100);
        locationRequest = locationRequest5;

        // The settings request wraps the same LocationRequest, so the settings check covers
        // exactly what is later requested.
        LocationSettingsRequest.Builder addLocationRequest = new LocationSettingsRequest.Builder();
        LocationSettingsRequest.Builder settingsRequestBuilder = addLocationRequest.addLocationRequest(locationRequest);
        LocationSettingsRequest build = settingsRequestBuilder.build();
        settingsRequest = build;
    }

    public static final Companion companion = new Companion((byte) 0);

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    public static final void handleLocationForJobs(LocationChangeDetectionService locationChangeDetectionService, Location location) {
        // A null fix returns without touching any job.
        if (location == null) {
            return;
        }
        long millis = System.currentTimeMillis();
        long from = CalendarRanges.CalendarUtil.startOfDay(Long.valueOf(millis)).getTimeInMillis();
        long to = CalendarRanges.CalendarUtil.addField(Long.valueOf(from), Calendar.DATE, 1).getTimeInMillis();
        // Only ready jobs are checked; a ready job without a latitude or longitude throws a
        // NullPointerException, which skips every job after it.
        LatLng givenLocatorPosition = new LatLng(location.getLatitude(), location.getLongitude());
        LocationDao locationDao = locationChangeDetectionService.jobStore;
        if (locationDao == null) {
            Intrinsics.throwUninitializedPropertyAccessException("jobStore");
        }
        Collection<Job> jobs = locationDao.getReadyJobs();
        for (Job job : jobs) {
            JobActivity jobActivity = locationChangeDetectionService.findJobActivity(job, from, to);
            Double d = job.latitude;
            if (d == null) {
                Intrinsics.throwNpe();
            }
            double jobLatitude = d.doubleValue();
            Double d2 = job.longitude;
            if (d2 == null) {
                Intrinsics.throwNpe();
            }
            LatLng jobLocatorPosition = new LatLng(jobLatitude, d2.doubleValue());
            double distance = SphericalUtil.computeDistanceBetween(givenLocatorPosition, jobLocatorPosition);
            // adjustedDistance is the closest the device could be, given its accuracy, and decides
            // exits; entries use the raw distance. Example: distance 150 m, accuracy 40 m,
            // fenceRange 100: the adjusted 110 exceeds 100, so an open activity may stop, while at
            // 120 m the adjusted 80 keeps it open.
            double adjustedDistance = Math.max(distance - location.getAccuracy(), 0.0d);
            double adjustedDistance2 = distance + location.getAccuracy();
            Object[] objArr = new Object[8];
            objArr[0] = job;
            objArr[1] = Double.valueOf(distance);
            objArr[2] = Float.valueOf(location.getAccuracy());
            objArr[3] = Double.valueOf(adjustedDistance);
            objArr[4] = Double.valueOf(adjustedDistance2);
            objArr[5] = Long.valueOf(millis);
            objArr[6] = jobActivity;
            objArr[7] = jobActivity != null ? (Object) Long.valueOf(millis - jobActivity.startTime.longValue()) : "";
            if (Intrinsics.areEqual(jobActivity != null ? jobActivity.type : null, JobActivity.ActivityType.Break) && jobActivity.endTime == null) {
            } else {
                // An exit needs an open activity that started more than freshFixAgeMillis ago, so
                // a fix arriving just after a start does not stop it at once.
                if (jobActivity != null && jobActivity.endTime == null && jobActivity.startTime != null && adjustedDistance > job.fenceRange) {
                    long adjustedFixAge = millis - jobActivity.startTime.longValue();
                    if (adjustedFixAge > LocationUtils.getFreshFixAgeMillis()) {
                        locationChangeDetectionService.recordJobTransition(job.id, LocationUtils.getFixAgeMillis(location), 2);
                    }
                }
                // An entry needs either no activity today or a closed latest one, plus a raw
                // distance within fenceRange. Because jobActivity was read before any stop above,
                // one fix never both stops and starts the same job.
                if ((jobActivity == null || jobActivity.endTime != null) && distance <= job.fenceRange) {
                    locationChangeDetectionService.recordJobTransition(job.id, LocationUtils.getFixAgeMillis(location), 1);
                }
            }
        }
    }

    /**
     * This initial value is replaced by the static block below, which runs after it and sets the
     * notification limit plus 1200.
     */
    private static int notificationId = 1210;

    static {
        NotificationHelper.NotificationConstants notificationConstants = NotificationHelper.NotificationConstants;
        notificationId = NotificationHelper.NotificationConstants.getNotificationLimit() + 1200;
    }
}
