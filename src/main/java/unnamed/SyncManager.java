/*
 * Singleton front for sync work. It holds an injected DriveBackupManager and SyncStore, reports
 * sync times read from the store's AppSettings, and records new sync times through the store. Its
 * static runInBackground runs a Function0, such as the task objects that call getDelegate, on the
 * computation scheduler. Both fields are filled after construction by SyncManagerInjector, so
 * every getter throws UninitializedPropertyAccessException if it is used before injection.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Date;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableFromCallable;
import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

@Singleton
public final class SyncManager {
    @Inject
    protected DriveBackupManager delegate;
    @Inject
    protected SyncStore store;

    /**
     * Although protected, this is reachable from the task classes because they are in the same
     * package.
     */
    protected final DriveBackupManager getDelegate() {
        DriveBackupManager delegate = this.delegate;
        if (delegate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncDelegate");
        }

        return delegate;
    }

    // Runs the function on a background scheduler, observes on the main thread and ignores results and errors.
    public static void runInBackground(String label, String url, Function0<?> function) {
        // Wrapping the function in CallableAction lets it serve as a fromCallable source, which
        // emits its return value once.
        Callable callable = (Callable) new CallableAction(function);
        ObjectHelper.requireNonNull(callable, "supplier is null");
        Observable source = RxJavaPlugins.onAssembly((Observable) new ObservableFromCallable(callable));
        Scheduler background = Schedulers.computation();
        ObjectHelper.requireNonNull(background, "scheduler is null");
        // subscribeOn makes the callable itself run on a computation thread.
        Observable subscribed = RxJavaPlugins.onAssembly(new ObservableSubscribeOn(source, background));
        Scheduler mainThread = AndroidSchedulers.mainThread();
        int bufferSize = Flowable.bufferSize();
        ObjectHelper.requireNonNull(mainThread, "scheduler is null");
        ObjectHelper.verifyPositive(bufferSize, "bufferSize");
        // observeOn hands the emission to the main thread. false means an error is not delayed
        // behind queued items, and bufferSize is RxJava's default prefetch.
        Observable observed = RxJavaPlugins.onAssembly(new ObservableObserveOn(subscribed, mainThread, false, bufferSize));
        Consumer onNext = (Consumer) new Consumer() {
            @Override
            public final void accept(Object o) {
            }
        };
        // An explicit empty onError marks the error as handled, so a failing function is swallowed
        // instead of reaching RxJavaPlugins' global error handler.
        Consumer onError = (Consumer) new Consumer() {
            @Override
            public final void accept(Object o) {
            }
        };
        Action onComplete = Functions.EMPTY_ACTION;
        Consumer onSubscribe = Functions.emptyConsumer();
        ObjectHelper.requireNonNull(onNext, "onNext is null");
        ObjectHelper.requireNonNull(onError, "onError is null");
        ObjectHelper.requireNonNull(onComplete, "onComplete is null");
        ObjectHelper.requireNonNull(onSubscribe, "onSubscribe is null");
        // The observer is not kept anywhere, so nothing can dispose the work once it has started.
        observed.subscribe(new LambdaObserver<>(onNext, onError, onComplete, onSubscribe));
    }

    public final String getSyncMessage() {
        DriveBackupManager delegate = this.delegate;
        if (delegate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncDelegate");
        }

        return delegate.getPendingName();
    }

    public final Date getLastSyncTime() {
        SyncStore store = this.store;
        if (store == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncStore");
        }

        return store.settings.getLastSyncTime();
    }

    /**
     * Unlike getLastSyncTime, this reads the persisted-sync key through getLong and converts it
     * with toDate.
     */
    public final Date getPersistedSyncTime() {
        SyncStore store = this.store;
        if (store == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncStore");
        }

        AppSettings settings = store.settings;
        SharedPreferences sp = settings.sharedPreferences;
        long time = settings.getLong(sp, AppSettings.persistedSyncKey());
        return AppSettings.toDate(time);
    }

    public final Date getNextSyncTime() {
        SyncStore store = this.store;
        if (store == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncStore");
        }

        // Returns the last change time recorded by SyncStore.databaseChangedEvent, not a computed
        // future time.
        return store.settings.getLastChangeTime();
    }

    public final void setLastSyncTime(Date val) {
        SyncStore store = this.store;
        if (store == null) {
            Intrinsics.throwUninitializedPropertyAccessException("syncStore");
        }

        // The store writes only when the new time is later than the saved one, so an earlier Date
        // is ignored.
        store.updateLastSyncTime(val);
    }

    /**
     * Empty constructor for injection; the fields stay null until SyncManagerFactory or the
     * injector sets them.
     */
    @Inject
    public SyncManager() {
    }
}
