/*
 * Runs a two-step upgrade import. It launches export activities, built by Intents.exportActivity
 * with an export action, that write a database file and a preferences file into a shared upgrade
 * directory, and then it reads both files back into this app. onResume drives the sequence as a
 * small state machine over two ExportStatus fields. It launches one export per resume and, once
 * both report RESULT_OK through onActivityResult, asks the user to confirm the import. Confirming
 * opens a progress dialog with a one-minute timeout and imports preferences, then the database,
 * whose ImportProgressListener advances the same dialog. The statuses and the last failing result
 * code survive recreation through onSaveInstanceState and restoreState.
 */
package com.ralnenex.handsfreetime.upgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnenex.handsfreetime.ApplicationActivity;
import com.ralnenex.handsfreetime.FlavorActivity;
import com.ralnenex.handsfreetime.R;
import com.squareup.otto.Subscribe;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import unnamed.AppCache;
import unnamed.AppSettings;
import unnamed.DatabaseReplacer;
import unnamed.BusRegistrar;
import unnamed.Intents;
import unnamed.ItemMoveListener;
import unnamed.Label;
import unnamed.LifecycleCallbacks;
import unnamed.NotificationEvent;
import unnamed.SoundUtilsKt;
import unnamed.TextHelper;
import unnamed.SyncEvent;

public final class ImportActivity extends FlavorActivity {

    /**
     * Resolved from storage on first access, so storage must be injected before any of the three
     * file properties is read; the database and preferences files are fixed names inside this
     * directory.
     */
    private final Lazy upgradeDirectory$delegate = LazyKt.lazy((Function0) new UpgradeDirectoryProvider());
    private final Lazy databaseFile$delegate = LazyKt.lazy((Function0) new DatabaseFileProvider());
    private final Lazy preferencesFile$delegate = LazyKt.lazy((Function0) new PreferencesFileProvider());
    /**
     * Posted for one minute when the import starts and removed by hideProgress; if it still fires
     * while the progress dialog is visible, the import is reported as failed with code 15.
     */
    private final Runnable importTimeoutRunnable = new Runnable() {

        @Override
        public final void run() {
            if (isProgressShowing()) {
                showError("15");
            }
        }
    };
    /**
     * Determinate dialog with a maximum of 6 while the import runs; it stays null until the user
     * confirms, and isProgressShowing treats null as not showing.
     */
    private MaterialDialog progressDialog;
    /**
     * Moves from Initial to Started when its export activity is launched, and from Started to
     * Completed only on RESULT_OK for its own request code.
     */
    private ExportStatus databaseExportStatus = ExportStatus.Initial;
    private ExportStatus preferencesExportStatus = ExportStatus.Initial;
    /**
     * Last non-OK activity result, shown as the error code when an export comes back unfinished;
     * starts at 15 and falls back to 15 when missing from a restored bundle.
     */
    private int resultCode = 15;
    @Inject
    public AppCache storage;
    /**
     * Keyed by view id and filled lazily by findCachedView.
     */
    private HashMap viewCache;
    @Inject
    public DatabaseReplacer databaseImportExport;
    @Inject
    public BusRegistrar busRegistrar;

    /**
     * Persisted by ordinal, so reordering these constants changes how saved bundles are read back.
     */
    public enum ExportStatus {
        Initial,
        Started,
        Completed
    }

    public static final class ConstructorMarker {
        private ConstructorMarker() {
        }

        public ConstructorMarker(byte marker) {
            this();
        }
    }

