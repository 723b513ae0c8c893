/*
 * Final step of a single-file change. It dispatches the fetched metadata only when the file lies
 * in the app folder, so changes elsewhere on Drive post nothing. A failed fetch is logged with the
 * file's driveId.
 */
package com.ralnenex.handsfreetime.sync

import com.google.android.gms.drive.DriveFile
import com.google.android.gms.drive.Metadata
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import timber.log.Timber

class MetadataContinuation(
        private val service: DriveEventService,
        private val file: DriveFile) : Continuation<Metadata, Any> {
    override fun then(task: Task<Metadata>) {
        if (task.isSuccessful) {
            val driveMetadata = task.result!!
            if (driveMetadata.isInAppFolder) {
                DriveEventService.dispatchFileChange(service, driveMetadata)
            }
        } else {
            Timber.e(task.exception, "failure:%s", file.driveId)
        }
    }
}
