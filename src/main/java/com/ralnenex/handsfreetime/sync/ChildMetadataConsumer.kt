/*
 * Dispatches only the first entry of a children query. That entry is the newest, because
 * queryChangedChildren sorts by modified date descending. An empty buffer dispatches nothing.
 */
package com.ralnenex.handsfreetime.sync

import com.google.android.gms.drive.MetadataBuffer

class ChildMetadataConsumer(private val outer: ChildrenContinuation) : (MetadataBuffer) -> Unit {
    override fun invoke(buffer: MetadataBuffer): Unit {
        if (buffer.count > 0) {
            DriveEventService.dispatchFileChange(outer.serviceRef, buffer.get(0))
        }
    }
}
