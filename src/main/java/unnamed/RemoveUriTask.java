/*
 * Deferred action object: invoking it calls uploadBackup on the SyncManager's delegate with the
 * held Uri and returns Unit, so it can be passed to runInBackground.
 */
package unnamed;

import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RemoveUriTask extends Lambda<Object> implements Function0<Object> {
    final SyncManager syncManager;
    final Uri uri;

    public Object invoke() {
        syncManager.getDelegate().uploadBackup(uri);
        return Unit.INSTANCE;
    }

    public RemoveUriTask(SyncManager syncManager, Uri uri) {
        super(0);
        this.syncManager = syncManager;
        this.uri = uri;
    }
}
