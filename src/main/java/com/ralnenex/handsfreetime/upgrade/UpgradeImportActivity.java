/*
 * Imports data from a separately installed app by asking its ExportActivity, named by an explicit
 * component, to write first its database and then its preferences into FileProvider URIs under an
 * upgrade directory. The base RestoreImportActivity tracks the database export, and
 * preferencesPreparation tracks the preferences export beside it. The state queries below combine
 * the two. Each startImport call launches at most one export, so the database export must move
 * past Initial before a later call sends the preferences request. performImport loads the exported
 * preferences into app settings before the base import runs, and showSuccess then clears the
 * first-run flag.
 */
package com.ralnenex.handsfreetime.upgrade;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.backup.RestoreImportActivity;
import com.squareup.otto.Subscribe;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import timber.log.Timber;

import unnamed.AppComponent;
import unnamed.AppCache;
import unnamed.AppSettings;
import unnamed.NotificationEvent;
import unnamed.SyncEvent;
import unnamed.Label;

public final class UpgradeImportActivity extends RestoreImportActivity {
    public static final KProperty[] DELEGATED_PROPERTIES;
    public HashMap viewCache;
    /**
     * Saved as its ordinal in onSaveInstanceState and read back in restoreState, so it survives
     * recreation while the export app is in front.
     */
    public RestoreImportActivity.ImportState preferencesPreparation = RestoreImportActivity.ImportState.Initial;

    // Kinds of PathResolver: 2 = upgrade directory, 0 = database file, 1 = preferences file
    public final Lazy upgradeDirectory = LazyKt.lazy(new PathResolver(2, this));

    public final Lazy databaseFile = LazyKt.lazy(new PathResolver(0, this));

    public final Lazy preferencesFile = LazyKt.lazy(new PathResolver(1, this));

    /**
     * The first call runs PathResolver kind 1, which in turn forces upgradeDirectory.
     */
    public final File getPreferencesFile() {
        Lazy lazyValue = this.preferencesFile;
        KProperty property = DELEGATED_PROPERTIES[2];
        return (File) ((Lazy) lazyValue).getValue();
    }

