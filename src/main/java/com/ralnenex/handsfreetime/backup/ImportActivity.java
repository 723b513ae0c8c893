/*
 * Imports a database file handed to this activity through its intent data. The base class's
 * onResume calls startImport while the state is Initial. startImport unzips the stream behind the
 * intent's URI into a temporary file, checks that file and copies it over the lazily built
 * database file. On success the state becomes Completed and the base class's confirmation dialog
 * follows; otherwise an error dialog with code 10 appears. getFileName supplies the name shown in
 * those dialogs. onCreate must inject dependencies and read the bus registrar before the base
 * onCreate runs.
 */
package com.ralnenex.handsfreetime.backup;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.functions.Function0;

import unnamed.AppComponent;
import unnamed.NotificationEvent;
import unnamed.Label;
import unnamed.ZipArchiver;

/**
 * Activity shown when a database file is opened from another app.
 */
public final class ImportActivity extends RestoreImportActivity {
    /**
     * startImport uses this to unzip the incoming stream; like any injected field, it is null
     * until onCreate runs the injection.
     */
    @Inject public ZipArchiver zipper;

    /**
     * Built on first use, so getStorage is read only after injection; every call to
     * getDatabaseFile returns this same File in the storage files directory.
     */
    public final Lazy databaseFile = LazyKt.lazy(new Function0<File>() {
        public File invoke() {
            return new File(getStorage().getFilesDir2(), "database.sqlite");
        }
    });

    /**
     * Display name of the opened file, falling back to its last path segment.
     */
    @Override public String getFileName() {
        Intent intent = getIntent();
        String name = null;
        Uri uri = intent.getData();
        // Only content URIs are queried for a display name; other schemes and a null URI go
        // straight to the last path segment or the fixed default.
        if ("content".equals(uri == null ? null : uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // An empty cursor leaves name null, so the fallback below applies.
                    name = cursor.moveToFirst()
                            ? cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            : null;
                } catch (Throwable error) {
                    // The cursor is closed with the failure attached before the error is rethrown,
                    // so it is closed on both the failing and normal paths.
                    CloseableKt.closeFinally(cursor, error);
                    throw error;
                }
            }
            CloseableKt.closeFinally(cursor, null);
        }
        if (name == null) {
            name = uri != null ? uri.getLastPathSegment() : null;
        }
        // For example, a content URI whose provider returns no display name and which has no path
        // segments ends with the default name.
        return name != null ? name : "database.sqlite";
    }

    /**
     * Extracts the opened file and copies it to the database file.
     */
    @Override public void startImport() {
        showProgressDialog();

        // Started marks an unfinished attempt: if the activity is recreated before Completed is
        // set, onResume shows an error instead of running the import again.
        setState(ImportState.Started);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        try {
            // Unzip the opened file first
            File temp = null;

            // A null URI or a null stream leaves temp null, which skips the copy and leaves the
            // state at Started.
            if (uri != null) {
                InputStream input = getContentResolver().openInputStream(uri);
                if (input != null) {
                    try {
                        temp = zipper.unzipToTempFile(input);
                    } catch (Throwable error) {
                        CloseableKt.closeFinally(input, error);
                        throw error;
                    }
                }
                CloseableKt.closeFinally(input, null);
            }

            // Check if the file is valid before doing anything
            if (temp != null && isValidDatabase(temp)) {
                InputStream source = new BufferedInputStream(new FileInputStream(temp));
                try {
                    OutputStream target = new BufferedOutputStream(new FileOutputStream(getDatabaseFile()));
                    try {
                        // The database file is overwritten from its start, since FileOutputStream
                        // opens it without appending.
                        ByteStreamsKt.copyTo(source, target, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    } catch (Throwable error) {
                        CloseableKt.closeFinally(target, error);
                        throw error;
                    }
                    CloseableKt.closeFinally(target, null);
                } catch (Throwable error) {
                    CloseableKt.closeFinally(source, error);
                    throw error;
                }
                CloseableKt.closeFinally(source, null);
                // Completed is set only after both streams have been copied and closed, so any
                // failure above leaves the state at Started.
                setState(ImportState.Completed);
            }
        } catch (Exception e) {
            // Ignore exceptions, the state shows the outcome
        }

        // Close progress dialog before showing new dialog
        dismissProgress();

        // The state, not the caught exception, decides which dialog follows, so an invalid file
        // and a failed copy both lead to the same error.
        if (isCompleted()) {
            // Now prompt user after database file is ready
            showImportConfirm();
        } else {
            // Notify user of backup status
            showError(String.valueOf(10));
        }
    }

    @Override public File getDatabaseFile() {
        return (File) databaseFile.getValue();
    }

    /**
     * These subscribers hand bus events to the base activity's notification and message display.
     */
    @Subscribe
    public void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }

    @Subscribe
    public void snackAvailable(Label event) {
        super.showMessage(event);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Also sets zipper, which startImport reads when onResume calls it in the Initial state.
        getAppComponent().inject(this);
        // Read after injection, since getBusRegistrar returns the injected field, which is null
        // until then.
        lifecycleCallbacks = getBusRegistrar();
        super.onCreate(savedInstanceState);
    }
}
