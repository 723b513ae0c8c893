/*
 * Reacts to remote Drive changes and local upload completions by posting SyncRecord events on the
 * bus. A change runs a chain of task continuations: silent sign-in, the app folder lookup, then
 * either a children query or a single-file metadata check. Both branches end in
 * dispatchFileChange. The companion functions are the steps those continuation classes call back
 * into. SyncRecords that reach no subscriber return as Otto DeadEvents, which can raise a
 * notification.
 */
package com.ralnenex.handsfreetime.sync

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.drive.Drive
import com.google.android.gms.drive.DriveFile
import com.google.android.gms.drive.DriveFolder
import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.drive.Metadata
import com.google.android.gms.drive.events.ChangeEvent
import com.google.android.gms.drive.events.CompletionEvent
import com.google.android.gms.drive.query.Filters
import com.google.android.gms.drive.query.Query
import com.google.android.gms.drive.query.SearchableField
import com.google.android.gms.drive.query.SortOrder
import com.google.android.gms.drive.query.SortableField
import com.ralnenex.handsfreetime.EasyHours
import com.ralnenex.handsfreetime.R
import com.squareup.otto.DeadEvent
import com.squareup.otto.Subscribe
import javax.inject.Inject
import timber.log.Timber
import unnamed.easyHours
import unnamed.Intents
import unnamed.BusRegistrar
import unnamed.AppSettings
import unnamed.DriveBackupManager
import unnamed.NotificationHelper
import unnamed.ConnectivityChecker
import unnamed.SyncRecord
import unnamed.SyncStore

/**
 * Turns Drive change and completion events into SyncRecord posts on the bus, and shows a
 * notification when another installation's upload arrives.
 */
class DriveEventService : com.google.android.gms.drive.events.DriveEventService() {

    @Inject
    lateinit var preferences: AppSettings
    @Inject
    lateinit var messaging: NotificationHelper
    @Inject
    lateinit var syncStore: SyncStore
    @Inject
    lateinit var busRegistrar: BusRegistrar
    @Inject
    lateinit var playServicesChecker: ConnectivityChecker

    /**
     * queryChangedChildren uses this to exclude files with this title, and
     * deadNotificationAvailable uses it to skip matching records. It stays null when Play Services
     * are unavailable.
     */
    private var appName: String? = null
    /**
     * This is set only when Play Services are available. While it is null, onChange returns before
     * any Drive work starts.
     */
    private var signInClient: GoogleSignInClient? = null

    override fun onCreate() {
        super.onCreate()
        // Injection must come first, because the lateinit fields are used by the lines below and
        // by every handler.
        easyHours.component.inject(this)
        if (ConnectivityChecker.isPlayServicesAvailable(this)) {
            appName = (application as EasyHours).getPreferencesValue()
            // Bus registration is what delivers DeadEvents to deadNotificationAvailable, and it
            // happens only on this branch.
            busRegistrar.register(this)
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build()
            signInClient = GoogleSignIn.getClient(this, options)
        }
    }

    @Synchronized
    override fun onDestroy() {
        busRegistrar.unregister(this)
        super.onDestroy()
    }

    override fun onChange(event: ChangeEvent) {
        Timber.d("changeEvent{%s}", event)
        // Each of these checks drops the event without work: auto sync is off, there is no
        // driveId, or the change touches neither content nor metadata.
        if (!preferences.isAutoSyncEnabled) {
            return
        }
        if (event.driveId == null) {
            return
        }
        if (!event.hasContentChanged() && !event.hasMetadataChanged()) {
            return
        }
        val signInClient = signInClient ?: return
        // The chain runs asynchronously and its task is not kept. Results surface only as bus
        // posts from dispatchFileChange.
        signInClient.silentSignIn()?.continueWith(AppFolderContinuation(this, event))
    }

