package unnamed;

import android.net.Uri;

/**
 * Deferred work for runInBackground; when invoked, it calls uploadBackup on the delegate with the
 * uri.
 */
public final class RemoveUriTask extends Lambda implements Function0<Object> {
    final SyncManager syncManager;
    final Uri uri;

    public Object invoke() {
        syncManager.getDelegate().uploadBackup(uri);
        return Unit.a;
    }

    public RemoveUriTask(SyncManager syncManager, Uri uri) {
        super(0);
        this.syncManager = syncManager;
        this.uri = uri;
    }
}
