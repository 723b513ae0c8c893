/*
 * Deferred action object: invoking it passes the held Uri and name to the delegate's
 * importFromDrive and returns Unit. getDelegate throws if the SyncManager's delegate was never
 * injected.
 */
package unnamed;

import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AddUriWithNameTask extends Lambda<Object> implements Function0<Object> {
    final SyncManager syncManager;
    final Uri uri;
    final String name;

    public Object invoke() {
        syncManager.getDelegate().importFromDrive(uri, name);
        return Unit.INSTANCE;
    }

    public AddUriWithNameTask(SyncManager syncManager, Uri uri, String name) {
        super(0);
        this.syncManager = syncManager;
        this.uri = uri;
        this.name = name;
    }
}
