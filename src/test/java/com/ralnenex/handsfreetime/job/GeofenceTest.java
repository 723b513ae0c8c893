/*
 * Robolectric tests that drive the geofence features end to end. A fenced job is stored through
 * the app's cache, then one of these is fed in: a transition broadcast, a location result, a
 * permission grant, app start, a boot or provider-change broadcast, the range buttons, or a
 * device-idle change. The tests then check the resulting time-entry rows, registered fences and
 * receivers, alarms and foreground service state. The helpers fix and fencedJob and the fence
 * built in transition all use the point 52.0, 4.0, so distances and transitions are measured
 * against one place. Each test builds its own jobs, and the row counts it asserts assume no rows
 * from another test.
 */
package com.ralnenex.handsfreetime.job;

import static com.ralnenex.handsfreetime.job.JobDashboardActivityTest.saveJob;
import static com.ralnenex.handsfreetime.job.JobsTest.activities;
import static com.ralnenex.handsfreetime.job.JobsTest.component;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationResult;
import com.ralnenex.handsfreetime.BootCompletedReceiver;
import com.ralnenex.handsfreetime.LocationSettingsShadow;
import com.ralnenex.handsfreetime.PermissionRequestActivity;
import com.ralnenex.handsfreetime.PlayServicesShadow;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityAction;
import unnamed.AppModule;
import unnamed.BusRegistrar;
import unnamed.GeofenceManager;
import unnamed.Intents;
import unnamed.TaskScheduler;

