/*
 * Drives a one-shot database import through the state field. onResume picks the step: Initial runs
 * the subclass's startImport, Completed shows the confirmation dialog, and Started shows an error
 * with the stored result code. Confirming runs performImport, which streams the prepared database
 * file into the DatabaseReplacer while the non-cancelable progress dialog is up. If progress stays
 * below 6, the success dialog follows. State and result code survive recreation through
 * onSaveInstanceState and restoreState, and dismissing the success or error dialog finishes the
 * activity.
 */
package com.ralnenex.handsfreetime.backup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnenex.handsfreetime.ApplicationActivity;
import com.ralnenex.handsfreetime.FlavorActivity;
import com.ralnenex.handsfreetime.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;

import unnamed.BusRegistrar;
import unnamed.DatabaseReplacer;
import unnamed.ImportProgressListener;
import unnamed.AppSettings;
import unnamed.SoundUtilsKt;
import unnamed.AppCache;
import unnamed.TextHelper;

/**
 * Handle import of a database file opened from another app.
 */
public abstract class RestoreImportActivity extends FlavorActivity {
    /**
     * Implemented at subclasses so database import may start.
     */
    public abstract void startImport();

    /**
     * Configured by subclasses to define the source backup file.
     */
    public abstract File getDatabaseFile();

    /**
     * Name used when showing the file within the dialogs.
     */
    public abstract String getFileName();

    /**
     * Outcome states for an import attempt, determines the next step
     * in onResume.
     */
    public enum ImportState {Initial, Started, Completed}

    /**
     * One drawable is shared by the progress dialog icon and updateProgress, which widens its
     * stroke as progress grows.
     */
    public final Lazy progressDrawable = LazyKt.lazy(new Function0<CircularProgressDrawable>() {
        @Override public CircularProgressDrawable invoke() {
            CircularProgressDrawable drawable = new CircularProgressDrawable(RestoreImportActivity.this);
            drawable.setStrokeWidth(1F);
            drawable.setProgressRotation(101F);
            drawable.invalidateSelf();
            drawable.start();
            return drawable;
        }
    });