    private final class UpgradeDirectoryProvider extends Lambda implements Function0 {
        UpgradeDirectoryProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return ImportActivity.this.getStorage().getUpgradeDirectory3();
        }
    }

    private final class DatabaseFileProvider extends Lambda implements Function0 {
        DatabaseFileProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new File(ImportActivity.access$getUpgradeDirectory$p(ImportActivity.this), "database.sqlite");
        }
    }

    private final class PreferencesFileProvider extends Lambda implements Function0 {
        PreferencesFileProvider() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new File(ImportActivity.access$getUpgradeDirectory$p(ImportActivity.this), "preferences.xml");
        }
    }

    static {
        // Property references for the three lazily delegated files, in the order upgradeDirectory,
        // databaseFile, preferencesFile.
        propertyRefs = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImportActivity.class), "upgradeDirectory", "getUpgradeDirectory()Ljava/io/File;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImportActivity.class), "databaseFile", "getDatabaseFile()Ljava/io/File;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImportActivity.class), "preferencesFile", "getPreferencesFile()Ljava/io/File;"))};
        defaultMarker = new ConstructorMarker((byte) 0);
        // Distinct request codes let onActivityResult tell the database export's result (421) from
        // the preferences export's result (429).
        upgradeRequestCode = 421;
        preferencesRequestCode = 429;
    }

    static final KProperty[] propertyRefs;
    private static int upgradeRequestCode;
    private static int preferencesRequestCode;
    public static final ConstructorMarker defaultMarker;

    private final File getDatabaseFile() {
        return (File) this.databaseFile$delegate.getValue();
    }

    private final File getPreferencesFile() {
        return (File) this.preferencesFile$delegate.getValue();
    }

    @Override
    public final int getLayoutResId() {
        return 0;
    }

    @Override
    public final String getScreenName() {
        return "Help";
    }

    /**
     * A dialog that was never created counts as not showing.
     */
    private final boolean isProgressShowing() {
        MaterialDialog dialog = this.progressDialog;
        return dialog != null ? dialog.isShowing() : false;
    }

    protected final AppCache getStorage() {
        AppCache storage = this.storage;
        if (storage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("storage");
        }

        return storage;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Injection comes first because storage, databaseImportExport and busRegistrar are read
        // below and by the lazy file paths; an uninjected busRegistrar throws here.
        this.getAppComponent().inject(this);
        BusRegistrar busRegistrar = this.busRegistrar;
        if (busRegistrar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("busRegistrar");
        }

        this.lifecycleCallbacks = (LifecycleCallbacks) busRegistrar;
        super.onCreate(savedInstanceState);
        // Clears all of this app's notifications on entry.
        this.messaging.getNotificationManager().cancelAll();
        // Saved state is restored only when the activity isn't already finishing.
        if (!this.isFinishing()) {
            this.restoreState(savedInstanceState);
        }

    }

    @Override
    protected final boolean shouldRequestRating() {
        return false;
    }

    /**
     * Runs after each return from an export activity, since onActivityResult is delivered before
     * onResume. For example, the first resume with both statuses Initial launches the database
     * export and marks it Started. A RESULT_OK marks it Completed, so the next resume launches the
     * preferences export. After that export also completes, the third resume shows the
     * confirmation dialog. If an export returns RESULT_CANCELED (0), its status stays Started and
     * the next resume shows error 0.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Object[] states = new Object[] {this.databaseExportStatus, this.preferencesExportStatus};
        if (!this.isFinishing()) {
            // Both exports are done, so the user confirms before anything is imported.
            if (Intrinsics.areEqual(this.databaseExportStatus, ExportStatus.Completed) && Intrinsics.areEqual(this.preferencesExportStatus, ExportStatus.Completed)) {
                SoundUtilsKt.playResource(this, R.raw.synth_chord);
                (new MaterialDialog.Builder((Context) this)).title((CharSequence) this.getString(R.string.upgrade, new Object[]{this.getString(R.string.upgradeImportName)})).content((CharSequence) this.getString(R.string.importWarning, new Object[]{this.getString(R.string.upgradeImportName)})).negativeText(R.string.cancel).positiveText(R.string.ok).onPositive((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        ApplicationActivity.trackEventWithDefaults(ImportActivity.this, "onImport", (String) null, 6);
                        // The progress maximum is 6, and the dialog can't be cancelled, so it
                        // stays up until hideProgress dismisses it.
                        ImportActivity.this.progressDialog = new MaterialDialog.Builder((Context) ImportActivity.this).title(R.string.upgradeImportName).progress(false, 6).cancelable(false).show();
                        // One minute converts to 60000 ms.
                        ImportActivity.this.getMainHandler().postDelayed(ImportActivity.this.importTimeoutRunnable, TimeUnit.MILLISECONDS.convert(1L, TimeUnit.MINUTES));
                        MaterialDialog progressDialog = ImportActivity.this.progressDialog;
                        // Each stage runs only while the dialog exists and its progress is below
                        // 6; a null dialog is treated as 6, so all three stages are skipped.
                        if ((progressDialog != null ? progressDialog.getCurrentProgress() : 6) < 6) {
                            ImportActivity.access$importPreferences(ImportActivity.this);
                        }

                        progressDialog = ImportActivity.this.progressDialog;
                        if ((progressDialog != null ? progressDialog.getCurrentProgress() : 6) < 6) {
                            ImportActivity.access$importDatabase(ImportActivity.this);
                        }

                        progressDialog = ImportActivity.this.progressDialog;
                        if ((progressDialog != null ? progressDialog.getCurrentProgress() : 6) < 6) {
                            ImportActivity.access$showSuccess(ImportActivity.this);
                            ImportActivity.access$getSettings(ImportActivity.this).reset();
                            ImportActivity.access$getSettings(ImportActivity.this).load();
                        }
                    }
                })).onNegative((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which) {
                        // Declining ends the upgrade without importing anything.
                        ImportActivity.this.finish();
                    }
                })).show();
            } else if (Intrinsics.areEqual(this.databaseExportStatus, ExportStatus.Started) || Intrinsics.areEqual(this.preferencesExportStatus, ExportStatus.Started)) {
                // An export was launched but never came back with RESULT_OK; resultCode holds the
                // code it returned, or 15 if none was recorded.
                this.showError(String.valueOf(this.resultCode));
            } else if (Intrinsics.areEqual(ExportStatus.Initial, this.databaseExportStatus) || Intrinsics.areEqual(ExportStatus.Initial, this.preferencesExportStatus)) {
                boolean sendingIntentSuccess;
                // If both apps aren't installed, or no activity handles the intent, the flow falls
                // through to showError with the current resultCode.
                if (this.hasBothAppsInstalled()) {
                    try {
                        // Only one export is launched per resume, the database first; the
                        // preferences export waits for the following resume.
                        if (Intrinsics.areEqual(ExportStatus.Initial, this.databaseExportStatus)) {
                            this.databaseExportStatus = ExportStatus.Started;
                            // prepareUri removes any leftover file at that path before its URI is
                            // handed to the export activity.
                            this.launchForResult(Intents.exportActivity((Context) this, this.prepareUri(this.getDatabaseFile()), "easyhours.intent.action.EXPORT_DATABASE"), upgradeRequestCode);
                        } else if (Intrinsics.areEqual(ExportStatus.Initial, this.preferencesExportStatus)) {
                            this.preferencesExportStatus = ExportStatus.Started;
                            this.launchForResult(Intents.exportActivity((Context) this, this.prepareUri(this.getPreferencesFile()), "easyhours.intent.action.EXPORT_PREFERENCES"), preferencesRequestCode);
                        }

                        sendingIntentSuccess = true;
                    } catch (ActivityNotFoundException e) {
                        sendingIntentSuccess = false;
                    }
                } else {
                    sendingIntentSuccess = false;
                }

                if (!sendingIntentSuccess) {
                    this.showError(String.valueOf(this.resultCode));
                }
            }
        }

    }

    /**
     * Cancels the timeout and hides progress first, then shows the code in red inside a custom
     * error view. The dialog is cancelable, and any dismissal, whether through Cancel or a cancel,
     * finishes the activity.
     */
    private final void showError(String code) {
        this.trackEvent("onImportError", "code", code);
        this.hideProgress();
        final View view = LayoutInflater.from((Context) this).inflate(R.layout.view_import_error, (ViewGroup) null, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        TextView textView = (TextView) view.findViewById(R.id.textView);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.textView");
        String string = this.getString(R.string.importFailure, new Object[]{TextHelper.colorSpannable(code, R.color.red)});
        textView.setText((CharSequence) string);
        SoundUtilsKt.playResource(this, R.raw.synth_chord);
        (new MaterialDialog.Builder((Context) this)).title((CharSequence) "").customView(view, false).negativeText(R.string.cancel).cancelable(true).dismissListener((DialogInterface.OnDismissListener) (new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                ImportActivity.this.finish();
            }
        })).show();
    }

    /**
     * Also cancels the timeout through hideProgress; dismissing the dialog finishes the activity.
     */
    private final void showSuccessDialog() {
        ApplicationActivity.trackEventWithDefaults(this, "onImportSuccess", (String) null, 6);
        this.hideProgress();
        SoundUtilsKt.playResource(this, R.raw.crystal_clear);
        (new MaterialDialog.Builder((Context) this)).title((CharSequence) "").positiveText(R.string.ok).cancelable(true).dismissListener((DialogInterface.OnDismissListener) (new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                ImportActivity.this.finish();
            }
        })).show();
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null bundle is ignored; the statuses are stored as ordinals, which restoreState uses
        // as indexes back into values().
        if (outState != null) {
            outState.putInt("databaseExportStatus", this.databaseExportStatus.ordinal());
        }

        if (outState != null) {
            outState.putInt("preferencesExportStatus", this.preferencesExportStatus.ordinal());
        }

        if (outState != null) {
            outState.putInt("resultCode", this.resultCode);
        }

    }

    /**
     * Does nothing for a null bundle, so the call from onNewIntent leaves the current state
     * unchanged; a missing status key reads as 0, which maps to Initial.
     */
    private final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The statuses are saved as ordinals
            this.databaseExportStatus = ExportStatus.values()[savedInstanceState.getInt("databaseExportStatus")];
            this.preferencesExportStatus = ExportStatus.values()[savedInstanceState.getInt("preferencesExportStatus")];
            this.resultCode = savedInstanceState.getInt("resultCode", 15);
        }

    }

    /**
     * Prepares an empty target path: an existing file is deleted, otherwise the parent directories
     * are created. The returned content URI uses the FileProvider authority supplied by storage.
     */
    private final Uri prepareUri(File file) {
        if (file.exists()) {
            file.delete();
        } else {
            File parent = file.getParentFile();
            parent.mkdirs();
        }

        Context context = (Context) this;
        AppCache storage = this.storage;
        if (storage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("storage");
        }

        Uri uri = FileProvider.getUriForFile(context, storage.getSharedFileProvider2(), file);
        Intrinsics.checkExpressionValueIsNotNull(uri, "FileProvider.getUriForFi\u2026sharedFileProvider, file)");
        return uri;
    }

    private final void launchForResult(final Intent intent, int requestCode) {
        // 3 equals FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION and is passed
        // together with the intent's data URI.
        ApplicationActivity.addUriFlags(intent, intent.getData(), 3);
        ActivityCompat.startActivityForResult((Activity) this, intent, requestCode, (Bundle) null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result keeps the status at Started and records the code for the error message.
        if (Activity.RESULT_OK == resultCode) {
            // A RESULT_OK with an unrecognised request code changes nothing.
            if (upgradeRequestCode == requestCode) {
                this.databaseExportStatus = ExportStatus.Completed;
            } else if (preferencesRequestCode == requestCode) {
                this.preferencesExportStatus = ExportStatus.Completed;
            }
        } else {
            this.resultCode = resultCode;
        }

    }

    private final void hideProgress() {
        // Removing the timeout here means any path that reaches showError or showSuccessDialog
        // also cancels it.
        this.getMainHandler().removeCallbacks(this.importTimeoutRunnable);
        if (this.isProgressShowing()) {
            MaterialDialog dialog = this.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // restoreState with null is a no-op, so a new intent keeps the current statuses.
        this.restoreState((Bundle) null);
    }

    @Override
    public final void onDestroy() {
        boolean showing = false;
        // A still-visible progress dialog is dismissed before the activity is torn down.
        if (this.progressDialog != null) {
            MaterialDialog dialog = this.progressDialog;
            showing = dialog.isShowing();
        }

        if (showing) {
            MaterialDialog dialog = this.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        super.onDestroy();
    }

    /**
     * Runs only while the progress dialog is showing and the preferences file is usable, and
     * reports 14 otherwise. The file is parsed as java.util.Properties and passed to the settings'
     * importProperties, and progress becomes 1 on success. Any exception while reading or
     * importing reports 13.
     */
    public static final void access$importPreferences(ImportActivity $this) {
        MaterialDialog dialog = $this.progressDialog;
        if ((dialog != null ? dialog.isShowing() : false) && isFileUsable($this.getPreferencesFile())) {
            try {
                Properties properties = new Properties();
                Closeable closeable = new FileInputStream($this.getPreferencesFile());
                try {
                    // closeFinally closes the stream whether or not load throws; on failure the
                    // original exception is rethrown into the outer catch.
                    properties.load((InputStream) (FileInputStream) closeable);
                } catch (Throwable e) {
                    CloseableKt.closeFinally(closeable, e);
                    throw e;
                }

                CloseableKt.closeFinally(closeable, null);
                $this.getPreferences().importProperties(properties);
                dialog = $this.progressDialog;
                if (dialog != null) {
                    dialog.setProgress(1);
                }
            } catch (Exception e) {
                $this.showError("13");
            }
        } else {
            $this.showError("14");
        }
    }

    /**
     * Uses the same guard as the preferences step, reporting 10 when the dialog is gone or the
     * database file is unusable and 12 on any exception; progress and success are reported by
     * ImportProgressListener while importDatabase runs.
     */
    public static final void access$importDatabase(ImportActivity $this) {
        MaterialDialog dialog = $this.progressDialog;
        if ((dialog != null ? dialog.isShowing() : false) && isFileUsable($this.getDatabaseFile())) {
            try {
                Closeable closeable = new FileInputStream($this.getDatabaseFile());
                try {
                    FileInputStream stream = (FileInputStream) closeable;
                    DatabaseReplacer databaseImportExport = $this.databaseImportExport;
                    if (databaseImportExport == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("databaseImportExport");
                    }

                    databaseImportExport.importDatabase((InputStream) stream, (ItemMoveListener) (new ImportProgressListener($this)));
                } catch (Throwable e) {
                    CloseableKt.closeFinally(closeable, e);
                    throw e;
                }

                CloseableKt.closeFinally(closeable, null);
            } catch (Exception e) {
                $this.showError("12");
            }
        } else {
            $this.showError("10");
        }
    }

    public static final void access$showSuccess(ImportActivity $this) {
        $this.showSuccessDialog();
    }

    public static final AppSettings access$getSettings(ImportActivity $this) {
        return $this.getPreferences();
    }

    public static final File access$getUpgradeDirectory$p(ImportActivity $this) {
        return (File) $this.upgradeDirectory$delegate.getValue();
    }

    /**
     * Otto bus subscribers: notifications and labels go to the base class display methods, and a
     * SyncEvent shows the success dialog.
     */
    @Subscribe
    public final void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }

    @Subscribe
    public final void snackAvailable(Label event) {
        super.showMessage(event);
    }

    @Subscribe
    public final void replaceEvent(SyncEvent event) {
        this.showSuccessDialog();
    }

    /**
     * A file is usable when it exists, is readable and is non-empty; a zero-length file fails.
     */
    private static boolean isFileUsable(File $receiver) {
        return $receiver.exists() && $receiver.canRead() && $receiver.length() > (long) 0;
    }

    // Looks up views by id once and caches them
    @Override
    public final View findCachedView(int id) {
        // The map is created on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A missing view is stored as null but looked up again next time, since get returns null
        // in either case.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    /**
     * Static bridges that give the dialog callbacks and ImportProgressListener access to private
     * members.
     */
    public static final MaterialDialog access$getProgressDialog$p(ImportActivity $this) {
        return $this.progressDialog;
    }

    public static final void access$setProgressDialog$p(ImportActivity $this, MaterialDialog dialog) {
        $this.progressDialog = dialog;
    }

    public static final Handler access$getMainHandler(ImportActivity $this) {
        return $this.getMainHandler();
    }

    public static final Runnable access$getImportTimeoutRunnable$p(ImportActivity $this) {
        return $this.importTimeoutRunnable;
    }

    public static final void access$showError(ImportActivity $this, String code) {
        $this.showError(code);
    }

    public static final boolean access$isProgressShowing(ImportActivity $this) {
        return $this.isProgressShowing();
    }
}
