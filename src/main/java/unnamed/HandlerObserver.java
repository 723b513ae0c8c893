package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Delivers every call on the thread of the given handler. */
final class HandlerObserver extends BaseObserver {
    private final Handler handler;

    public HandlerObserver(final Handler handler) {
        this.handler = handler;
    }

    /**
     * Null values are dropped, not forwarded. On the handler's looper the call runs inline. From
     * any other thread it is posted and runs later, in post order.
     */
    @Override
    public final void onNext(final Object value) {
        if (value != null) {
            if (Intrinsics.areEqual(Looper.myLooper(), this.handler.getLooper())) {
                super.onNext(value);
            } else {
                this.handler.post((Runnable) (new Runnable() {
                    @Override
                    public final void run() {
                        HandlerObserver.super.onNext(value);
                    }
                }));
            }
        }

    }

    @Override
    public final void onError(final Object value) {
        if (value != null) {
            if (Intrinsics.areEqual(Looper.myLooper(), this.handler.getLooper())) {
                super.onError(value);
            } else {
                this.handler.post((Runnable) (new Runnable() {
                    @Override
                    public final void run() {
                        HandlerObserver.super.onError(value);
                    }
                }));
            }
        }

    }

    /**
     * Unlike onNext and onError, completion is forwarded even when value is null.
     */
    @Override
    public final void onComplete(final Object value) {
        if (Intrinsics.areEqual(Looper.myLooper(), this.handler.getLooper())) {
            super.onComplete(value);
        } else {
            this.handler.post((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    HandlerObserver.super.onComplete(value);
                }
            }));
        }

    }
}
