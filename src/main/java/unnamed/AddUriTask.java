/*
 * Deferred action object: invoking it asks the SyncManager's delegate to openDriveFile for the
 * held Uri and returns Unit. This lets it go to Function0 callers such as
 * SyncManager.runInBackground.
 */
package unnamed;

import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AddUriTask extends Lambda<Object> implements Function0<Object> {
    final SyncManager syncManager;
    final Uri uri;

    public Object invoke() {
        syncManager.getDelegate().openDriveFile(uri);
        return Unit.INSTANCE;
    }

    public AddUriTask(SyncManager syncManager, Uri uri) {
        super(0);
        this.syncManager = syncManager;
        this.uri = uri;
    }
}
