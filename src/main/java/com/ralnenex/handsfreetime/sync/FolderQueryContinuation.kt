/*
 * Chooses the follow-up for a change once the app folder is known. It compares the event's driveId
 * with the folder's. If they differ, the changed item is treated as a file and its metadata is
 * fetched through checkFileMetadata with the same client. A failed folder request is only logged,
 * so the change goes unprocessed.
 */
package com.ralnenex.handsfreetime.sync

import com.google.android.gms.drive.DriveFolder
import com.google.android.gms.drive.DriveResourceClient
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import timber.log.Timber

class FolderQueryContinuation(
        private val outer: AppFolderContinuation,
        private val client: DriveResourceClient) : Continuation<DriveFolder, Any?> {
    override fun then(task: Task<DriveFolder>) : Any? {
        if (task.isSuccessful) {
            task.result?.also {
                // a change of the app folder itself means its children need to be queried
                if (outer.event.driveId == it.driveId) {
                    DriveEventService.queryChangedChildren(outer.service, client, it)
                } else {
                    DriveEventService.checkFileMetadata(outer.service, outer.event.driveId.asDriveFile(), client)
                }
            }
        } else {
            task.exception?.also { Timber.e(it) }
        }
        return Unit
    }
}
