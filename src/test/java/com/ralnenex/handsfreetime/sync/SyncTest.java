/*
 * Robolectric tests that drive the Drive sync screen, the sync job service and the Drive event
 * service against shadowed Play Services and Google sign-in, then check the database, the
 * settings, the Drive app folder and the notification manager. The static
 * GoogleSignInShadow.account is shared state: a set account reads as signed in, null as signed
 * out, so each test starts signed in and some clear it. Work started by a click or a job finishes
 * off the main thread, so tests poll with await, which idles the main looper between checks. The
 * helpers seed jobs, list job names, read the app folder and write another device's backup, giving
 * each test its starting state and its checks.
 */
package com.ralnenex.handsfreetime.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobServiceWorker;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Query;
import com.ralnenex.handsfreetime.GoogleSignInClientShadow;
import com.ralnenex.handsfreetime.GoogleSignInShadow;
import com.ralnenex.handsfreetime.PlayServicesShadow;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import unnamed.AppComponent;
import unnamed.AppSettings;
import unnamed.DriveBackupManager;
import unnamed.Intents;
import unnamed.SoundUtilsKt;
import unnamed.SyncRecord;

/** G1-G6: the Drive sync screen, upload, download, delete, the auto-sync job and Drive events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, GoogleSignInShadow.class, GoogleSignInClientShadow.class},
        instrumentedPackages = {PlayServicesShadow.CLASS, GoogleSignInShadow.CLASS, GoogleSignInClientShadow.CLASS})
public class SyncTest {

    // JUnit builds a new instance for each test, but these fields read the application's own
    // component and settings, so they see the same objects the screen and services change.
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppComponent component = SoundUtilsKt.getEasyHours(context).getComponent();
    private final AppSettings settings = component.getSettings();

    @Before
    public void signIn() {
        // Set again before each test because the static account survives from one test to the
        // next, and an earlier test may have cleared it.
        GoogleSignInShadow.account = GoogleSignInAccount.createDefault();
    }

    /** Runs the main looper until the background work has led to the condition, for at most 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms from now, and the loop ends only when it passes or the
        // condition holds.
        long end = System.currentTimeMillis() + 10000;
        do {
            // The looper is idled before each check, so results posted to the main thread are
            // applied before the condition reads them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // The 10 ms pause lets background threads progress before the next idle and check.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the Drive app folder holds, newest first. */
    private List<Metadata> driveFiles() {
        // Each getResult is read at once, and a Task's getResult throws unless the Task has
        // already completed.
        DriveResourceClient drive = Drive.getDriveResourceClient(context, GoogleSignInShadow.account);
        List<Metadata> files = new ArrayList<>();
        // An empty query has no filters, so every child of the app folder is listed.
        for (Metadata file : drive.queryChildren(drive.getAppFolder().getResult(), new Query.Builder().build()).getResult()) {
            files.add(file);
        }
        return files;
    }

    private List<String> jobNames() {
        List<String> names = new ArrayList<>();
        // Reads the Job table directly from the database, so jobs saved through the cache or
        // restored by a download both show up.
        for (Job job : component.getAppDatabaseHelper().getDatabase().queryAll(Job.class)) {
            names.add(job.name);
        }
        return names;
    }

    private Job saveJob(String name) {
        Job job = new Job(0L, name, null, null, null, null, null, null, null, false, 100, false, 0.0, null);
        // Saved through the cache rather than the database helper; the same object is returned so
        // a caller can attach entries to it.
        component.getCache().saveJob(job);
        return job;
    }

    /** Another installation's backup, put into the app folder as its Drive would. */
    private void otherDeviceUploads() throws Exception {
        DriveResourceClient drive = Drive.getDriveResourceClient(context, GoogleSignInShadow.account);
        DriveContents contents = drive.createContents().getResult();
        // These three bytes are not a zip archive, so a download of this file cannot be unpacked,
        // which the unreadable-backup test relies on.
        contents.getOutputStream().write("zip".getBytes(StandardCharsets.UTF_8));
        // The model property differs from this device's and the valid property is "true", so the
        // file reads as a usable backup from another device; no execution options are passed.
        drive.createFile(drive.getAppFolder().getResult(), new MetadataChangeSet.Builder().setTitle("other-device")
                .setCustomProperty(DriveBackupManager.Defaults.getModelKey(), "Tablet")
                .setCustomProperty(DriveBackupManager.Defaults.getValidKey(), "true").build(), contents, null);
    }

    private static boolean isVisible(Activity screen, int item) {
        // findItem returns null for an item not in the toolbar menu, so the item must exist or
        // this throws.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(item).isVisible();
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static String status(Activity screen) {
        return text(screen, R.id.statusView);
    }

    private SyncActivity openSync() {
        Intent intent = Intents.sync(context);
        // Checks that the intent from Intents.sync resolves through the manifest to SyncActivity
        // before the screen is built from it.
        assertEquals(SyncActivity.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup runs the activity through create, start and resume, and the idle that follows lets
        // work posted during startup reach the views.
        SyncActivity screen = Robolectric.buildActivity(SyncActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** G2 and G3: an upload, then a download over a fresh database, gives back jobs and entries. */
    @Test
    public void uploadThenDownloadGivesBackJobsAndEntries() throws Exception {
        Job job = saveJob("Bakery");
        // The entry starts two hours ago and lasts 3600000 ms, one hour, so it ended an hour ago.
        long start = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        component.getAppDatabaseHelper().save(new JobActivity(0L, start, start + 3600000L, false, false,
                JobActivity.ActivityType.Billable, null, job, "dough", null));
        // Sync is switched on before the screen opens, so it opens with upload available.
        settings.setSyncEnabled(true);
        SyncActivity screen = openSync();

        shadowOf(screen).clickMenuItem(R.id.action_upload);
        // The last sync time is set once the upload is done, so its first non-null value ends the
        // wait.
        await(() -> settings.getLastSyncTime() != null);
        List<Metadata> files = driveFiles();
        assertEquals(1, files.size());
        assertEquals(SoundUtilsKt.getEasyHours(context).getPreferencesValue(), files.get(0).getTitle());
        assertEquals("true", files.get(0).getCustomProperties().get(DriveBackupManager.Defaults.getValidKey()));
        // The uploaded file carries this device's model, so a backup from another device can be
        // told apart.
        assertEquals(Build.MODEL, files.get(0).getCustomProperties().get(DriveBackupManager.Defaults.getModelKey()));
        // Idled again so updates posted after the upload reach the status and date views before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.syncOk), status(screen));
        assertNotEquals(context.getString(R.string.never), text(screen, R.id.lastUploadView));
        assertEquals(context.getString(R.string.never), text(screen, R.id.lastDownloadView));

        // Both tables are emptied, so any job or entry found after the download must have come
        // from the backup.
        component.getAppDatabaseHelper().getDatabase().deleteWhere(JobActivity.class, null);
        component.getAppDatabaseHelper().getDatabase().deleteWhere(Job.class, null);
        assertTrue(jobNames().isEmpty());

        // The secondary toolbar view starts a download, which asks for two confirmations.
        screen.findViewById(R.id.toolbarActionSecondaryView).performClick();
        confirm();
        confirm();
        await(() -> !jobNames().isEmpty());
        assertEquals(Collections.singletonList("Bakery"), jobNames());
        List<JobActivity> rows = new ArrayList<>(component.getAppDatabaseHelper().getDatabase().queryAll(JobActivity.class));
        assertEquals(1, rows.size());
        // The note read back matches the one saved, which shows entries are restored along with
        // their job.
        assertEquals("dough", rows.get(0).note);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(context.getString(R.string.never), text(screen, R.id.lastDownloadView));
    }

    /** G3: a backup that is not a zipped database leaves the database as it was, and says so. */
    @Test
    public void unreadableBackupLeavesTheDatabase() throws Exception {
        saveJob("Bakery");
        // The only backup in the folder is the unreadable one from another device.
        otherDeviceUploads();
        settings.setSyncEnabled(true);
        SyncActivity screen = openSync();
        // A download while the sign-in has lapsed is reported as failed and blocks no later one.
        List<SyncRecord> events = new ArrayList<>();
        // Otto finds the method marked with Subscribe on this anonymous object, so every
        // SyncRecord posted on the screen's bus is collected.
        screen.busRegistrar.register(new Object() {
            @Subscribe public void on(SyncRecord event) { events.add(event); }
        });
        // Clearing the account makes the first download run while signed out.
        GoogleSignInShadow.account = null;
        screen.findViewById(R.id.toolbarActionSecondaryView).performClick();
        confirm();
        confirm();
        await(() -> !events.isEmpty());
        // The first collected event must carry ERROR_LIMIT, which is how the failed download
        // shows.
        assertEquals(SyncRecord.ERROR_LIMIT, events.get(0).state);
        // The account is restored and the same download is started again; it reaches Drive this
        // time but cannot unpack the three-byte file.
        GoogleSignInShadow.account = GoogleSignInAccount.createDefault();
        screen.findViewById(R.id.toolbarActionSecondaryView).performClick();
        confirm();
        confirm();
        // The snackbar text view exists only once a snackbar is shown, so its appearance ends the
        // wait.
        await(() -> screen.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(context.getString(R.string.downloadFailure), text(screen, android.support.design.R.id.snackbar_text));
        // The job saved before the failed download is still the only one.
        assertEquals(Collections.singletonList("Bakery"), jobNames());
    }

    /** G1: turning sync on signs in (the sign-in screen answers), turning it off signs out. */
    @Test
    public void syncSwitchSignsInAndOut() {
        // This test starts signed out, so the sign-in flow is exercised.
        GoogleSignInShadow.account = null;
        saveJob("Bakery");
        SyncActivity screen = openSync();
        // Runs the main looper and advances its clock by one second, so tasks delayed within that
        // second also run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1", text(screen, R.id.jobsView));
        assertEquals(context.getString(R.string.notUploaded), status(screen));
        assertFalse(isVisible(screen, R.id.action_upload));
        screen.findViewById(R.id.actionQuestionView).performClick();
        // The FAQ link opens an activity whose data URI fragment names the sync section.
        assertEquals(context.getString(R.string.faqFragmentSync), shadowOf(screen).getNextStartedActivity().getData().getFragment());

        // The first click turns sync on and starts the sign-in screen for a result.
        screen.findViewById(R.id.syncEnabledGroup).performClick();
        assertTrue(settings.isSyncEnabled());
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(signIn);
        // The account is set before the result is delivered, so the screen finds a signed-in user
        // when it handles the result.
        GoogleSignInShadow.account = GoogleSignInAccount.createDefault();
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isVisible(screen, R.id.action_upload));
        assertEquals(context.getString(R.string.never), text(screen, R.id.lastUploadView));

        // The second click turns sync off; signing out clears the shadow's account, checked below.
        screen.findViewById(R.id.syncEnabledGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isSyncEnabled());
        assertNull(GoogleSignInShadow.account);
        assertFalse(isVisible(screen, R.id.action_upload));
    }

    /** G4: a deleted backup is emptied, marked invalid and no longer offered for download. */
    @Test
    public void deletedBackupIsNoLongerOffered() throws Exception {
        otherDeviceUploads();
        settings.setSyncEnabled(true);
        SyncActivity screen = openSync();
        View download = screen.findViewById(R.id.toolbarActionSecondaryView);
        // The download view is shown because the folder holds a backup marked valid.
        assertEquals(View.VISIBLE, download.getVisibility());

        shadowOf(screen).clickMenuItem(R.id.action_delete);
        confirm();
        confirm();
        // Deleting keeps the file but sets its valid property to "false", so the wait ends on that
        // property.
        await(() -> "false".equals(driveFiles().get(0).getCustomProperties().get(DriveBackupManager.Defaults.getValidKey())));
        // The file is emptied as well, leaving size zero.
        assertEquals(0, driveFiles().get(0).getFileSize());
        shadowOf(Looper.getMainLooper()).idle();
        // With no valid backup left, the download view is hidden.
        assertEquals(View.GONE, download.getVisibility());
    }

    private static JobParameters job(final String tag) {
        // Only the tag and extras are given; each call to getExtras returns a new empty Bundle.
        return new JobParameters() {
            @Override public String getTag() { return tag; }
            @Override public Bundle getExtras() { return new Bundle(); }
        };
    }

    /** Whether the start has handed the sync job to WorkManager, the JobDispatcher stand-in's scheduler. */
    private static boolean syncJobScheduled() throws Exception {
        // get blocks on the future; the job counts as scheduled when work under the sync tag also
        // carries the JobServiceWorker class name as a tag.
        for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag(SyncTaskService.getSyncTag()).get()) {
            if (info.getTags().contains(JobServiceWorker.class.getName())) return true;
        }
        return false;
    }

    /** G5: the start schedules the job; it uploads only when the database changed since the last sync. */
    @Test
    public void autoSyncUploadsOnlyAfterLocalChanges() throws Exception {
        // Scheduling happens when the app starts, so this waits for it before the settings change.
        await(SyncTest::syncJobScheduled);
        settings.setSyncEnabled(true);
        settings.setAutoSyncEnabled(true);
        SyncTaskService service = Robolectric.buildService(SyncTaskService.class).create().get();

        // The first run uploads, since nothing has been synced yet.
        service.onRunJob(job(SyncTaskService.getSyncTag()));
        await(() -> driveFiles().size() == 1);
        long uploaded = driveFiles().get(0).getModifiedDate().getTime();

        // The 5 ms pause makes any later upload get a different modified time in milliseconds.
        Thread.sleep(5);
        service.onRunJob(job(SyncTaskService.getSyncTag()));
        shadowOf(Looper.getMainLooper()).idle();
        // A run with no database change leaves the file's modified time as it was.
        assertEquals(uploaded, driveFiles().get(0).getModifiedDate().getTime());

        Thread.sleep(5);
        // Saving a job changes the database, so the next run has something to upload.
        saveJob("Later");
        service.onRunJob(job(SyncTaskService.getSyncTag()));
        await(() -> driveFiles().get(0).getModifiedDate().getTime() != uploaded);
        // The upload replaces the existing file rather than adding one.
        assertEquals(1, driveFiles().size());
    }

    /** G6: a change event for this device's own upload stays quiet; one from another device notifies. */
    @Test
    public void changeFromAnotherDeviceShowsDownloadNotification() throws Exception {
        settings.setSyncEnabled(true);
        settings.setAutoSyncEnabled(true);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The job run uploads this device's own backup, whose change events are delivered next.
        Robolectric.buildService(SyncTaskService.class).create().get().onRunJob(job(SyncTaskService.getSyncTag()));
        await(() -> driveFiles().size() == 1);
        deliverDriveEvents();
        // No notification with id -100 exists after events for this device's own upload.
        assertNull(shadowOf(notifications).getNotification(-100));

        otherDeviceUploads();
        // The other device's file raises an event that the service turns into the download
        // notification.
        deliverDriveEvents();
        Notification shown = shadowOf(notifications).getNotification(-100);
        assertNotNull(shown);
        assertEquals(context.getString(R.string.downloadAvailable), shown.extras.getString(Notification.EXTRA_TEXT));
    }

    // One service instance is kept for the test, created from the first matching event intent and
    // reused for every later one.
    private DriveEventService eventService;

    /** Hands each event intent that the Drive stand-in started to the app's DriveEventService. */
    private void deliverDriveEvents() {
        Intent event;
        // Each call takes the next started service intent off the application's queue, so the loop
        // ends once all are handled.
        while ((event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents for other services are skipped.
            if (!DriveEventService.class.getName().equals(event.getComponent().getClassName())) continue;
            if (eventService == null) eventService = Robolectric.buildService(DriveEventService.class, event).create().get();
            eventService.onStartCommand(event, 0, 1);
            // Idled after each event so a notification posted by the service exists before the
            // next event or the test's check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