    /**
     * Runs one minute after showProgressDialog and shows an error only if the progress dialog is
     * still up by then.
     */
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isProgressShowing()) {
                showError(String.valueOf(UNKNOWN_ERROR));
            }
        }
    };

    /**
     * Default result code: used before any activity result arrives, by the timeout, and by
     * restoreState when the saved key is missing.
     */
    protected static final int UNKNOWN_ERROR = 15;

    @Inject public AppCache storage;
    @Inject public DatabaseReplacer databaseImportExport;
    @Inject public BusRegistrar busRegistrar;
    public MaterialDialog progressDialog;
    public ImportState state = ImportState.Initial;
    /**
     * Stored from every onActivityResult whatever its request code, and shown by onResume when the
     * state is Started.
     */
    public int resultCode = UNKNOWN_ERROR;
    /**
     * Written by updateProgress; once it reaches 6, canImport is false and the import no longer
     * proceeds.
     */
    public int progress;

    public final BusRegistrar getBusRegistrar() {
        return busRegistrar;
    }

    public final ImportState getState() {
        return state;
    }

    public final int getProgress() {
        return progress;
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final AppCache getStorage() {
        return storage;
    }

    public final void setState(ImportState state) {
        this.state = state;
    }

    /**
     * Asks the user to confirm before the database file is imported.
     */
    public final void showImportConfirm() {
        // Confirm restore and start import
        SoundUtilsKt.playResource(this, R.raw.synth_chord);

        final String fileName = getFileName();
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(getString(R.string.upgrade, fileName));
        dialog.content(getString(R.string.importWarning, fileName));
        dialog.negativeText(R.string.cancel);
        dialog.positiveText(R.string.ok);
        // A one-element array lets the click callback record the confirmation for the dismiss
        // listener; without it, dismissing always finishes the activity.
        final boolean[] confirmed = {false};
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(MaterialDialog materialDialog, DialogAction which) {
                confirmed[0] = true;
                ApplicationActivity.trackEventWithDefaults(RestoreImportActivity.this, "onImport", null, 6);
                // Progress is reset to 0 and a fresh progress dialog is shown first, because
                // performImport rejects the file unless that dialog is showing.
                updateProgress(0);
                showProgressDialog();
                performImport();
                // Checked again after the import: an error dialog from performImport dismisses the
                // progress dialog, and progress reaching 6 also fails this check, so success is
                // not shown in either case.
                if (canImport()) {
                    showSuccess();
                }
            }
        });
        // Dismissing the confirm dialog without confirming finishes the activity.
        dialog.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface materialDialog) {
                if (!confirmed[0]) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    public void performImport() {
        // Returns without any dialog, leaving whatever dialog is currently shown.
        if (!canImport()) {
            return;
        }
        // Uses the same code 10 that startImport shows when the prepared file is missing or empty.
        if (!isProgressShowing() || !isValidDatabase(getDatabaseFile())) {
            showError(String.valueOf(10));
            return;
        }
        InputStream source;
        try {
            source = new FileInputStream(getDatabaseFile());
        } catch (Exception e) {
            showError(String.valueOf(12));
            return;
        }

        try {
            try {
                // The source is closed afterwards with any failure attached; an Exception from the
                // import or the close shows code 12, while an Error propagates past this catch.
                databaseImportExport.importDatabase(source, new ImportProgressListener(this));
            } catch (Throwable error) {
                CloseableKt.closeFinally(source, error);
                throw error;
            }
            CloseableKt.closeFinally(source, null);
        } catch (Exception e) {
            showError(String.valueOf(12));
        }
    }

    public void showSuccess() {
        AppSettings settings = getPreferences();
        Date date = new Date();
        // Store the time of this restore
        if (settings.getLastDatabaseRestore() != date) {
            settings.put(settings.sharedPreferences, "lastDatabaseRestore", date);
        }
        // The progress dialog and its timeout are removed before the success dialog is shown;
        // dismissing the success dialog finishes the activity.
        ApplicationActivity.trackEventWithDefaults(this, "onImportSuccess", null, 6);
        dismissProgress();
        SoundUtilsKt.playResource(this, R.raw.crystal_clear);
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title("");
        dialog.customView(R.layout.view_import_success, false);
        dialog.positiveText(R.string.ok);
        dialog.cancelable(true);
        dialog.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface materialDialog) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The import can only run while the progress dialog is shown and the
     * progress is below 6.
     */
    public final boolean canImport() {
        return isProgressShowing() && (progress < 6);
    }

    public final void showError(String code) {
        // dismissProgress runs before the dialog is shown, so the pending timeout cannot post a
        // second error over this one.
        trackEvent("onImportError", "code", code);
        dismissProgress();
        View view = LayoutInflater.from(this).inflate(R.layout.view_import_error, null, false);
        TextView textView = view.findViewById(R.id.textView);
        SpannableString str = TextHelper.newSpannable(code);
        TextHelper.applyColorSpan(str, ContextCompat.getColor(this, R.color.red), code.length());
        textView.setText(getString(R.string.importFailure, str));
        SoundUtilsKt.playResource(this, R.raw.synth_chord);
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title("");
        dialog.customView(view, false);
        dialog.negativeText(R.string.cancel);
        dialog.cancelable(true);
        dialog.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface materialDialog) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Whether the database file is ready to be imported.
     */
    public boolean isCompleted() {
        return state == ImportState.Completed;
    }

    /**
     * Start the import when the activity is started first time
     */
    public boolean isInitial() {
        return ImportState.Initial == state;
    }

    /**
     * Whether the import has been started.
     * @see ImportState
     */
    public boolean isStarted() {
        return state == ImportState.Started;
    }

    /**
     * Checks that the file exists, is readable and is not empty.
     */
    public final boolean isValidDatabase(File databaseFile) {
        return databaseFile.exists() && databaseFile.canRead() && databaseFile.length() > 0L;
    }

    public final boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * The stroke width is progress plus one; for example, progress 3 gives width 4, and 0 restores
     * the initial width of 1.
     */
    public final void updateProgress(int progress) {
        this.progress = progress;
        ((CircularProgressDrawable) progressDrawable.getValue()).setStrokeWidth((float) 1 + progress);
    }

    /**
     * Shows the progress dialog and schedules an error when it is still
     * shown after one minute.
     */
    public final void showProgressDialog() {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(getFileName());
        dialog.cancelable(false);
        dialog.icon((CircularProgressDrawable) progressDrawable.getValue());
        progressDialog = dialog.show();
        // Each call posts another timeout, and dismissProgress removes every pending post of this
        // runnable at once.
        getMainHandler().postDelayed(timeoutRunnable, TimeUnit.MINUTES.toMillis(1L));
    }

    public final void dismissProgress() {
        // The timeout is removed first, so it cannot fire a second error after the dialog is
        // dismissed.
        getMainHandler().removeCallbacks(timeoutRunnable);
        if (isProgressShowing()) {
            Dialog dialog = progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing null leaves the state and result code unchanged, so a new intent does not
        // restart the import.
        restoreState(null);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The state becomes Completed only for an OK result on request code 427, while the result
        // code is stored for any request.
        if (RESULT_OK == resultCode && 427 == requestCode) {
            state = ImportState.Completed;
        }
        this.resultCode = resultCode;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            restoreState(savedInstanceState);
        }
    }

    @Override public void onResume() {
        super.onResume();
        if (!isFinishing()) {
            try {
                // Completed is checked first, so a file prepared by startImport or by an activity
                // result always reaches the confirmation dialog on resume.
                if (isCompleted()) {
                    showImportConfirm();
                } else if (isStarted()) {
                    showError(String.valueOf(resultCode));
                } else if (isInitial()) {
                    startImport();
                }
            } catch (Exception e) {
                // Any exception from these steps, including one from startImport, shows the stored
                // result code, which stays UNKNOWN_ERROR unless a result or saved state set it.
                showError(String.valueOf(resultCode));
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ordinal is saved, and restoreState uses it as an index into ImportState.values().
        outState.putInt("databasePreparation", state.ordinal());
        outState.putInt("resultCode", resultCode);
    }

    @Override public void onDestroy() {
        // Dismisses the progress dialog so its window does not outlive the activity.
        if (isProgressShowing()) {
            Dialog dialog = progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override public String getScreenName() {
        return "Help";
    }

    @Override public boolean shouldRequestRating() {
        return false;
    }

    @Override public int getLayoutResId() {
        return 0;
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The state is saved by its ordinal
            state = ImportState.values()[savedInstanceState.getInt("databasePreparation")];
            resultCode = savedInstanceState.getInt("resultCode", UNKNOWN_ERROR);
        }
    }
}