    static {
        // The references are built in the order directory, database, preferences, which is why
        // index 0, 1 and 2 are used by the matching getters.
        PropertyReference1Impl reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UpgradeImportActivity.class), "upgradeDirectory", "getUpgradeDirectory()Ljava/io/File;");
        Reflection.property1(reference);
        PropertyReference1Impl reference2 = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UpgradeImportActivity.class), "databaseFile", "getDatabaseFile()Ljava/io/File;");
        Reflection.property1(reference2);
        PropertyReference1Impl reference3 = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UpgradeImportActivity.class), "preferencesFile", "getPreferencesFile()Ljava/io/File;");
        Reflection.property1(reference3);
        DELEGATED_PROPERTIES = new KProperty[]{reference, reference2, reference3};
    }

    /**
     * Lets PathResolver reach the storage from outside the instance; kind 2 reads the upgrade
     * directory from it.
     */
    public static final AppCache appConfigOf(UpgradeImportActivity activity) {
        return activity.getStorage();
    }

    public static final File upgradeDirectoryOf(UpgradeImportActivity activity) {
        Lazy lazyValue = activity.upgradeDirectory;
        KProperty property = DELEGATED_PROPERTIES[0];
        return (File) ((Lazy) lazyValue).getValue();
    }

    @Override
    public void performImport() {
        // The preferences step runs only when canImport allows it. Error 14 means the progress
        // check or the file check failed, and error 13 means reading or applying the file threw.
        // super.performImport runs in every case, including after either error.
        if (canImport()) {
            if (isProgressShowing() && isValidDatabase(getPreferencesFile())) {
                try {
                    Properties properties = new Properties();
                    FileInputStream fileInputStream = new FileInputStream(getPreferencesFile());
                    try {
                        properties.load(fileInputStream);
                    } catch (Throwable e) {
                        // The stream is closed on both paths; a rethrown failure lands in the
                        // outer catch and becomes error 13.
                        CloseableKt.closeFinally(fileInputStream, e);
                        throw e;
                    }
                    CloseableKt.closeFinally((Closeable) fileInputStream, (Throwable) null);
                    getPreferences().importProperties(properties);
                    // Progress is reported only after the properties have been handed to the
                    // settings.
                    updateProgress(1);
                } catch (Exception e) {
                    showError(String.valueOf(13));
                }
            } else {
                showError(String.valueOf(14));
            }
        }
        super.performImport();
    }

    @Override
    public File getDatabaseFile() {
        Lazy lazyValue = this.databaseFile;
        KProperty property = DELEGATED_PROPERTIES[1];
        return (File) ((Lazy) lazyValue).getValue();
    }

    @Override
    public String getFileName() {
        // The non-null check turns a null resource string into an immediate exception instead of a
        // later failure.
        String string = getString(R.string.upgradeImportName);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.upgradeImportName)");
        return string;
    }

    @Subscribe
    public void notificationAvailable(NotificationEvent notificationEvent) {
        super.showNotification(notificationEvent);
    }

    @Override
    public boolean shouldRequestRating() {
        // Rating prompts are suppressed for this import.
        return false;
    }

    @Subscribe
    public final void replaceEvent(SyncEvent replaceEvent) {
        // A SyncEvent posted on the bus is treated as the end of the import.
        showSuccess();
    }

    @Subscribe
    public void snackAvailable(Label snackEvent) {
        super.showMessage(snackEvent);
    }

    @Override
    public boolean isCompleted() {
        // Completed only when both the database state and the preferences export are Completed.
        if (super.isCompleted()) {
            if (RestoreImportActivity.ImportState.Completed == this.preferencesPreparation) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isInitial() {
        // Initial if either part has not started, which is the opposite combination to isCompleted
        // and isStarted.
        if (super.isInitial()) {
            return true;
        }
        return RestoreImportActivity.ImportState.Initial == this.preferencesPreparation;
    }

    @Override
    public boolean isStarted() {
        // Both parts must be Started for this to return true.
        if (super.isStarted()) {
            if (RestoreImportActivity.ImportState.Started == this.preferencesPreparation) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showSuccess() {
        // Settings are reset and reloaded from the imported values before firstRun is written, so
        // the app does not show first-run behaviour after the upgrade.
        getPreferences().reset();
        AppSettings store = getPreferences();
        store.load();
        store.put(store.sharedPreferences, "firstRun", Boolean.valueOf(false));
        super.showSuccess();
    }

    @Override
    public View findCachedView(int id) {
        // The map is created on first use.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null lookup result is also stored, but get then returns null again, so a missing view
        // is searched for on every call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void startImport() {
        // The progress indicator is shown only for the duration of this call, including when the
        // export app is missing.
        boolean exported = false;
        setProgressVisible(true);
        if (hasBothAppsInstalled()) {
            try {
                // At most one export starts per call: the database while it is Initial, otherwise
                // the preferences. exported is set even when neither starts, so only a missing
                // app or an exception show an error.
                if (RestoreImportActivity.ImportState.Initial == getState()) {
                    exportDatabase();
                } else if (RestoreImportActivity.ImportState.Initial == this.preferencesPreparation) {
                    exportPreferences();
                }
                exported = true;
            } catch (Exception e) {
                Timber.e(e, "Unable to export", new Object[0]);
            }
        }
        setProgressVisible(false);
        if (!exported) {
            // The error shown is the result code kept by the base class.
            showError(String.valueOf(getResultCode()));
        }
    }

    public final void exportDatabase() {
        // The state is set before launching, so the next startImport call moves on to the
        // preferences export.
        setState(RestoreImportActivity.ImportState.Started);
        Uri uriForFile = getUriForFile(getDatabaseFile());
        Intent data = new Intent("easyhours.intent.action.EXPORT_DATABASE", uriForFile).setComponent(new ComponentName(getString(R.string.importPackageName), "com.ralnenex.handsfreetime.upgrade.ExportActivity"));
        Intrinsics.checkExpressionValueIsNotNull(data, "Intent(action, uri).setC\u2026upgrade.ExportActivity\"))");
        // The value 3 combines Intent's read (1) and write (2) URI grant flags, so the other app
        // can write the file.
        addUriFlags(data, data.getData(), 3);
        // Request code 427 identifies the database export result.
        ActivityCompat.startActivityForResult(this, data, 427, null);
    }

    public final void exportPreferences() {
        // Started is set before the launch; only a RESULT_OK reply to request 429 moves it to
        // Completed.
        this.preferencesPreparation = RestoreImportActivity.ImportState.Started;
        Uri uriForFile = getUriForFile(getPreferencesFile());
        Intent data = new Intent("easyhours.intent.action.EXPORT_PREFERENCES", uriForFile).setComponent(new ComponentName(getString(R.string.importPackageName), "com.ralnenex.handsfreetime.upgrade.ExportActivity"));
        Intrinsics.checkExpressionValueIsNotNull(data, "Intent(action, uri).setC\u2026upgrade.ExportActivity\"))");
        addUriFlags(data, data.getData(), 3);
        ActivityCompat.startActivityForResult(this, data, 429, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base class sees every result first, including 427 for the database.
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other result leaves preferences at Started.
        if (Activity.RESULT_OK == resultCode && 429 == requestCode) {
            this.preferencesPreparation = RestoreImportActivity.ImportState.Completed;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Injection and the bus registrar are set before super.onCreate, which may depend on them,
        // and pending notifications are then cancelled.
        getAppComponent().inject(this);
        lifecycleCallbacks = getBusRegistrar();
        super.onCreate(bundle);
        ((NotificationManager) messaging.getNotificationManager()).cancelAll();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The ordinal depends on the declaration order of ImportState, so reordering the enum
        // changes the meaning of saved bundles.
        bundle.putInt("preferencesPreparation", this.preferencesPreparation.ordinal());
    }

    @Override
    public void restoreState(Bundle bundle) {
        // A bundle without the key yields 0 from getInt, which selects the first declared
        // ImportState.
        if (bundle != null) {
            // The state is saved as the enum's ordinal
            this.preferencesPreparation = RestoreImportActivity.ImportState.values()[bundle.getInt("preferencesPreparation")];
        }
    }

    public final Uri getUriForFile(File file) {
        // An existing file is deleted so the export writes a fresh copy; otherwise the parent
        // directories are created first.
        if (file.exists()) {
            file.delete();
        } else {
            file.getParentFile().mkdirs();
        }
        // The authority comes from storage and must match a FileProvider declared for the app, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getStorage().getSharedFileProvider2(), file);
        Intrinsics.checkExpressionValueIsNotNull(uri, "FileProvider.getUriForFi\u2026sharedFileProvider, file)");
        return uri;
    }
}
