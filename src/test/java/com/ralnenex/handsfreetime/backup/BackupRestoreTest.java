/*
 * Robolectric tests for moving the app's data in and out: exporting from the sync screen,
 * importing a chosen file, the system backup agent's preferences helper, and importing from the
 * other edition. Each test seeds the shared app database through the component, drives the screens
 * through Robolectric, and runs posted main-looper work before it checks anything. Results are
 * mostly judged by the sorted job names read straight from the database. The small helpers fix an
 * order: open a screen, idle, then press the positive button of the latest dialog.
 */
package com.ralnenex.handsfreetime.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelperDispatcher;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnenex.handsfreetime.BackupAgent;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.upgrade.UpgradeImportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.AppComponent;
import unnamed.AppSettings;
import unnamed.SoundUtilsKt;

/** F1-F5: export, import, the system backup and the upgrade import. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every helper below reads and writes through this one component, so rows saved by a test and
     * rows restored by an import land in the same database.
     */
    private final AppComponent component = SoundUtilsKt.getEasyHours(context).getComponent();

    /** FileProvider caches its roots statically; each test has its own files folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The map lives in a static field (read with a null owner), so it would otherwise outlive
        // a single test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Job saveJob(String name) {
        // The returned object is passed to entries as their job, which links them to this row.
        Job job = new Job(0L, name, null, null, null, null, null, null, null, false, 100, false, 0.0, null);
        component.getCache().saveJob(job);
        return job;
    }

    private List<String> jobNames() {
        List<String> names = new ArrayList<>();
        // Names are read from the database rather than the cache and then sorted, so the
        // assertions don't depend on row order.
        for (Job job : component.getAppDatabaseHelper().getDatabase().queryAll(Job.class)) {
            names.add(job.name);
        }
        Collections.sort(names);
        return names;
    }

    private static void idle() {
        // Clicks and screen setup post their work to the main looper, and dialogs and imports show
        // up only after that work has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog dialog() {
        // Throws ClassCastException if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private Uri write(String name, byte[] bytes) throws Exception {
        // The file goes under the files folder, and a file URI is returned because the import
        // screen accepts those.
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    private ImportActivity openImport(Uri uri) {
        // The explicit class makes the view intent open the import screen directly, and setup()
        // runs it through create, start and resume.
        Intent view = new Intent(Intent.ACTION_VIEW, uri).setClass(context, ImportActivity.class);
        ImportActivity screen = Robolectric.buildActivity(ImportActivity.class, view).setup().get();
        idle();
        return screen;
    }

    @Test
    public void exportThenImportGivesBackJobsAndEntries() {
        Job job = saveJob("Bakery");
        // The entry starts two hours ago and lasts 3600000 ms, so it is a one-hour entry that
        // ended an hour ago.
        long start = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        component.getAppDatabaseHelper().save(new JobActivity(0L, start, start + 3600000L, false, false,
                JobActivity.ActivityType.Billable, null, job, "dough", null));

        // F1's backup row starts the export for request 37; F2 answers with a content URI.
        BackupRestoreActivity sync = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        sync.findViewById(R.id.backupView).performClick();
        ShadowActivity.IntentForResult started = shadowOf(sync).getNextStartedActivityForResult();
        assertEquals(37, started.requestCode);
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class, started.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());
        Uri backup = shadowOf(export).getResultIntent().getData();
        assertEquals("content", backup.getScheme());
        // A successful export records the backup date in the settings.
        assertNotNull(component.getSettings().getLastBackupDate());

        // This job exists only after the export, so it must be gone after the import, which shows
        // that importing replaces the rows rather than merging them.
        saveJob("Later");
        assertEquals(2, jobNames().size());

        // F3: importing the exported file, once confirmed, brings back the exported rows only.
        // Read back as a file URI (the import screen takes those too): closing a content stream
        // needs java.io opened to Robolectric, which this JVM's arguments don't do.
        openImport(Uri.fromFile(new File(context.getFilesDir(), backup.getPath().substring("/files/".length()))));
        confirm();
        assertEquals(Collections.singletonList("Bakery"), jobNames());
        List<JobActivity> rows = new ArrayList<>(component.getAppDatabaseHelper().getDatabase().queryAll(JobActivity.class));
        assertEquals(1, rows.size());
        assertEquals("dough", rows.get(0).note);
        // A confirmed restore records its date in the settings.
        assertNotNull(component.getSettings().getLastDatabaseRestore());
    }

    @Test
    public void aFileThatIsNotADatabaseIsRefused() throws Exception {
        saveJob("Bakery");
        // Not a zip at all: nothing is extracted, error 10.
        ImportActivity screen = openImport(write("notes.easyhours", "just some text".getBytes()));
        // The failure text is the importFailure string formatted with the code "10", read from the
        // dialog's custom view.
        TextView message = dialog().getCustomView().findViewById(R.id.textView);
        assertEquals(context.getString(R.string.importFailure, "10"), message.getText().toString());
        // A refused file leaves the import screen running and does not close it.
        assertTrue(screen.isStarted());

        // A zip whose entry is not a database fails the integrity check and leaves hft.db alone.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // An in-memory zip holding a single entry named "1" with plain text, so it gets past
        // unzipping and fails only later.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("1"));
            zip.write("still not a database".getBytes());
            zip.closeEntry();
        }
        openImport(write("junk.easyhours", bytes.toByteArray()));
        confirm();
        assertEquals(Collections.singletonList("Bakery"), jobNames());
    }

    /**
     * F5: the agent backs up the default preferences file under the key "preferences". (The
     * framework writes the file in native code, which Robolectric lacks, so the run stops there.)
     */
    @Test
    public void systemBackupTakesTheDefaultPreferences() throws Exception {
        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        // The helpers map sits in BackupAgentHelper's dispatcher and is keyed by the name each
        // helper was added under.
        Map<?, ?> helpers = (Map<?, ?>) field(field(agent, BackupAgentHelper.class, "mDispatcher"), BackupHelperDispatcher.class, "mHelpers");
        // The default SharedPreferences file is named after the package with "_preferences"
        // appended, so the first group must be that name.
        Object helper = helpers.get("preferences");
        assertEquals(context.getPackageName() + "_preferences",
                ((String[]) field(helper, SharedPreferencesBackupHelper.class, "mPrefGroups"))[0]);
    }

    /**
     * The field is looked up on the given declaring class, not on the owner's runtime class,
     * because getDeclaredField does not see inherited fields.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void upgradeImportReadsPreparedDatabaseAndPreferences() throws Exception {
        // The prepared database: a copy of a database holding only "Imported".
        saveJob("Imported");
        // The database is closed before its file is read, so the copy is taken from a closed file.
        component.getAppDatabaseHelper().getDatabase().close();
        byte[] database = Files.readAllBytes(context.getDatabasePath("hft.db").toPath());
        // This job exists only in the live database, so finding only "Imported" afterwards shows
        // the prepared database replaced it.
        saveJob("Local");

        // Both editions installed, as hasBothAppsInstalled asks.
        String lite = context.getString(R.string.importPackageName);
        // A ".Main" activity with a MAIN/LAUNCHER filter makes the package manager report the
        // other edition as installed and launchable.
        ComponentName liteMain = new ComponentName(lite, lite + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(liteMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(liteMain, launcher);

        // The action is resolved within this package first, so the test proves the manifest sends
        // it to the upgrade screen before building that screen.
        Intent upgrade = new Intent("easyhours.intent.action.UPGRADE_IMPORT").setPackage(context.getPackageName());
        ComponentName target = context.getPackageManager().resolveActivity(upgrade, 0).getComponentInfo().getComponentName();
        assertEquals(UpgradeImportActivity.class.getName(), target.getClassName());
        ActivityController<UpgradeImportActivity> controller =
                Robolectric.buildActivity(UpgradeImportActivity.class, upgrade.setComponent(target)).setup();
        UpgradeImportActivity screen = controller.get();

        // The other edition is asked for its database (427), then its preferences (429).
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("easyhours.intent.action.EXPORT_DATABASE", request.getAction());
        // The prepared bytes are written where the screen reads the database from, and then
        // RESULT_OK is sent with no data intent.
        Files.write(screen.getDatabaseFile().toPath(), database);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        // An activity gets its results just before it resumes, so a pause/resume cycle comes
        // before looking for the next request.
        controller.pause().resume();
        request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("easyhours.intent.action.EXPORT_PREFERENCES", request.getAction());
        try (FileOutputStream out = new FileOutputStream(screen.getPreferencesFile())) {
            // One string setting and one boolean setting, written as key=value lines.
            out.write("myName=Ada\nbackupReminder=false\n".getBytes());
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        controller.pause().resume();
        // Idling lets the screen's work after the second result post the confirm dialog.
        idle();

        confirm();
        // The result is shown until it is dismissed.
        assertFalse(screen.isFinishing());
        assertEquals(Collections.singletonList("Imported"), jobNames());
        AppSettings settings = component.getSettings();
        assertEquals("Ada", settings.sharedPreferences.getString("myName", null));
        assertEquals(false, settings.isBackupReminderOn());
        // An upgrade import also leaves firstRun set to false, even though the prepared file never
        // named it.
        assertEquals(false, settings.sharedPreferences.getBoolean("firstRun", true));
    }
}
