/*
 * Activity with no layout that exports the database as a zip into shared storage and returns a
 * content URI to its caller. Both onCreate and onNewIntent call exportDatabase, which then
 * finishes the activity. On success the result is RESULT_OK with the URI; otherwise it is result
 * code 9 with a null URI. BackupRestoreActivity launches it under request 37 and shares the
 * returned file.
 */
package com.ralnenex.handsfreetime.backup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import android.support.v4.content.FileProvider;

import com.ralnenex.handsfreetime.FlavorActivity;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

import kotlin.io.CloseableKt;

import javax.inject.Inject;

import unnamed.AppComponent;
import unnamed.BusRegistrar;
import unnamed.DatabaseReplacer;
import unnamed.ExportFormat;
import unnamed.NotificationEvent;
import unnamed.AppSettings;
import unnamed.Label;
import unnamed.AppCache;
import unnamed.ZipArchiver;

public final class ExportActivity extends FlavorActivity {
    @Inject
    public DatabaseReplacer databaseImportExport;
    @Inject
    public ZipArchiver zipper;
    @Inject
    public AppCache storage;
    @Inject
    public BusRegistrar busRegistrar;
    public HashMap viewCache;

    @Override
    public boolean shouldRequestRating() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "Help";
    }

    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Subscribe
    public void snackAvailable(Label snack) {
        super.showMessage(snack);
    }

    @Subscribe
    public void notificationAvailable(NotificationEvent notification) {
        super.showNotification(notification);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are injected before base creation, so exportDatabase can use them when it
        // runs from onCreate.
        getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        BusRegistrar busRegistrar = this.busRegistrar;
        this.lifecycleCallbacks = busRegistrar;
        if (!this.isFinishing()) {
            this.getIntent();
            this.exportDatabase();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to an existing instance runs a fresh export.
        this.exportDatabase();
    }

    public final void exportDatabase() {
        try {
            File backup = DatabaseReplacer.exportDatabase(this.databaseImportExport);
            // 9 is the fallback result. It becomes -1 (RESULT_OK) only when a zip with content is
            // written.
            int resultCode = 9;
            Uri uri;
            if (backup != null && backup.exists()) {
                long now = System.currentTimeMillis();
                AppCache storage = this.storage;
                // Example: for now = 1234, the file is 1234.easyhours.<extension> in the shared
                // "export" folder, and the zip entry inside it is named 1234.
                File destination = new File(storage.sharedFile("export"), now + ".easyhours." + ExportFormat.COMPRESSED_DATABASE.extension);
                FileInputStream fileInput = new FileInputStream(backup);
                Throwable error = null;
                try {
                    ZipArchiver zipper = this.zipper;
                    // A positive return from writeZipEntry counts as success. Zero leaves uri null
                    // and the result at 9.
                    if (ZipArchiver.writeZipEntry(new FileOutputStream(destination), String.valueOf(now), fileInput) > 0L) {
                        AppCache uriStorage = this.storage;
                        // FileProvider, using the authority supplied by AppCache, turns the file
                        // into a content URI, so the caller receives a URI rather than a file
                        // path.
                        uri = FileProvider.getUriForFile(this, uriStorage.getSharedFileProvider2(), destination);
                        resultCode = -1;
                    } else {
                        uri = null;
                    }
                } catch (Throwable e) {
                    error = e;
                    throw e;
                } finally {
                    // Closes the input stream in every case and passes along any error already
                    // thrown, so that error is kept.
                    CloseableKt.closeFinally(fileInput, error);
                }
            } else {
                uri = null;
            }

            AppSettings preferences = this.getPreferences();
            Date backupDate = new Date();
            // This compares references against a new Date, so that part always holds. The
            // backup date is written only when a file was produced.
            if (resultCode == Activity.RESULT_OK && preferences.getLastBackupDate() != backupDate) {
                preferences.put(preferences.sharedPreferences, "lastDatabaseBackup", backupDate);
            }

            // The intent's data is null on failure, so callers must check the result code before
            // using it.
            this.setResult(resultCode, new Intent().setData(uri));
            this.finish();
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged through the generic helper.
            throw rethrow(thrown);
        }
    }

    @Override
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so a checked exception can escape without a
        // throws clause. The RuntimeException return type lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
