/*
 * Screen that shows how many jobs and activities are stored and when the last backup and restore
 * happened. From it the user can export, import or toggle the backup reminder. Each tap target
 * gets a ClickHandler with an action code (0 export, 1 import, 2 reminder), which calls back into
 * startExport, startImport or the reminder toggle. Export and import run as activities for result.
 * Request 37 returns a file URI from ExportActivity, which is offered for sharing. Request 31
 * returns a picked document, which is passed on to ImportActivity.
 */
package com.ralnenex.handsfreetime.backup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.widget.SwitchCompat;

import com.ralnenex.handsfreetime.FlavorActivity;
import com.ralnenex.handsfreetime.R;
import com.squareup.otto.Subscribe;

import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;

import javax.inject.Inject;

import unnamed.NavigationDrawerController;
import unnamed.AppComponent;
import unnamed.BusRegistrar;
import unnamed.LauncherSheet;
import unnamed.ExportFormat;
import unnamed.JobActivityStore;
import unnamed.LocationDao;
import unnamed.NotificationEvent;
import unnamed.AppSettings;
import unnamed.Label;
import unnamed.AppCache;

public final class BackupRestoreActivity extends FlavorActivity {
    @Inject
    public LocationDao jobStore;
    @Inject
    public JobActivityStore jobActivityStore;
    @Inject
    public BusRegistrar busRegistrar;
    /**
     * Locale-aware integer formatter used by animateCount, so counts get the locale's grouping,
     * e.g. 1234 may show as 1,234.
     */
    public final NumberFormat integerFormat;
    /**
     * Map from view id to View, created on first use and filled by findViewCached.
     */
    public HashMap viewCache;

    @Override
    public String getScreenName() {
        return "Sync";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sync;
    }

    public BackupRestoreActivity() {
        NumberFormat integerInstance = NumberFormat.getIntegerInstance();
        this.integerFormat = integerInstance;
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
        // Injection and the lifecycle callback assignment both come before super.onCreate, so both
        // are set when the base class's onCreate runs.
        getAppComponent().inject(this);
        BusRegistrar busRegistrar = this.busRegistrar;
        this.lifecycleCallbacks = busRegistrar;
        super.onCreate(savedInstanceState);
        // Views are wired only if the activity is not already finishing after base creation.
        if (!isFinishing()) {
            backHandler = new NavigationDrawerController(this);
            ((LinearLayout)this.findViewCached(com.ralnenex.handsfreetime.R.id.backupView)).setOnClickListener(new ClickHandler(0, this));
            ((LinearLayout)this.findViewCached(com.ralnenex.handsfreetime.R.id.restoreView)).setOnClickListener(new ClickHandler(1, this));
            SwitchCompat backupReminderEnabled = (SwitchCompat)this.findViewCached(R.id.backupReminderEnabled);
            // The switch starts from the stored preference. ClickHandler action 2 later flips it
            // and writes the change back.
            backupReminderEnabled.setChecked(this.getPreferences().isBackupReminderOn());
            ((LinearLayout)this.findViewCached(com.ralnenex.handsfreetime.R.id.backupReminderGroup)).setOnClickListener(new ClickHandler(2, this));
        }
    }

    @Override
    public void onNavigationClicked() {
        // The intent passed back is the latest one, as kept by onNewIntent.
        this.setResult(Activity.RESULT_OK, this.getIntent());
        super.onNavigationClicked();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setToolbarTitleRes(R.string.sync);
        // Both counts are read again on every resume, so they are current after returning from an
        // export or import screen.
        TextView jobsView = (TextView)this.findViewCached(com.ralnenex.handsfreetime.R.id.jobsView);
        LocationDao jobStore = this.jobStore;
        this.animateCount(jobsView, LocationDao.countAllJobs(jobStore));
        TextView activitiesView = (TextView)this.findViewCached(com.ralnenex.handsfreetime.R.id.activitiesView);
        JobActivityStore jobActivityStore = this.jobActivityStore;
        this.animateCount(activitiesView, jobActivityStore.count());
        Date lastBackupDate = this.getPreferences().getLastBackupDate();
        TextView backupText = (TextView)this.findViewCached(com.ralnenex.handsfreetime.R.id.backupText);
        // The label is the title, a newline, then either the formatted date or the "never" string
        // when no backup date is stored.
        backupText.setText(this.getString(R.string.backup) + "\n" + (lastBackupDate != null ? this.getFormats().formatDate(lastBackupDate) : this.getString(R.string.never)));
        AppSettings preferences2 = this.getPreferences();
        // The last restore time is read from the raw "lastDatabaseRestore" key, with 0 as the
        // default, and then converted by toDate.
        Long dateMillis = preferences2.getLong(preferences2.sharedPreferences, "lastDatabaseRestore", 0L);
        Date lastRestoreDate = preferences2.toDate(dateMillis);
        TextView restoreText = (TextView)this.findViewCached(com.ralnenex.handsfreetime.R.id.restoreText);
        restoreText.setText(this.getString(R.string.restore) + "\n" + (lastRestoreDate != null ? this.getFormats().formatDate(lastRestoreDate) : this.getString(R.string.never)));
    }

    public void onStateChanged(boolean login) {
        // Forces the options menu to be rebuilt when the login state changes.
        this.invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, whatever its id, runs back handling first.
        this.handleBackPress();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data can be null, for example when the picker is cancelled, and uri is then null.
        Uri uri = data != null ? data.getData() : null;
        // Request 37 is the export started by startExport. ExportActivity returns RESULT_OK only
        // when it wrote a zip, so the share sheet appears only for a real file.
        if (resultCode == Activity.RESULT_OK && requestCode == 37) {
            // share the exported file
            Intent intent = (new Intent("android.intent.action.SEND")).setType(ExportFormat.COMPRESSED_DATABASE.mimeType).putExtra("android.intent.extra.SUBJECT", uri != null ? uri.getLastPathSegment() : null).putExtra("android.intent.extra.STREAM", uri);
            // Grants the receiving app read access to the content URI.
            addUriFlags(intent, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            LauncherSheet chooserBuilder = new LauncherSheet(this);
            chooserBuilder.addResolvers(intent);
            String string = this.getString(R.string.openIn);
            chooserBuilder.emptyMessage = string;
            chooserBuilder.autoLaunchSingle = false;
            chooserBuilder.show();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 31) {
            Intent importIntent = (new Intent(this, ImportActivity.class)).setData(uri);
            this.startActivityForResult(importIntent, 39);
        }

    }

    public final void startExport() {
        Intent exportIntent = new Intent(this, ExportActivity.class);
        this.startActivityForResult(exportIntent, 37);
    }

    public final void startImport() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType(ExportFormat.COMPRESSED_DATABASE.mimeType);
        // The picker offers only documents with the compressed-database MIME type.
        this.startActivityForResult(intent, 31);
    }

    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A null result from findViewById is stored too, but reading it back looks like a miss, so
        // a missing id is looked up again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final void animateCount(TextView textView, int count) {
        // Shows a formatted 0 at once, then counts up to the target over 1000 ms.
        textView.setText(this.integerFormat.format(0L));
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(new Integer[]{0, count});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(BackupRestoreActivity.this.integerFormat.format(animation.getAnimatedValue()));
            }
        });
        // IntEvaluator rounds each frame to a whole number. For count 10 at fraction 0.5 it
        // returns round(0 + 10 * 0.5) = 5.
        animator.setEvaluator(IntEvaluator.INSTANCE);
        animator.setDuration(1000L);
        animator.start();
    }
}