/**
 * H1: fences registered at app start, the fence range buttons; H2, H3: fence transitions and fixes
 * turned into fence-triggered starts and stops; H4: the doze wake-up; H6: the permission request.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    /**
     * Both location permissions, granted or denied together by the tests that need them; the
     * permission test builds its own copy of the same pair.
     */
    private static final String[] LOCATION = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * The Robolectric application shared by every call in a test; shadowOf(context) is where
     * started services and registered receivers are read back.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets its own service, created but
     * never started by the system; intents reach it only through direct onHandleIntent calls.
     */
    private final LocationChangeDetectionService service = Robolectric.buildService(LocationChangeDetectionService.class).create().get();

    /**
     * Builds a fused-provider location with 10 m accuracy, stamped on both the wall clock and the
     * elapsed-realtime clock, so its age is near zero by either measure.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Saves a plain active job, sets its place and a 100 m fence, and saves it again so the fence
     * fields set after the first save are written too.
     */
    private static Job fencedJob(String name) {
        Job job = saveJob(name, false);
        job.latitude = 52.0;
        job.longitude = 4.0;
        job.fenceEnabled = true;
        job.fenceRange = 100;
        component().getCache().saveJob(job);
        return job;
    }

    /** The broadcast a geofence transition delivers, passed by LocationChangeReceiver to the service. */
    private void transition(Job job, int transition) {
        // The fence's request id is the job id in decimal, the same form the app's own fences use
        // (see appStartRegistersAFenceForEachReadyJob), and its circle matches fencedJob's point
        // and range.
        Geofence fence = new Geofence.Builder().setRequestId(String.valueOf(job.id)).setCircularRegion(52.0, 4.0, 100f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        // Puts the transition type and the triggering location on the broadcast under the location
        // intent extra keys; the fence list is added below.
        Intent broadcast = new Intent("com.ralnenex.handsfreetime.RECEIVER_LOCATION_CHANGE")
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.triggering_location", fix(52.0, 4.0));
        // The fence list is serialized into the intent as a SafeParcelable iterable, so it can be
        // read back from the broadcast as a geofence list.
        SafeParcelableSerializer.serializeIterableToIntentExtra(Collections.singletonList((SafeParcelable) fence), broadcast,
                "com.google.android.location.intent.extra.geofence_list");
        // The receiver is expected to start LocationChangeDetectionService; the assertion checks
        // that, and the same intent is then run directly so its effects are in the database before
        // transition returns.
        new LocationChangeReceiver().onReceive(context, broadcast);
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(LocationChangeDetectionService.class.getName(), started.getComponent().getClassName());
        service.onHandleIntent(started);
    }

    @Test
    public void enterStartsExitStopsAndAnOpenBreakBlocks() {
        Job job = fencedJob("Bakery");
        // An enter on an idle job opens one entry with no end, its start marked as
        // fence-triggered.
        transition(job, Geofence.GEOFENCE_TRANSITION_ENTER);
        List<JobActivity> rows = activities();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).isStartTimeFenceTriggered);
        assertNull(rows.get(0).endTime);

        // The exit closes that same row rather than adding one, and marks its end as
        // fence-triggered.
        transition(job, Geofence.GEOFENCE_TRANSITION_EXIT);
        rows = activities();
        assertEquals(1, rows.size());
        assertNotNull(rows.get(0).endTime);
        assertTrue(rows.get(0).isEndTimeFenceTriggered);

        // With a break open, entering the fence starts nothing.
        Job other = fencedJob("Office");
        // The break is written straight through the database helper, so only the enter
        // transition's reaction to an open break is under test.
        component().getAppDatabaseHelper().insertStartTimeForAction(ActivityAction.Companion.startBreak(other.id, null), true, true);
        // Counted after the break row is written, so the break itself does not count as a new
        // entry.
        int before = activities().size();
        transition(other, Geofence.GEOFENCE_TRANSITION_ENTER);
        assertEquals(before, activities().size());
    }

    @Test
    public void aFixFarOutsideTheFenceEndsTheOpenEntry() throws Exception {
        Job job = fencedJob("Bakery");
        // An open work entry that started ten minutes ago, written directly as a Start action for
        // the fenced job.
        long start = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10);
        component().getAppDatabaseHelper().insertStartTimeForAction(
                new ActivityAction(job.id, ActivityAction.ActionType.Start, true, start, null, null, 48), true, true);
        // A location 0.1 degree of latitude north of the fence centre, about 11 km away, far
        // beyond the 100 m range.
        Intent intent = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(fix(52.1, 4.0))));
        service.onHandleIntent(intent);
        // The service's own looper sits behind a Kotlin Lazy in the private serviceLooper field;
        // idling it runs whatever onHandleIntent posted there, without which the entry would still
        // read as open.
        Field looper = LocationChangeDetectionService.class.getDeclaredField("serviceLooper");
        looper.setAccessible(true);
        shadowOf((Looper) ((kotlin.Lazy) looper.get(service)).getValue()).idle();
        // The open row is closed in place, not duplicated, and its end is flagged as
        // fence-triggered.
        List<JobActivity> rows = activities();
        assertEquals(1, rows.size());
        assertNotNull(rows.get(0).endTime);
        assertTrue(rows.get(0).isEndTimeFenceTriggered);
    }

    @Test
    public void grantedLocationPermissionsStartTheFences() throws Exception {
        String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
        // Started with the app's permission-request intent, the activity asks for both location
        // permissions in one request.
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, Intents.permissionRequest(context)).create().get();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Request code 1 with both results 0, which is PackageManager.PERMISSION_GRANTED; after it
        // the activity must be finishing.
        activity.onRequestPermissionsResult(1, permissions, new int[]{0, 0});
        assertTrue(activity.isFinishing());
        // start() registers the manager on the bus; unregistering an unregistered one throws.
        Field bus = GeofenceManager.class.getDeclaredField("bus");
        bus.setAccessible(true);
        ((BusRegistrar) bus.get(activity.jobFenceService)).unregister(activity.jobFenceService);
    }

    @Test
    @Config(shadows = {PlayServicesShadow.class, LocationSettingsShadow.class},
            instrumentedPackages = {PlayServicesShadow.CLASS, LocationSettingsShadow.CLASS})
    public void appStartRegistersAFenceForEachReadyJob() {
        // @Config swaps in the app's shadow classes for Play services and the location settings
        // check; the permissions are granted before anything runs.
        shadowOf(context).grantPermissions(LOCATION);
        Job job = fencedJob("Bakery");
        // Three jobs: one fenced and active, one fenced but archived, one with no fence; only the
        // first must end up monitored.
        Job archived = fencedJob("Old shop");
        component().getCache().archiveJob(archived);
        saveJob("No fence", false);
        // What EasyHours.onCreate runs, here with the jobs already stored; its task runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TaskScheduler scheduler = new TaskScheduler(context);
        scheduler.scheduleTasks(context);
        // Idling the main looper delivers whatever scheduleTasks posted there before the manager
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        GeofenceManager manager = scheduler.jobFenceService;
        // installGeofences took the ready job, and only it, to the GeofencingClient (whose call then
        // goes to the Play services app these machines lack).
        assertEquals(Collections.singleton(job), GeofenceManager.monitoredJobsOf(manager));
        // geofencesOf maps each monitored job to the Geofence built for it.
        Geofence fence = (Geofence) GeofenceManager.geofencesOf(manager).get(job);
        assertEquals(String.valueOf(job.id), fence.getRequestId());
        // The settings check succeeded, so the doze receiver listens for idle mode.
        assertTrue(shadowOf(context).getRegisteredReceivers().stream().anyMatch(wrapper ->
                wrapper.getBroadcastReceiver() instanceof MarshmallowGpsDozeReceiver
                        && wrapper.getIntentFilter().hasAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)));

        // A job moved to another place is fenced there.
        job.latitude = 53.0;
        // Only updateJob and an idle follow, with no second scheduleTasks call, so the manager
        // must pick up the changed job on its own; reading the first element assumes the set still
        // holds one job.
        component().getCache().updateJob(job);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(53.0, ((Job) GeofenceManager.monitoredJobsOf(manager).iterator().next()).latitude, 0);
    }

    /** M2, M3: boot and a location-provider change restart the fences through the manifest's receivers. */
    @Test
    @Config(shadows = {PlayServicesShadow.class, LocationSettingsShadow.class},
            instrumentedPackages = {PlayServicesShadow.CLASS, LocationSettingsShadow.CLASS})
    public void bootAndProviderChangeRestartTheFences() throws Exception {
        shadowOf(context).grantPermissions(LOCATION);
        Job job = fencedJob("Bakery");
        // Each row pairs a broadcast action with the receiver class the manifest must route it to.
        String[][] broadcasts = {{Intent.ACTION_BOOT_COMPLETED, BootCompletedReceiver.class.getName()},
                {LocationManager.PROVIDERS_CHANGED_ACTION, LocationProviderReceiver.class.getName()}};
        for (String[] broadcast : broadcasts) {
            Intent intent = new Intent(broadcast[0]);
            // The manifest lookup must resolve the action and its first match must be the expected
            // class; with no declaration the list is empty and get(0) throws, failing the test.
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            assertEquals(broadcast[1], receivers.get(0).activityInfo.name);
            // A new receiver is built through its public no-argument constructor and called
            // directly with the same intent.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(broadcast[1]).getConstructor().newInstance();
            receiver.onReceive(context, intent);
            shadowOf(Looper.getMainLooper()).idle();
            // getField finds only public fields, so each receiver must expose jobFenceService
            // publicly for this read to work.
            GeofenceManager manager = (GeofenceManager) receiver.getClass().getField("jobFenceService").get(receiver);
            // After either broadcast the manager monitors the single fenced job.
            assertEquals(Collections.singleton(job), GeofenceManager.monitoredJobsOf(manager));
        }
    }

    @Test
    public void fenceRangeButtonsWrapAtTheirBounds() {
        Job job = fencedJob("Bakery");
        // The range starts at 1000, which the clicks below treat as the top of the range.
        job.fenceRange = 1000;
        component().getCache().saveJob(job);
        JobEditActivity activity = Robolectric.buildActivity(JobEditActivity.class, Intents.editJob(context, job.id)).setup().get();
        // Plus at 1000 wraps to 25, the bottom; minus at 25 wraps back to 1000; minus at 1000
        // steps down by 25 to 975. Each click is saved to the job at once and shown in metres.
        activity.findViewById(R.id.fenceRangePlusView).performClick();
        assertEquals(25, component().getCache().getJob(job.id).fenceRange);
        assertEquals("25 m", ((TextView) activity.findViewById(R.id.fenceRange)).getText().toString());
        activity.findViewById(R.id.fenceRangeMinusView).performClick();
        assertEquals(1000, component().getCache().getJob(job.id).fenceRange);
        activity.findViewById(R.id.fenceRangeMinusView).performClick();
        assertEquals(975, component().getCache().getJob(job.id).fenceRange);
    }

    @Test
    public void dozeWakesAForegroundFixRequestThatEndsWithAUsableFix() throws Exception {
        shadowOf(context).grantPermissions(LOCATION);
        // The doze receiver is switched on through the app module's provider before idle mode is
        // reported.
        AppModule.provideGpsDozeReceiver(context).enableGpsDoze(context);
        // The shadow power manager reports idle mode first, so the idle-mode-changed broadcast
        // sent next finds the device idle.
        shadowOf(context.getSystemService(PowerManager.class)).setIsDeviceIdleMode(true);
        context.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The reaction is an alarm allowed to fire while idle, set more than 50 seconds ahead of
        // now.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue(alarm.isAllowWhileIdle());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(50));

        // The alarm goes off (AlarmManager adds the alarm count); its broadcast reaches
        // LocationRequestForegroundReceiver, which starts the service.
        alarm.operation.send(context, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
        // Idling delivers the alarm's broadcast, which must start
        // LocationRequestForegroundService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(LocationRequestForegroundService.class.getName(), started.getComponent().getClassName());
        // The started intent is fed to a newly built service; on create it must post a foreground
        // notification and hold a wake lock.
        LocationRequestForegroundService service = Robolectric.buildService(LocationRequestForegroundService.class, started).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The most recent wake lock created in the test, taken here as the service's.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // A usable fix ends the request.
        LocationManager locations = context.getSystemService(LocationManager.class);
        Location gps = fix(52.0, 4.0);
        gps.setProvider(LocationManager.GPS_PROVIDER);
        // The shadow LocationManager delivers a GPS-provider location at the fence point.
        shadowOf(locations).simulateLocation(gps);
        // The stop is not seen at once, so the loop polls up to 100 times at 20 ms, about two
        // seconds, before the assertion.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopping also releases the wake lock.
        assertTrue(!wakeLock.isHeld());

        // Started without the location permission, it still comes to the foreground, then stops.
        shadowOf(context).denyPermissions(LOCATION);
        // The earlier start intent is reused with a new service instance; it must call
        // startForeground (a nonzero notification id) and stop itself during create.
        service = Robolectric.buildService(LocationRequestForegroundService.class, started).create().get();
        assertTrue(shadowOf(service).getLastForegroundNotificationId() != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
