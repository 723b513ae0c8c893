/*
 * Backs up and restores the app's database through the Drive app folder. Each device keeps one
 * zipped backup file there, titled with its device id and tagged with private "model" and "valid"
 * properties. Every public entry point first passes ensureSignedIn, then chains Drive calls as
 * asynchronous task callbacks through runWithDriveClient. Outcomes are never returned; progress
 * and failures are posted as SyncRecord values on busRegistrar. autoSync exports the database and
 * hands it to uploadBackup, while importFromDrive downloads, unzips and swaps in a backup. The
 * timestamps in syncStore.settings carry sync state from one call to the next.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Build
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.drive.Drive
import com.google.android.gms.drive.DriveContents
import com.google.android.gms.drive.DriveFile
import com.google.android.gms.drive.DriveId
import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.drive.ExecutionOptions
import com.google.android.gms.drive.MetadataChangeSet
import com.google.android.gms.drive.metadata.CustomPropertyKey
import com.google.android.gms.drive.query.Filters
import com.google.android.gms.drive.query.Query
import com.google.android.gms.drive.query.SearchableField
import com.google.android.gms.tasks.OnCompleteListener
import com.ralnenex.handsfreetime.EasyHours
import java.io.File
import java.io.IOException
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DriveBackupManager @Inject constructor() {

  /**
   * These fields are injected after construction, so deviceId reads context through a lazy and
   * only touches it on first access.
   */
  @Inject protected lateinit var context: Context
  @Inject protected lateinit var storage: AppCache
  @Inject protected lateinit var dataStore: ConnectivityChecker
  @Inject lateinit var busRegistrar: BusRegistrar
  @Inject protected lateinit var databaseImportExport: DatabaseReplacer
  @Inject protected lateinit var preferences: AppSettings
  @Inject protected lateinit var zipper: ZipArchiver
  @Inject protected lateinit var syncStore: SyncStore

  /**
   * Holds the name of the backup being imported and is non-blank while an import runs.
   * resetAndDispatch clears it on every exit of importFromDrive, success included.
   */
  var pendingName: String? = null

  /**
   * ensureSignedIn creates this on its first successful check and then reuses it; nothing here
   * sets it back to null.
   */
  private var signInClient: GoogleSignInClient? = null

  /**
   * Used as the backup file title for this device. uploadBackup searches for this title, and
   * subscribeChanges excludes it.
   */
  private val deviceIdLazy = lazy { context.easyHours.preferencesValue }
  private val deviceId: String by deviceIdLazy

  /**
   * Both commit paths use these options, FileCreator's createFile and ContentsCommitter's
   * commitContents. The remote copy is overwritten on conflict.
   */
  private val executionOptions = ExecutionOptions.Builder()
    .setConflictStrategy(ExecutionOptions.CONFLICT_STRATEGY_OVERWRITE_REMOTE)
    .setNotifyOnCompletion(true)
    .build()

  /**
   * Used when the app folder has no file titled deviceId yet; contentsCommitter is used when one
   * exists.
   */
  private val fileCreator = FileCreator()
  private val contentsCommitter = ContentsCommitter()

  // True only when Drive sync is enabled, Play Services are available and a sign-in client exists.
  private fun ensureSignedIn(): Boolean {
    val requirementsMet = if (preferences.isSyncEnabled) {
      val apiAvailability = GoogleApiAvailability.getInstance()
      val resultCode = apiAvailability.isGooglePlayServicesAvailable(context.applicationContext)
      // Any result other than SUCCESS shows Play Services' error notification and makes the check
      // fail, leaving signInClient unchanged.
      when (resultCode) {
        ConnectionResult.SUCCESS -> {
          if (signInClient == null) {
            // Only the app-folder scope is requested, so every query, read and write here stays
            // inside that hidden folder.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build()
            signInClient = GoogleSignIn.getClient(context.applicationContext, gso)
          }
        }

        else -> apiAvailability.showErrorNotification(context.applicationContext, resultCode)
      }
      resultCode == ConnectionResult.SUCCESS
    } else false
    return requirementsMet && signInClient != null
  }

  /**
   * Subscribes to changes first, then uploads if auto sync is enabled and either no sync has
   * happened or the last change is later than the last sync. With lastSync 10:00 and lastChange
   * 10:05 it uploads; with lastChange null and lastSync set it does not.
   */
  fun autoSync() {
    if (ensureSignedIn()) {
      subscribeChanges()
      val autoSyncConditionsMet = syncStore.settings.run {
        val lastSync = lastSyncTime
        val lastChange = lastChangeTime
        isAutoSyncEnabled && (lastSync == null || (lastChange != null && lastSync.before(lastChange)))
      }
      if (autoSyncConditionsMet) {
        // If the export returns null or a path that does not exist, no upload happens and nothing
        // is posted.
        val uri = DatabaseReplacer.exportDatabase(databaseImportExport)?.takeIf(File::exists)?.let { Uri.fromFile(it) }
        if (uri != null) {
          uploadBackup(uri)
        }
      }
    }
  }

  /**
   * Subscribes to the app folder and to each child whose title is not deviceId and whose valid
   * property is "true", which means other devices' live backups. Failures are only the
   * continuation's result value and are never posted.
   */
  fun subscribeChanges() {
    if (ensureSignedIn()) {
      runWithDriveClient { client ->
        client.appFolder.continueWith { task ->
          if (task.isSuccessful) {
            task.result?.let { appFolder ->
              client.addChangeSubscription(appFolder)
              val query = Query.Builder()
                  .addFilter(Filters.not(Filters.eq(SearchableField.TITLE, deviceId)))
                  .addFilter(Filters.eq(validKey, true.toString()))
                  .build()
              client.queryChildren(appFolder, query).continueWith { task1 ->
                if (task1.isSuccessful) {
                  // use closes the metadata buffer once every matching file has been subscribed.
                  task1.result!!.use { buffer ->
                    buffer.forEach { metadata ->
                      metadata.driveId.asDriveFile()?.let { file ->
                        client.addChangeSubscription(file)
                      } ?: Unit
                    }
                  }
                } else task1.exception
              }
            }
          } else task.exception
        }
      }
    }
  }

  private fun runWithDriveClient(action: (DriveResourceClient) -> Unit) {
    // With a null signInClient the action is silently skipped.
    signInClient?.run {
      // Every Drive action first runs a silent sign-in, and the action runs only once that task
      // succeeds. A failed sign-in releases a pending import and reports the failure.
      silentSignIn()?.continueWith { task ->
        if (!task.isSuccessful) return@continueWith resetAndDispatch(SyncRecord(source = SyncRecord.ERROR_LIMIT, detail = task.exception?.localizedMessage))
        // The resource client is bound to the account that the silent sign-in just returned.
        val client = Drive.getDriveResourceClient(context.applicationContext, task.result)
        action(client)
      }
    }
  }

  /**
   * Every status, progress or error, reaches observers only through this bus post.
   */
  private fun dispatchStatus(status: SyncRecord) {
    busRegistrar.post(status)
  }

  /**
   * pendingName is cleared before posting, so a listener reacting to this status can already start
   * another import.
   */
  private fun resetAndDispatch(status: SyncRecord) {
    pendingName = null
    dispatchStatus(status)
  }

  /**
   * Reads the metadata (title, model), posts ERROR_TIMEOUT with progress 0, opens the file
   * read-only, unzips it to a temp file and replaces the database. It then updates the sync
   * timestamps and posts progress 100. Each failure posts ERROR_QUOTA through resetAndDispatch.
   */
  fun importFromDrive(uri: Uri, name: String) {
    // Returns without posting anything while another import still holds pendingName.
    if (!ensureSignedIn() || !pendingName.isNullOrBlank()) return
    // This is set before any asynchronous work, so a second call arriving meanwhile is rejected by
    // the check above.
    this@DriveBackupManager.pendingName = name
    val driveId: DriveId? = uri.decodeDriveId()
    if (driveId == null) {
      resetAndDispatch(SyncRecord(source = SyncRecord.ERROR_QUOTA))
      return
    }
    runWithDriveClient { client ->
      val file = driveId.asDriveFile()
      client.getMetadata(file).addOnCompleteListener { task ->
        if (!task.isSuccessful) {
          resetAndDispatch(SyncRecord(source = SyncRecord.ERROR_QUOTA, detail = task.exception?.localizedMessage))
          return@addOnCompleteListener
        }
        val metadata = task.result!!
        val afterText = metadata.title
        val modelText = metadata.customProperties[modelKey]
        dispatchStatus(SyncRecord(afterText, modelText, SyncRecord.ERROR_TIMEOUT, progress = 0))
        client.openFile(file, DriveFile.MODE_READ_ONLY).addOnCompleteListener { task ->
          if (!task.isSuccessful) {
            resetAndDispatch(
                SyncRecord(
                    afterText, modelText, SyncRecord.ERROR_QUOTA, detail = task.exception?.localizedMessage
                )
            )
            return@addOnCompleteListener
          }
          val stream = task.result!!.inputStream
          val unzipped = zipper.unzipToTempFile(stream)
          try {
            if (unzipped == null) {
              resetAndDispatch(SyncRecord(afterText, modelText, SyncRecord.ERROR_QUOTA))
              return@addOnCompleteListener
            }
            val replaced = unzipped.inputStream().buffered().use { db ->
              DatabaseReplacer.importDatabase(databaseImportExport, db)
            }
            if (!replaced) {
              resetAndDispatch(SyncRecord(afterText, modelText, SyncRecord.ERROR_QUOTA))
              return@addOnCompleteListener
            }
            syncStore.settings.run {
              // If the backup's title differs from this device's preferencesValue, lastSyncTime
              // becomes null. autoSync then treats the state as never synced and uploads on its
              // next run.
              if ((syncStore.context as EasyHours).preferencesValue != afterText) lastSyncTime = null
              // lastModified and lastChangeTime both take Drive's modified date, so the local
              // change time matches the imported backup.
              val driveModified = metadata.modifiedDate
              lastModified = driveModified
              lastChangeTime = driveModified
              resetAndDispatch(SyncRecord(afterText, modelText, SyncRecord.ERROR_TIMEOUT, progress = 100))
            }
          } finally {
            // The temp file is deleted on every exit after unzipping, including the early returns
            // from the listener.
            unzipped?.let(AppCache::deleteFile)
          }
        }
      }
    }
  }

  /**
   * Opens the given file write-only, writes zero bytes and commits it with valid set to "false".
   * subscribeChanges' query requires valid "true", so it no longer matches this file. Progress is
   * posted as ERROR_AUTH with 0 and 100, failures as ERROR_UNKNOWN, and pendingName is untouched.
   */
  fun openDriveFile(uri: Uri) {
    if (!ensureSignedIn()) return
    val driveId: DriveId? = uri.decodeDriveId()
    if (driveId == null) {
      dispatchStatus(SyncRecord(source = SyncRecord.ERROR_UNKNOWN))
      return
    }
    val driveFile: DriveFile = driveId.asDriveFile()
    runWithDriveClient { client ->
      client.getMetadata(driveFile).addOnCompleteListener { task ->
        if (!task.isSuccessful) {
          dispatchStatus(
              SyncRecord(source = SyncRecord.ERROR_UNKNOWN, detail = task.exception?.localizedMessage)
          )
          return@addOnCompleteListener
        }
        val metadata = task.result!!
        val modelText = metadata.customProperties[modelKey]
        val afterText = metadata.title
        client.openFile(driveFile, DriveFile.MODE_WRITE_ONLY).addOnCompleteListener { task ->
          if (!task.isSuccessful) {
            dispatchStatus(
                SyncRecord(
                    afterText, modelText, SyncRecord.ERROR_UNKNOWN, detail = task.exception?.localizedMessage
                )
            )
            return@addOnCompleteListener
          }
          dispatchStatus(SyncRecord(afterText, modelText, SyncRecord.ERROR_AUTH, progress = 0))
          val contents = task.result!!
          try {
            contents.outputStream.write("".toByteArray())
            val mdChangeSet = MetadataChangeSet.Builder()
                .setCustomProperty(validKey, false.toString())
                .build()
            client.commitContents(contents, mdChangeSet).addOnCompleteListener { task ->
              if (task.isSuccessful) {
                dispatchStatus(SyncRecord(afterText, modelText, SyncRecord.ERROR_AUTH, progress = 100))
              } else {
                dispatchStatus(
                    SyncRecord(
                        afterText, modelText, SyncRecord.ERROR_UNKNOWN, detail = task.exception?.localizedMessage
                    )
                )
              }
            }
          } catch (_: IOException) {
            dispatchStatus(SyncRecord(afterText, modelText, SyncRecord.ERROR_UNKNOWN))
          }
        }
      }
    }
  }

  /**
   * Any exception while decoding the URI string yields null, and each caller then posts its own
   * error status.
   */
  private fun Uri.decodeDriveId(): DriveId? = try {
    DriveId.decodeFromString(toString())
  } catch (_: Exception) {
    null
  }

  /**
   * Posts ERROR_NETWORK without progress as the start signal, then looks in the app folder for a
   * file titled deviceId. A found file is overwritten; otherwise a new one is created. Every
   * failure on the way posts ERROR_CONFLICT.
   */
  fun uploadBackup(uri: Uri) {
    if (!ensureSignedIn()) return
    dispatchStatus(SyncRecord(deviceId, Build.MODEL, SyncRecord.ERROR_NETWORK))
    runWithDriveClient { client ->
      client.appFolder.addOnCompleteListener { task ->
        if (!task.isSuccessful) {
          dispatchStatus(SyncRecord(deviceId, Build.MODEL, SyncRecord.ERROR_CONFLICT))
          return@addOnCompleteListener
        }
        val appFolder = task.result
        val query = Query.Builder()
            .addFilter(Filters.eq(SearchableField.TITLE, deviceId))
            .build()
        client.queryChildren(appFolder, query).addOnCompleteListener { task ->
          if (!task.isSuccessful) {
            dispatchStatus(
                SyncRecord(deviceId, Build.MODEL, SyncRecord.ERROR_CONFLICT, detail = task.exception?.localizedMessage)
            )
            return@addOnCompleteListener
          }
          task.result!!.use { buffer ->
            val metadata = if (buffer.count > 0) buffer[0] else null
            if (metadata == null) {
              client.createContents().addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                  dispatchStatus(
                      SyncRecord(
                          deviceId, Build.MODEL, SyncRecord.ERROR_CONFLICT, detail = task.exception?.localizedMessage
                      )
                  )
                  return@addOnCompleteListener
                }
                fileCreator.writeContents(uri, task.result!!)
              }
            } else {
              client.openFile(metadata.driveId.asDriveFile(), DriveFile.MODE_WRITE_ONLY)
                .addOnCompleteListener { task ->
                  if (!task.isSuccessful) {
                    dispatchStatus(
                        SyncRecord(
                            deviceId, Build.MODEL, SyncRecord.ERROR_CONFLICT, detail = task.exception?.localizedMessage
                        )
                    )
                    return@addOnCompleteListener
                  }
                  contentsCommitter.writeContents(uri, task.result!!)
                }
            }
          }
        }
      }
    }
  }

  /**
   * writeContents zips the local file into the Drive contents and builds the metadata. Each
   * subclass decides whether committing creates a new file or updates an existing one; TResult is
   * the result type of the listener's task.
   */
  abstract inner class DriveContentsWriter<TResult> {
    fun writeContents(uri: Uri, contents: DriveContents) {
      // The uri must carry a path; it is treated as a local file.
      val file = File(uri.path!!)
      try {
        if (!file.exists()) {
          dispatchStatus(SyncRecord(deviceId, Build.MODEL, SyncRecord.ERROR_CONFLICT))
          return
        }
        // Success means writeZipEntry returned a value above 0. An IOException while reading or
        // zipping counts as failure.
        val success = try {
          file.inputStream().buffered().use { fileInputStream ->
            ZipArchiver.writeZipEntry(contents.outputStream, file.name, fileInputStream) > 0
          }
        } catch (_: IOException) {
          false
        }
        if (!success) {
          dispatchStatus(SyncRecord(deviceId, Build.MODEL, SyncRecord.ERROR_CONFLICT))
          return
        }
        // The title deviceId lets the next uploadBackup find this file, and valid "true" lets
        // other devices' subscribeChanges match it.
        val mdChangeSet = MetadataChangeSet.Builder()
            .setTitle(deviceId)
            .setPinned(true)
            .setCustomProperty(modelKey, Build.MODEL)
            .setCustomProperty(validKey, true.toString())
            .build()
        commitContents(contents, mdChangeSet, OnCompleteListener { task ->
          if (task.isSuccessful) {
            // lastSyncTime only moves when the commit succeeds; autoSync compares it with
            // lastChangeTime.
            syncStore.settings.lastSyncTime = Date()
            dispatchStatus(SyncRecord(deviceId, Build.MODEL, SyncRecord.ERROR_NETWORK, progress = 100))
          } else {
            dispatchStatus(
                SyncRecord(
                    deviceId, Build.MODEL, SyncRecord.ERROR_CONFLICT, detail = task.exception?.message
                )
            )
          }
        })
      } finally {
        // This runs as soon as commitContents returns, before its listener fires, after the file's
        // bytes were already copied into contents.
        if (file.exists()) file.delete()
      }
    }

    /**
     * writeContents always passes a non-null change set and listener, and the listener receives
     * the commit outcome.
     */
    protected abstract fun commitContents(
        contents: DriveContents,
        mdChangeSet: MetadataChangeSet?,
        listener: OnCompleteListener<TResult>?
    )
  }

  inner class FileCreator : DriveContentsWriter<DriveFile?>() {
    override fun commitContents(
        contents: DriveContents,
        mdChangeSet: MetadataChangeSet?,
        listener: OnCompleteListener<DriveFile?>?
    ) {
      // Runs another silent sign-in, then creates the file in the app folder with the given
      // metadata and contents.
      runWithDriveClient { client ->
        client.appFolder.continueWithTask { task ->
          client.createFile(
              task.result, mdChangeSet!!, contents, executionOptions
          ).addOnCompleteListener(listener!!)
        }
      }
    }
  }

  inner class ContentsCommitter : DriveContentsWriter<Void?>() {
    override fun commitContents(
        contents: DriveContents,
        mdChangeSet: MetadataChangeSet?,
        listener: OnCompleteListener<Void?>?
    ) {
      // Commits to the file that uploadBackup opened write-only, with the remote copy overwritten
      // on conflict.
      runWithDriveClient { client ->
        client.commitContents(contents, mdChangeSet, executionOptions)
          .addOnCompleteListener(listener!!)
      }
    }
  }

  /**
   * The keys are private custom properties stored on each backup. "valid" holds the strings "true"
   * or "false", and "model" holds the uploading device's Build.MODEL.
   */
  companion object Defaults {
    val validKey = CustomPropertyKey("valid", CustomPropertyKey.PRIVATE)
    val modelKey = CustomPropertyKey("model", CustomPropertyKey.PRIVATE)
  }
}
