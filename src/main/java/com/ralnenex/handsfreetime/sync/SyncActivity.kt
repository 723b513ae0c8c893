/*
 * Screen that links the app's data to Google Drive. The user can sign in, switch sync and
 * automatic sync on or off, upload a database export, and restore or delete backups kept in the
 * Drive app folder. onStart calls ensureSignedIn, which reuses the last signed-in account or
 * starts the sign-in screen and takes its answer in onActivityResult; refreshFromDrive then loads
 * the app folder's backups into metadataBuffer. That buffer feeds the list adapter, the download
 * and delete dialogs and updateStatus. Uploads, downloads and deletes run through
 * SyncManager.runInBackground, and their results come back as SyncRecord events to
 * syncEventAvailable, which dismisses the progress dialogs and refreshes.
 */
package com.ralnenex.handsfreetime.sync

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.SwitchCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.format.Formatter
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.drive.Drive
import com.google.android.gms.drive.Metadata
import com.google.android.gms.drive.MetadataBuffer
import com.google.android.gms.drive.query.Filters
import com.google.android.gms.drive.query.Query
import com.google.android.gms.drive.query.SortOrder
import com.google.android.gms.drive.query.SortableField
import com.ralnenex.handsfreetime.EasyHours
import com.ralnenex.handsfreetime.FlavorActivity
import com.ralnenex.handsfreetime.R
import com.squareup.otto.Subscribe
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import java.text.NumberFormat
import java.util.Date
import java.util.HashSet
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import unnamed.AddUriTask
import unnamed.AddUriWithNameTask
import unnamed.ActivityHelper
import unnamed.ClearTask
import unnamed.DatabaseReplacer
import unnamed.DriveBackupManager
import unnamed.BusRegistrar
import unnamed.Intents
import unnamed.ItemMoveListener
import unnamed.JobActivityStore
import unnamed.LifecycleCallbacks
import unnamed.Label
import unnamed.LocationDao
import unnamed.NavigationDrawerController
import unnamed.NotificationEvent
import unnamed.RemoveUriTask
import unnamed.SingleChoiceAdapter
import unnamed.SyncManager
import unnamed.SyncRecord
import unnamed.ThemeUtils
import unnamed.applyStatusBarColor
import unnamed.playResource

class SyncActivity : FlavorActivity() {

    /**
     * This field and the other injected fields below are filled by appComponent.inject at the
     * start of onCreate, so nothing may read them before that call.
     */
    @Inject lateinit var syncForegroundDelegate: SyncManager
    @Inject lateinit var jobStore: LocationDao
    @Inject lateinit var jobActivityStore: JobActivityStore
    @Inject lateinit var databaseImportExport: DatabaseReplacer
    @Inject lateinit var busRegistrar: BusRegistrar

    private val selectedPositions: MutableSet<Int> = HashSet()
    private var signInClient: GoogleSignInClient? = null
    /**
     * The signed-in Google account, or null. refreshFromDrive, startUpload, confirmDelete and
     * confirmRestore do no Drive work while it is null.
     */
    private var account: GoogleSignInAccount? = null
    /**
     * Holds the result of the last app-folder query, newest first by modified date. It must be
     * released before it is replaced or dropped; refreshFromDrive, onPause and onStop each do
     * this.
     */
    private var metadataBuffer: MetadataBuffer? = null
    /**
     * Only connectionTimeoutRunnable sets this to true. Once it is true, ensureSignedIn no longer
     * starts sign-in, and updateStatus reports an error while sync is enabled.
     */
    private var signInAttempted: Boolean = false
    /**
     * Holds the one upload or download progress dialog at a time. cancelPendingDialogs dismisses
     * whichever dialog this field holds, and the timeout runnables rewrite its content.
     */
    private var progressDialog: MaterialDialog? = null
    /**
     * Kept in a field so cancelPendingDialogs can remove the delayed dialog display before it
     * runs.
     */
    private var downloadDialogRunnable: Runnable? = null
    /**
     * Read by onPrepareOptionsMenu to hide the upload and delete actions, and by
     * onCreateOptionsMenu to show the progress bar.
     */
    private var loading: Boolean = false
    /**
     * Set to 0 by updateStatus when there is no error, and to the shown error code otherwise. It
     * is also sent with the help-button event.
     */
    private var syncStatusCode: Int = 0
    private val integerFormat = NumberFormat.getIntegerInstance()
    /**
     * Compared with Drive file titles. A file whose title matches is labelled "me" by buildLabel
     * and is skipped by updateStatus when it looks for a backup to restore.
     */
    private val deviceId: String by lazy {
        (application as EasyHours).preferencesValue
    }
    /**
     * Labels rows with buildLabel. refreshFromDrive swaps in its buffer, and the dialogs read
     * selectedPosition, which is -1 when no row is chosen.
     */
    private val metadataBufferAdapter: SingleChoiceAdapter by lazy {
        SingleChoiceAdapter({ buildLabel(it) })
    }
    private val googleApiAvailability by lazy {
        GoogleApiAvailability.getInstance()
    }
    /**
     * The pulse animation is started on the help button when updateStatus shows a new error, and
     * cleared otherwise.
     */
    private val questionViewAnimator by lazy {
        AnimationUtils.loadAnimation(this, R.anim.pulse)
    }

