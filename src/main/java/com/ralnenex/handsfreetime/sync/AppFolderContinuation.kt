/*
 * Continues a silent sign-in for one change event. It opens a Drive resource client with the
 * signed-in account, then requests the app folder and passes that folder and this event to
 * FolderQueryContinuation.
 */
package com.ralnenex.handsfreetime.sync

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.drive.Drive
import com.google.android.gms.drive.events.ChangeEvent
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

class AppFolderContinuation(
        val service: DriveEventService,
        val event: ChangeEvent) : Continuation<GoogleSignInAccount, Any?> {
    override fun then(task: Task<GoogleSignInAccount>): Any? {
        val client = Drive.getDriveResourceClient(service, task.result)
        return client.appFolder.continueWith(FolderQueryContinuation(this, client))
    }
}
