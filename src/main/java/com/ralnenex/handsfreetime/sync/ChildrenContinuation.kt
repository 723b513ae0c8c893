/*
 * Handles the finished children query. On success, the buffer goes through
 * ReleasableUse.useAndRelease to ChildMetadataConsumer, which dispatches through serviceRef. On
 * failure, the exception, if present, is only logged.
 */
package com.ralnenex.handsfreetime.sync

import com.google.android.gms.drive.MetadataBuffer
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import timber.log.Timber
import unnamed.ReleasableUse

class ChildrenContinuation(
        val serviceRef: DriveEventService) : Continuation<MetadataBuffer, Any?> {
    override fun then(task: Task<MetadataBuffer>) : Any? {
        if (task.isSuccessful) {
            ReleasableUse.useAndRelease(task.result!!, ChildMetadataConsumer(this))
        } else {
            task.exception?.also { Timber.e(it) }
        }
        return Unit
    }
}