    /**
     * Does nothing unless a progress dialog is still open. It then turns the dialog into a failure
     * message, disables the negative button and makes the dialog cancelable, because it was built
     * non-cancelable.
     */
    private val uploadTimeoutRunnable = Runnable {
        if (isDialogShowing) {
            trackEvent("onUpload", "error", "unknown")
            progressDialog?.setContent(getString(R.string.uploadFailure))
            progressDialog?.getActionButton(DialogAction.NEGATIVE)?.isEnabled = false
            progressDialog?.setCancelable(true)
        }
    }

    /**
     * startDownload posts this one minute after a download begins; a finished download removes it
     * through cancelPendingDialogs.
     */
    private val downloadTimeoutRunnable = Runnable {
        if (isDialogShowing) {
            trackEvent("onDownload", "error", "unknown")
            progressDialog?.setContent(getString(R.string.downloadFailure))
            progressDialog?.getActionButton(DialogAction.NEGATIVE)?.isEnabled = false
            progressDialog?.setCancelable(true)
        }
    }

    /**
     * Marks sign-in as attempted so ensureSignedIn will not retry, removes itself and hides
     * progress. It then recomputes the status, which now takes the error branch if sync is
     * enabled.
     */
    private val connectionTimeoutRunnable = Runnable {
        trackEvent("onConnection", "error", "unknown")
        signInAttempted = true
        clearSyncState()
        setProgressVisible(false)
        updateStatus(googleApiAvailability.isGooglePlayServicesAvailable(this@SyncActivity))
    }

    override fun getLayoutResId(): Int = R.layout.activity_sync

    override fun getScreenName(): String = "Sync"

    /**
     * Elvis binds tighter than the comparison, so this is false both when there is no buffer and
     * when the buffer is empty.
     */
    private val hasDriveItems: Boolean get() = metadataBuffer?.count ?: 0 > 0

