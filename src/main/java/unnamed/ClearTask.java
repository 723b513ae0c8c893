package unnamed;

/**
 * Deferred work for runInBackground; when invoked, it calls subscribeChanges on the delegate.
 */
public final class ClearTask extends Lambda implements Function0<Object> {
    final SyncManager syncManager;

    public Object invoke() {
        syncManager.getDelegate().subscribeChanges();
        return Unit.a;
    }

    public ClearTask(SyncManager syncManager) {
        super(0);
        this.syncManager = syncManager;
    }
}