    override fun onCompletion(event: CompletionEvent) {
        Timber.d("completionEvent{%s}", event)

        try {
            // a successful upload stores no message
            val uploadStatus = with(syncStore) {
                // Only the three non-success statuses map to a message. For example,
                // STATUS_CONFLICT stores the uploadConflict string, while any other status stores
                // null.
                when (event.status) {
                    CompletionEvent.STATUS_CONFLICT -> applicationContext.getString(R.string.uploadConflict)
                    CompletionEvent.STATUS_CANCELED -> applicationContext.getString(R.string.uploadCancelled)
                    CompletionEvent.STATUS_FAILURE -> applicationContext.getString(R.string.uploadFailure)
                    else -> null
                }
            }
            with(syncStore.settings) {
                put(sharedPreferences, AppSettings.KEY_UPLOAD_STATUS, uploadStatus)
            }

            // The posted record is built from the title and model custom property in the upload's
            // metadata change set, plus the raw completion status.
            val metadataChangeSet = event.modifiedMetadataChangeSet
            busRegistrar.post(
                SyncRecord(
                    metadataChangeSet.title, metadataChangeSet.customPropertyChangeMap[DriveBackupManager.modelKey],
                    event.status
                )
            )
        } finally {
            // This runs even if storing the status or posting throws, so every completion event is
            // dismissed here.
            event.dismiss()
        }
    }

    @Subscribe
    fun deadNotificationAvailable(busEvent: DeadEvent) {
        // DeadEvent wraps a post that had no subscriber. Only unhandled SyncRecords count, and
        // only while both auto sync and sync are enabled.
        if (preferences.isAutoSyncEnabled && preferences.isSyncEnabled) {
            when (val payload = busEvent.event) {
                is SyncRecord -> with(payload) {
                    // A notification appears only for synced records whose label differs from
                    // appName. The record's date supplies the timestamp in milliseconds.
                    if (isSynced && appName != label) {
                        messaging.showNotification(this@DriveEventService, Intents.sync(this@DriveEventService),
                                -100, getString(R.string.downloadAvailable), date.time)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Returns the file unchanged, or null for a null file without starting a request. The
         * metadata fetch continues in MetadataContinuation.
         */
        fun checkFileMetadata(service: DriveEventService, file: DriveFile?, client: DriveResourceClient) =
                file?.also {
                    client.getMetadata(it).continueWith(MetadataContinuation(service, it))
                }

        fun dispatchFileChange(service: DriveEventService, metadata: Metadata) = with(service) {
            // The sync cursor moves to this file's modified date before the post, so the next
            // queryChangedChildren finds only newer files.
            syncStore.updateLastSyncTime(metadata.modifiedDate)
            busRegistrar.post(SyncRecord(metadata.title, metadata.customProperties[DriveBackupManager.modelKey],
                    SyncRecord.STATE_SYNCED, date = metadata.modifiedDate, size = metadata.fileSize))
        }

        // newest valid file not titled appName, changed since the last sync if one is known
        fun queryChangedChildren(service: DriveEventService, client: DriveResourceClient, folder: DriveFolder) =
                client.queryChildren(folder, Query.Builder()
                    .addFilter(Filters.not(Filters.eq(SearchableField.TITLE, service.appName.toString())))
                    .addFilter(Filters.eq(DriveBackupManager.validKey, true.toString()))
                    .setSortOrder(SortOrder.Builder().addSortDescending(SortableField.MODIFIED_DATE).build())
                    .also {
                        // Suppose lastSyncTime is 10:00 and the children were modified at 9:30 and
                        // 10:15. Only the 10:15 file matches, and dispatching it moves the cursor
                        // to 10:15, so a repeat query returns nothing. With no cursor, every valid
                        // child matches.
                        val cursorTime = with(service.syncStore) { settings.lastSyncTime }
                        if (cursorTime != null) {
                            it.addFilter(Filters.greaterThan(SearchableField.MODIFIED_DATE, cursorTime))
                        }
                    }.build()).continueWith(ChildrenContinuation(service))
    }
}
