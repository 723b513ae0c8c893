package unnamed;

import android.content.SharedPreferences;

import java.util.Date;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Single entry point for sync actions and sync times, backed by DriveBackupManager and SyncStore.
 */
@Singleton
public final class SyncManager {
    @Inject
    protected DriveBackupManager delegate;
    @Inject
    protected SyncStore store;

    /**
     * The constructor takes no arguments, so delegate and store stay null until
     * SyncManagerInjector sets them.
     */
    protected final DriveBackupManager getDelegate() {
        DriveBackupManager delegate = this.delegate;
        if (delegate == null) {
            Intrinsics.a("syncDelegate");
        }

        return delegate;
    }

    // Runs the function on a background scheduler, observes on the main thread and ignores results and errors.
    public static void runInBackground(String label, String url, Function0<Unit> function) {
        // The function is wrapped so it can serve as the supplier for ObservableFromCallable.
        Callable callable = (Callable) new CallableAction(function);
        ObjectHelper.a(callable, "supplier is null");
        Observable source = RxJavaPlugins.a((Observable) new ObservableFromCallable(callable));
        Scheduler background = Schedulers.a();
        ObjectHelper.a(background, "scheduler is null");
        // The work runs on the background scheduler and is delivered to the main thread in the
        // next stage.
        Observable subscribed = RxJavaPlugins.a(new ObservableSubscribeOn(source, background));
        Scheduler mainThread = AndroidSchedulers.a();
        int bufferSize = Flowable.a();
        ObjectHelper.a(mainThread, "scheduler is null");
        ObjectHelper.a(bufferSize, "bufferSize");
        Observable observed = RxJavaPlugins.a(new ObservableObserveOn(subscribed, mainThread, bufferSize));
        // Both consumers are empty, so results are dropped and failures inside the function are
        // not reported.
        Consumer onNext = (Consumer) new Consumer() {
            @Override
            public final void a(Object o) {
            }
        };
        Consumer onError = (Consumer) new Consumer() {
            @Override
            public final void a(Object o) {
            }
        };
        Action onComplete = Functions.c;
        Consumer onSubscribe = Functions.a();
        ObjectHelper.a(onNext, "onNext is null");
        ObjectHelper.a(onError, "onError is null");
        ObjectHelper.a(onComplete, "onComplete is null");
        ObjectHelper.a(onSubscribe, "onSubscribe is null");
        // The method returns nothing, so callers cannot wait for the work or cancel it.
        observed.a(new LambdaObserver<>(onNext, onError, onComplete, onSubscribe));
    }

    public final String getSyncMessage() {
        DriveBackupManager delegate = this.delegate;
        if (delegate == null) {
            Intrinsics.a("syncDelegate");
        }

        return delegate.pendingName;
    }

    public final Date getLastSyncTime() {
        SyncStore store = this.store;
        if (store == null) {
            Intrinsics.a("syncStore");
        }

        return store.settings.getLastUpdated();
    }

    /**
     * Unlike getLastSyncTime, this reads the persisted-sync key through readLong and converts it
     * with toDate.
     */
    public final Date getPersistedSyncTime() {
        SyncStore store = this.store;
        if (store == null) {
            Intrinsics.a("syncStore");
        }

        AppSettings settings = store.settings;
        SharedPreferences sp = settings.sharedPreferences;
        AppSettings.Keys keys = AppSettings.KEYS;
        long time = settings.readLong(sp, AppSettings.persistedSyncKey());
        return AppSettings.toDate(time);
    }

    public final Date getNextSyncTime() {
        SyncStore store = this.store;
        if (store == null) {
            Intrinsics.a("syncStore");
        }

        return store.settings.getNextUpdate();
    }

    /**
     * SyncStore writes the new time only when it is later than the stored one.
     */
    public final void setLastSyncTime(Date val) {
        SyncStore store = this.store;
        if (store == null) {
            Intrinsics.a("syncStore");
        }

        store.updateLastSyncTime(val);
    }

    @Inject
    public SyncManager() {
    }
}