    private val isDialogShowing: Boolean get() = progressDialog?.isShowing ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection and the lifecycleCallbacks assignment come before super.onCreate, so both are
        // set when the base class's onCreate runs.
        appComponent.inject(this)
        lifecycleCallbacks = busRegistrar as LifecycleCallbacks
        super.onCreate(savedInstanceState)
        // The base class may have finished the activity during its onCreate; the code returns here
        // so that views are not set up.
        if (isFinishing) {
            return
        }
        backHandler = NavigationDrawerController(this)
        // Puts the tinted cloud icons at the start side of the last-download and last-upload rows.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(findViewById(R.id.lastDownloadView) as TextView, ThemeUtils.getActionTintedDrawable(this, R.drawable.cloud_download_731), null, null, null)
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(findViewById(R.id.lastUploadView) as TextView, ThemeUtils.getActionTintedDrawable(this, R.drawable.cloud_upload_732), null, null, null)
        (findViewById(R.id.syncEnabledView) as SwitchCompat).setOnCheckedChangeListener { _, _ -> updateSyncViews() }
        (findViewById(R.id.syncEnabledGroup) as FrameLayout).setOnClickListener {
            (findViewById(R.id.syncEnabledView) as SwitchCompat).isChecked = !(findViewById(R.id.syncEnabledView) as SwitchCompat).isChecked
            // Tapping the row flips the switch first. The code acts only if the new state differs
            // from the saved preference, so a repeated tap that matches the preference changes
            // nothing.
            if ((findViewById(R.id.syncEnabledView) as SwitchCompat).isChecked != preferences.isSyncEnabled) {
                trackEvent("onGoogleDrive", "status", if (((findViewById(R.id.syncEnabledView) as SwitchCompat).isChecked)) "on" else "off")
                preferences.isSyncEnabled = (findViewById(R.id.syncEnabledView) as SwitchCompat).isChecked
                subscribeSyncCallbacks()
                // Switching sync off also switches automatic sync off, because automatic sync
                // cannot stay on without sync.
                if ((!preferences.isSyncEnabled) and preferences.isAutoSyncEnabled) {
                    (findViewById(R.id.syncAutomaticView) as SwitchCompat).isChecked = false
                    preferences.isAutoSyncEnabled = false
                    trackEvent("onAutomatic", "status", "off")
                }
                // When sync is on this signs in; when sync is off, ensureSignedIn signs out and
                // drops the account.
                ensureSignedIn()
            }
        }
        (findViewById(R.id.syncAutomaticGroup) as FrameLayout).setOnClickListener {
            (findViewById(R.id.syncAutomaticView) as SwitchCompat).isChecked = !(findViewById(R.id.syncAutomaticView) as SwitchCompat).isChecked
            // This mirrors the sync row, but in the other direction: switching automatic sync on
            // while sync is off forces sync on and starts sign-in.
            if ((findViewById(R.id.syncAutomaticView) as SwitchCompat).isChecked != preferences.isAutoSyncEnabled) {
                trackEvent("onAutomatic", "status", if (((findViewById(R.id.syncAutomaticView) as SwitchCompat).isChecked)) "on" else "off")
                preferences.isAutoSyncEnabled = (findViewById(R.id.syncAutomaticView) as SwitchCompat).isChecked
                subscribeSyncCallbacks()
                if ((!preferences.isSyncEnabled) and preferences.isAutoSyncEnabled) {
                    (findViewById(R.id.syncEnabledView) as SwitchCompat).isChecked = true
                    preferences.isSyncEnabled = true
                    trackEvent("onGoogleDrive", "status", "on")
                    ensureSignedIn()
                }
            }
        }
        (findViewById(R.id.actionQuestionView) as FloatingActionButton).setOnClickListener {
            // The current error code goes with the help event, so it is 0 when no error is shown.
            trackEvent("onSyncHelp", "error", syncStatusCode)
            ActivityHelper.startActivityWithSharedElement(this, Intents.faq(this, getString(R.string.faqFragmentSync)), findViewById(R.id.actionQuestionView) as FloatingActionButton)
        }
        (findViewById(R.id.syncEnabledView) as SwitchCompat).isChecked = preferences.isSyncEnabled
        (findViewById(R.id.syncAutomaticView) as SwitchCompat).isChecked = preferences.isAutoSyncEnabled
        // Runs after the switches are restored from preferences, so the automatic-sync row starts
        // shown or hidden to match the saved sync setting.
        updateSyncViews()
    }

    private fun updateSyncViews() {
        // The automatic-sync row is visible only while the sync switch is on.
        animateVisibility(listOf(findViewById(R.id.syncAutomaticGroup) as FrameLayout), (findViewById(R.id.syncEnabledView) as SwitchCompat).isChecked)
    }

    private fun subscribeSyncCallbacks() {
        // Every change to either preference passes a ClearTask to SyncManager.runInBackground,
        // with the two log messages for success and failure.
        SyncManager.runInBackground("Done subscribing", "Error subscribing", ClearTask(syncForegroundDelegate))
    }

    override fun onNavigationClicked() {
        // Passes back the current intent, which onNewIntent keeps up to date.
        setResult(RESULT_OK, intent)
        super.onNavigationClicked()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handleBackPress runs for every menu item, including items this method does not handle,
        // before the item is dispatched.
        handleBackPress()
        return when (item.itemId) {
            R.id.action_upload -> {
                startUpload()
                true
            }
            R.id.action_refresh -> {
                refreshFromDrive()
                true
            }
            R.id.action_delete -> {
                val builder = MaterialDialog.Builder(this)
                        .title(R.string.delete)
                        .negativeText(R.string.cancel)
                ContextCompat.getDrawable(this, R.drawable.trash_711)?.let { builder.icon(it) }
                // With no backups, the dialog only shows a message and has no delete button or
                // list.
                val dialog = if (hasDriveItems) {
                    builder.positiveText(R.string.delete)
                            .positiveColorRes(R.color.red)
                            .adapter(metadataBufferAdapter, null)
                            .onPositive { _, _ ->
                                val adapterPosition = metadataBufferAdapter.selectedPosition
                                // When no row is selected (-1), pressing delete just closes the
                                // dialog.
                                if (adapterPosition != -1) {
                                    confirmDelete(metadataBuffer!!.get(adapterPosition))
                                }
                            }
                            .build()
                } else {
                    builder.content(R.string.downloadUnavailable)
                            .build()
                }
                dialog.show()
                dialog.applyStatusBarColor()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        setToolbarTitleRes(R.string.sync)
        updateActivityCounts()
        // Each time the screen resumes it reloads the counts and the Drive list, because onPause
        // released the buffer.
        refreshFromDrive()
    }

    /**
     * Only records the flag and rebuilds the menu. The progress bar's visibility itself is applied
     * in onCreateOptionsMenu.
     */
    override fun setProgressVisible(visible: Boolean) {
        loading = visible
        invalidateOptionsMenu()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Refresh shows whenever an account exists, even while loading. Upload also needs loading
        // to be false. Delete and the toolbar download button also need at least one backup.
        val isReachable = !loading && account != null
        menu.findItem(R.id.action_refresh)?.isVisible = (account != null)
        menu.findItem(R.id.action_delete)?.isVisible = isReachable and hasDriveItems
        menu.findItem(R.id.action_upload)?.isVisible = isReachable
        (findViewById(R.id.toolbarActionSecondaryView) as ImageButton?)?.visibility = if (isReachable and hasDriveItems) View.VISIBLE else View.GONE
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sync, menu)
        (findViewById(R.id.toolbarActionSecondaryView) as ImageButton?)?.setImageDrawable(ThemeUtils.tintWithAttr(this, R.drawable.cloud_download_731, R.attr.actionBarColorAccent, R.color.actionColor))
        (findViewById(R.id.toolbarActionSecondaryView) as ImageButton?)?.setOnClickListener { showDownloadDialog() }
        (findViewById(R.id.progressView) as MaterialProgressBar).visibility = if (loading) View.VISIBLE else View.GONE
        return super.onCreateOptionsMenu(menu)
    }

    private fun showDownloadDialog() {
        val builder = MaterialDialog.Builder(this)
                .title(R.string.download)
                .negativeText(R.string.cancel)
        ContextCompat.getDrawable(this, R.drawable.cloud_download_731)?.let { builder.icon(it) }
        // Same shape as the delete dialog: a selectable list when backups exist, otherwise only a
        // message.
        val dialog = if (hasDriveItems) {
            builder.adapter(metadataBufferAdapter, null)
                    .positiveText(R.string.download)
                    .positiveColor(ThemeUtils.resolveThemeColor(this, R.attr.actionColor, R.color.actionColor))
                    .onPositive { _, _ ->
                        val adapterPosition = metadataBufferAdapter.selectedPosition
                        if (adapterPosition != -1) {
                            confirmRestore(metadataBuffer!!.get(adapterPosition))
                        }
                    }
                    .build()
        } else {
            builder.content(R.string.downloadUnavailable)
                    .build()
        }
        dialog.show()
        dialog.applyStatusBarColor()
    }

    private fun updateActivityCounts() {
        // Both counts restart their animation from zero each time this runs.
        animateCount((findViewById(R.id.jobsView) as TextView), LocationDao.countAllJobs(jobStore))
        animateCount((findViewById(R.id.activitiesView) as TextView), jobActivityStore.count())
    }

    /**
     * First restores the switches and status from saved state. Then, if signed in, it fetches the
     * app folder and queries its children.
     */
    private fun refreshFromDrive() {
        (findViewById(R.id.syncEnabledView) as SwitchCompat).isChecked = preferences.isSyncEnabled
        (findViewById(R.id.syncAutomaticView) as SwitchCompat).isChecked = preferences.isAutoSyncEnabled
        updateStatus(googleApiAvailability.isGooglePlayServicesAvailable(this))
        account?.let {
            val driveResourceClient = Drive.getDriveResourceClient(this, it)
            // Progress is hidden in every branch: on query completion, on folder failure, and
            // through the elvis when there is no account.
            driveResourceClient.appFolder.continueWith { task ->
                if (task.isSuccessful) {
                    driveResourceClient.queryChildren(task.result, Query.Builder()
                            .setSortOrder(SortOrder.Builder()
                                    .addSortDescending(SortableField.MODIFIED_DATE)
                                    .build())
                            .addFilter(Filters.eq(DriveBackupManager.validKey, true.toString()))
                            .build())
                            .addOnCompleteListener { result ->
                                setProgressVisible(false)
                                if (result.isSuccessful) {
                                    // Frees the previous result before it is replaced, since a
                                    // MetadataBuffer holds resources until it is released.
                                    metadataBuffer?.release()
                                    metadataBuffer = result.result
                                    metadataBufferAdapter.buffer = metadataBuffer
                                    metadataBufferAdapter.notifyDataSetChanged()
                                    // Run again because the status depends on the new buffer
                                    // contents.
                                    updateStatus(googleApiAvailability.isGooglePlayServicesAvailable(this))
                                    invalidateOptionsMenu()
                                } else {
                                    // An exception without a message gives an empty snackbar text.
                                    showSnackbarText(result.exception?.localizedMessage ?: "", 0).show()
                                }
                            }
                } else {
                    setProgressVisible(false)
                    showSnackbarText(task.exception?.localizedMessage ?: "", 0).show()
                }
            }
        } ?: setProgressVisible(false)
    }

    /**
     * Builds the status line from Play-services state, network state, the sync times and the
     * newest backup from another device. It writes the upload and download rows and chooses one
     * message, with an optional tap action.
     */
    private fun updateStatus(statusCode: Int) {
        var bufferedStatusCode = statusCode
        val nextSyncTime = syncForegroundDelegate.nextSyncTime
        val lastSyncTime = syncForegroundDelegate.lastSyncTime
        val persistedSyncTime = syncForegroundDelegate.persistedSyncTime
        // find returns the first match in the newest-first buffer. That is the newest file that is
        // not this device's, that is newer than persistedSyncTime, and that is newer than
        // nextSyncTime; a null time skips its check. Example: persisted 10:00, next null, files
        // own 12:00 and other 11:00 gives the 11:00 file.
        val recent = if (hasDriveItems)
            metadataBuffer!!
                    .find { (deviceId != it.title) && (persistedSyncTime == null || persistedSyncTime.before(it.modifiedDate)) && (nextSyncTime == null || nextSyncTime.before(it.modifiedDate)) }
        else
            null
        // Saves that file's modified date as the manager's lastSyncTime. The local lastSyncTime
        // was read earlier, so this call still compares against and shows the old value.
        val syncedAt = recent?.let {
            it.modifiedDate.apply {
                syncForegroundDelegate.lastSyncTime = this
            }
        }
        // Drops the offer when the found file is older than the last sync. Example: file 11:00 and
        // lastSyncTime 11:30 give null; with no lastSyncTime the file is kept.
        val clearedAt = if ((syncedAt != null) && (lastSyncTime != null) && syncedAt.before(lastSyncTime)) null else recent

        // update the backup views
        val isEnabled = preferences.isSyncEnabled
        (findViewById(R.id.lastUploadView) as TextView).text = if (lastSyncTime != null) formats.formatDate(lastSyncTime) else getString(R.string.never)
        (findViewById(R.id.lastDownloadView) as TextView).text = if (persistedSyncTime != null) formats.formatDate(persistedSyncTime) else getString(R.string.never)

        // update the status view
        val isNetworkAvailable = connectivity.isConnected()
        // Reset here, and set again only in the error branch, so it is non-zero exactly while an
        // error is shown.
        syncStatusCode = 0
        val spannable: CharSequence?
        var clickListener: View.OnClickListener? = null
        // The branches are checked in order. Error comes first, then an available download, then
        // nothing uploaded, then OK, then not synchronized; all except "nothing uploaded" and the
        // last need sync to be on.
        if (isEnabled and (signInAttempted || !(isNetworkAvailable) || (bufferedStatusCode != ConnectionResult.SUCCESS))) {
            // Being offline forces code 7, even if sign-in was attempted. Online with a sign-in
            // attempt forces 2. Otherwise the Play-services code passed in is shown as it is.
            if (isNetworkAvailable) {
                if (signInAttempted) {
                    bufferedStatusCode = 2
                }
            } else {
                bufferedStatusCode = 7
            }
            syncStatusCode = bufferedStatusCode
            spannable = getString(R.string.softSyncError, syncStatusCode)
        } else if (isEnabled and (clearedAt != null)) {
            spannable = getString(R.string.downloadAvailable)
            clickListener = View.OnClickListener { confirmRestore(clearedAt!!) }
        } else if ((lastSyncTime == null) and (persistedSyncTime == null)) {
            spannable = getString(R.string.notUploaded)
            clickListener = View.OnClickListener { startUpload() }
        } else if (isEnabled) {
            spannable = getString(R.string.syncOk)
        } else {
            spannable = getString(R.string.notSynchronized)
        }
        (findViewById(R.id.statusView) as TextView).setOnClickListener(clickListener)
        // Tracking, animation and colour change only when the text really changes, so repeated
        // refreshes do not log the same error again.
        if (!TextUtils.equals((findViewById(R.id.statusView) as TextView).text, spannable)) {
            (findViewById(R.id.statusView) as TextView).text = spannable
            if (syncStatusCode != 0) {
                trackEvent("onSync", "error", syncStatusCode)
                (findViewById(R.id.actionQuestionView) as FloatingActionButton).startAnimation(questionViewAnimator)
                (findViewById(R.id.statusView) as TextView).setTextColor(ContextCompat.getColor(this, R.color.red))
            } else {
                (findViewById(R.id.actionQuestionView) as FloatingActionButton).clearAnimation()
                (findViewById(R.id.statusView) as TextView).setTextColor(ThemeUtils.resolveThemeColor(this, R.attr.actionColor, R.color.actionColor))
            }
        }

        // update the options menu
        invalidateOptionsMenu()
    }

    /**
     * Counts from 0 up to newValue over one second, showing each frame in the locale's integer
     * format.
     */
    private fun animateCount(view: TextView, newValue: Int) {
        view.text = integerFormat.format(0)
        val animator = ValueAnimator()
        animator.setObjectValues(0, newValue)
        animator.addUpdateListener {
            view.text = integerFormat.format(it.animatedValue)
        }
        animator.setEvaluator(object : TypeEvaluator<Int> {
            override fun evaluate(fraction: Float, startValue: Int, endValue: Int): Int {
                val startInt = startValue
                // startValue is always 0 here, so this is newValue times fraction, rounded.
                // Example: newValue 40 at fraction 0.5 gives 20.
                return Math.round((endValue - startInt) * fraction)
            }
        })
        animator.duration = 1000L
        animator.start()
    }

    /**
     * Does nothing without an account. The export runs in the show listener, once the progress
     * dialog is on screen.
     */
    private fun startUpload() {
        account?.let {
            invalidateOptionsMenu()
            val builder = MaterialDialog.Builder(this)
                    .progress(true, 100)
                    .title(R.string.upload)
                    .content(formats.formatDate(Date()))
                    .cancelable(false)
                    .showListener {
                        // The progress callback turns the current/total count into a percentage.
                        // Example: 3 of 12 gives 25.
                        val databaseFile = databaseImportExport.exportDatabase(ItemMoveListener { current, total ->
                            progressDialog!!.progressBar.progress = (100.0 * current / total).toInt()
                        })
                        if (databaseFile != null) {
                            val exportedFileUrl = Uri.fromFile(databaseFile)
                            // The exported file's URI goes to a RemoveUriTask in the background.
                            // The dialog is dismissed right away, and the result arrives later as
                            // a SyncRecord event.
                            SyncManager.runInBackground("Done pushing $exportedFileUrl", "Error pushing $exportedFileUrl", RemoveUriTask(syncForegroundDelegate, exportedFileUrl))
                            cancelPendingDialogs()
                        } else {
                            invalidateOptionsMenu()
                            // The dialog was built non-cancelable, and this path does not make it
                            // cancelable.
                            progressDialog?.setContent(getString(R.string.uploadFailure))
                            progressDialog?.getActionButton(DialogAction.NEGATIVE)?.isEnabled = false
                            mainHandler.removeCallbacks(uploadTimeoutRunnable)
                            trackEvent("onUpload", "error", "missing")
                        }
                    }
            ContextCompat.getDrawable(this, R.drawable.cloud_upload_732)?.let { builder.icon(it) }
            // Must run before progressDialog is reassigned, because it dismisses whichever dialog
            // the field currently holds.
            cancelPendingDialogs()
            // builder.show() assigns the field that the show listener and the timeout runnables
            // read.
            progressDialog = builder.show()
        }
    }

    /**
     * The dialog is delayed by one second, so a download that ends sooner never shows it, because
     * cancelPendingDialogs removes the pending runnable. A one-minute timeout is also posted.
     */
    private fun startDownload(message: String) {
        downloadDialogRunnable = Runnable {
            val builder = MaterialDialog.Builder(this)
                    .progress(true, 100)
                    .title(R.string.download)
                    .content(message)
                    .cancelable(false)
            ContextCompat.getDrawable(this, R.drawable.cloud_download_731)?.let { builder.icon(it) }
            cancelPendingDialogs()
            // Dismisses any earlier progress dialog before this one takes its place in the field.
            progressDialog = builder.show()
        }
        // TimeUnit conversion gives 1000 ms here and 60000 ms on the next line.
        mainHandler.postDelayed(downloadDialogRunnable!!, TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS))
        mainHandler.postDelayed(downloadTimeoutRunnable, TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent current, so onNavigationClicked returns the latest intent as its result.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // The buffer is released while the screen is paused; onResume queries again.
        metadataBuffer?.release()
        metadataBuffer = null
    }

    override fun onStart() {
        super.onStart()
        // Every start checks the sync preference and either signs in or signs out.
        ensureSignedIn()
    }

    /**
     * Does nothing to the account when it already exists or a sign-in was attempted, but it still
     * turns progress on when sync is enabled.
     */
    private fun ensureSignedIn() {
        if (preferences.isSyncEnabled) {
            setProgressVisible(true)
            val googleApiStatusCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
            // An unavailable Play-services status is shown right away, but the sign-in steps below
            // still run.
            if (googleApiStatusCode != ConnectionResult.SUCCESS) {
                updateStatus(googleApiStatusCode)
            }
            if (account == null && !signInAttempted) {
                if (signInClient == null) {
                    // The requested scopes are the app-folder and file scopes that the Drive
                    // queries and tasks in this class rely on.
                    val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Drive.SCOPE_APPFOLDER, Drive.SCOPE_FILE)
                            .build()
                    signInClient = GoogleSignIn.getClient(applicationContext, signInOptions)
                }
                // A remembered account skips the sign-in screen; otherwise the result arrives in
                // onActivityResult under signInRequestCode.
                account = GoogleSignIn.getLastSignedInAccount(this)
                if (account == null) {
                    startActivityForResult(signInClient?.signInIntent, signInRequestCode)
                } else {
                    refreshFromDrive()
                }
            }
        } else {
            // Turning sync off signs out and forgets the account, so the next enable starts
            // sign-in again.
            signInClient?.signOut()
            account = null
            clearSyncState()
        }
    }

    override fun onStop() {
        super.onStop()
        // Passing null removes every pending callback and message on the handler, including the
        // delayed dialog and all the timeouts.
        mainHandler.removeCallbacksAndMessages(null)
        metadataBuffer?.release()
        metadataBuffer = null
        clearSyncState()
        cancelPendingDialogs()
    }

    private fun clearSyncState() {
        // Stops the connection timeout and rebuilds the menu from the current account and loading
        // state.
        mainHandler.removeCallbacks(connectionTimeoutRunnable)
        invalidateOptionsMenu()
    }

    @Subscribe
    fun notificationAvailable(event: NotificationEvent) {
        super.showNotification(event)
    }

    @Subscribe
    fun snackAvailable(event: Label) {
        super.showMessage(event)
    }

    @Subscribe
    fun syncEventAvailable(event: SyncRecord) {
        // For each state from ERROR_LIMIT through STATUS_DONE, the chord plays, any progress
        // dialog is dismissed and the menu is rebuilt. Each state except ERROR_LIMIT also shows a
        // message.
        if (event.state == SyncRecord.ERROR_LIMIT) {
            playResource(R.raw.synth_chord)
            cancelPendingDialogs()
            invalidateOptionsMenu()
        } else if (event.state == SyncRecord.ERROR_CONFLICT) {
            playResource(R.raw.synth_chord)
            showIndefiniteSnackbar(this, R.string.uploadFailure).show()
            cancelPendingDialogs()
            invalidateOptionsMenu()
        } else if (event.state == SyncRecord.ERROR_QUOTA) {
            playResource(R.raw.synth_chord)
            showIndefiniteSnackbar(this, R.string.downloadFailure).show()
            cancelPendingDialogs()
            invalidateOptionsMenu()
        } else if (event.state == SyncRecord.ERROR_UNKNOWN) {
            playResource(R.raw.synth_chord)
            showIndefiniteSnackbar(this, R.string.deleteFailure).show()
            cancelPendingDialogs()
            invalidateOptionsMenu()
        } else if (event.state == SyncRecord.STATUS_RUNNING) {
            playResource(R.raw.synth_chord)
            showIndefiniteSnackbar(this, R.string.uploadFailure).show()
            cancelPendingDialogs()
            invalidateOptionsMenu()
        } else if (event.state == SyncRecord.STATUS_IDLE) {
            playResource(R.raw.synth_chord)
            showIndefiniteSnackbar(this, R.string.uploadConflict).show()
            cancelPendingDialogs()
            invalidateOptionsMenu()
        } else if (event.state == SyncRecord.STATUS_DONE) {
            playResource(R.raw.synth_chord)
            showSnackbarId(R.string.uploadCancelled, 0).show()
            cancelPendingDialogs()
            invalidateOptionsMenu()
        } else if ((event.state == SyncRecord.ERROR_NETWORK) and event.isComplete) {
            playResource(R.raw.crystal_clear)
            showSnackbarId(R.string.uploadComplete, 0).show()
            trackEvent("onUpload")
            refreshFromDrive()
            invalidateOptionsMenu()
        } else if ((event.state == SyncRecord.ERROR_TIMEOUT) and event.isComplete) {
            playResource(R.raw.crystal_clear)
            showSnackbarId(R.string.downloadComplete, 0).show()
            trackEvent("onDownload")
            // Only this completion branch dismisses dialogs and reloads the counts, since the data
            // on the device may have changed.
            cancelPendingDialogs()
            updateActivityCounts()
            refreshFromDrive()
        } else if ((event.state == SyncRecord.ERROR_AUTH) && event.isComplete) {
            playResource(R.raw.quick_snap)
            refreshFromDrive()
        } else if (event.isSynced) {
            refreshFromDrive()
        }
        // Runs for every event, whatever branch was taken.
        updateStatus(googleApiAvailability.isGooglePlayServicesAvailable(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles a successful sign-in screen, or a cancelled Play-services error dialog; other
        // results are ignored.
        if (resultCode == RESULT_OK && requestCode == signInRequestCode) {
            val result = GoogleSignIn.getSignedInAccountFromIntent(data)
            invalidateOptionsMenu()
            setProgressVisible(false)
            try {
                account = result?.getResult(ApiException::class.java)
                account?.let {
                    refreshFromDrive()
                }
            } catch (e: ApiException) {
                val statusCode = e.statusCode
                resetSyncAccount()
                playResource(R.raw.synth_chord)
                googleApiAvailability.getErrorDialog(this, statusCode, playServicesRequestCode).show()
                updateStatus(statusCode)
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == playServicesRequestCode) {
            // Cancelling that error dialog also turns sync off.
            resetSyncAccount()
        }
    }

    /**
     * Clears the account and both preferences, then matches the switches to them. Because sync is
     * now off, the next ensureSignedIn signs out rather than retrying.
     */
    private fun resetSyncAccount() {
        account = null
        preferences.isSyncEnabled = false
        preferences.isAutoSyncEnabled = false
        subscribeSyncCallbacks()
        (findViewById(R.id.syncEnabledView) as SwitchCompat).isChecked = false
        (findViewById(R.id.syncAutomaticView) as SwitchCompat).isChecked = false
        selectedPositions.clear()
        clearSyncState()
    }

    private fun cancelPendingDialogs() {
        // Removes the delayed download dialog and all timeouts, then dismisses whatever progress
        // dialog is showing.
        mainHandler.removeCallbacks(downloadDialogRunnable)
        mainHandler.removeCallbacks(downloadTimeoutRunnable)
        mainHandler.removeCallbacks(uploadTimeoutRunnable)
        if (isDialogShowing) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Without an account this shows a network-error dialog. Otherwise, after confirmation, the
     * file's encoded DriveId is parsed as a URI and passed to an AddUriTask in the background.
     */
    fun confirmDelete(item: Metadata) {
        account?.let {
            MaterialDialog.Builder(this)
                    .title(R.string.areYouSure)
                    .content(getString(R.string.deleteWarning, buildLabel(item)))
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.ok)
                    .onPositive { _, _ ->
                        trackEvent("onDelete")
                        val externalFileUrl = Uri.parse(item.driveId.encodeToString())
                        SyncManager.runInBackground("Done deleting $externalFileUrl", "Error deleting $externalFileUrl", AddUriTask(syncForegroundDelegate, externalFileUrl))
                    }
                    .show()
        } ?: MaterialDialog.Builder(this)
                .title(R.string.networkError)
                .content(R.string.internetOffline)
                .show()
    }

    /**
     * When the manager's syncMessage is non-blank, the download dialog starts with it as content,
     * with no confirmation and no new background task. Otherwise the user confirms first.
     */
    fun confirmRestore(item: Metadata) {
        account?.let {
            val syncFileUrl = syncForegroundDelegate.syncMessage
            if (syncFileUrl?.isNotBlank() == true) {
                startDownload(syncForegroundDelegate.syncMessage!!)
            } else {
                MaterialDialog.Builder(this)
                        .title(R.string.areYouSure)
                        .content(getString(R.string.restoreWarning, buildLabel(item)))
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.ok)
                        .onPositive { _, _ ->
                            val model = item.customProperties[DriveBackupManager.modelKey]
                            // The same text is the dialog content, part of the log messages and
                            // the name passed to AddUriWithNameTask.
                            val message = "$model - ${formats.formatDate(item.modifiedDate)}"
                            startDownload(message)
                            val internalFileUrl = Uri.parse(item.driveId.encodeToString())
                            SyncManager.runInBackground("Done pulling $internalFileUrl $message", "Error pulling $internalFileUrl $message", AddUriWithNameTask(syncForegroundDelegate, internalFileUrl, message))
                            invalidateOptionsMenu()
                        }
                        .show()
            }
        } ?: MaterialDialog.Builder(this)
                .title(R.string.networkError)
                .content(R.string.internetOffline)
                .show()
    }

    /**
     * A file titled with this device's id is labelled as "me"; any other file uses its model
     * property. Text after the first value.toString().length characters is drawn at 75%
     * size.
     */
    fun buildLabel(item: Metadata): SpannableString {
        val value = if (deviceId == item.title) {
            getString(R.string.me)
        } else {
            // A file without the model property gives null here. getString then formats it as
            // "null", and the span starts after those 4 characters.
            item.customProperties[DriveBackupManager.modelKey]
        }
        val spanned = SpannableString(getString(R.string.metadataTitle, value,
                formats.formatDate(item.modifiedDate),
                Formatter.formatShortFileSize(this, item.fileSize)))
        val spanStart = value.toString().length
        spanned.setSpan(RelativeSizeSpan(0.75f), spanStart, spanned.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanned
    }

    companion object {
        /**
         * These codes tell apart, in onActivityResult, the sign-in result and the Play-services
         * error dialog result.
         */
        private var playServicesRequestCode = 2001
        private var signInRequestCode = 20057
    }
}
