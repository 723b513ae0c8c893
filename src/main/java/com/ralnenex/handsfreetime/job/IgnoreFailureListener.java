/*
 * Swallows failures from Play services tasks, so a failed location settings check ends without
 * requesting updates.
 */
package com.ralnenex.handsfreetime.job;

import com.google.android.gms.tasks.OnFailureListener;

final class IgnoreFailureListener implements OnFailureListener {
    public static final IgnoreFailureListener INSTANCE = new IgnoreFailureListener();

    IgnoreFailureListener() {
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception e) {
    }
}
