/*
 * Deferred action object: invoking it calls subscribeChanges on the SyncManager's delegate and
 * returns Unit. The delegate is looked up when the action is invoked, not when it is constructed.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClearTask extends Lambda<Object> implements Function0<Object> {
    final SyncManager syncManager;

    public Object invoke() {
        syncManager.getDelegate().subscribeChanges();
        return Unit.INSTANCE;
    }

    public ClearTask(SyncManager syncManager) {
        super(0);
        this.syncManager = syncManager;
    }
}
