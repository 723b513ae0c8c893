/*
 * An event bus whose post, register and unregister run on the looper of a supplied handler. A call
 * already on that looper runs at once. A call from any other thread is queued to the handler and
 * runs later. Callers off that thread therefore cannot assume that an event was delivered, or a
 * subscriber added or removed, by the time the call returns.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import kotlin.jvm.internal.Intrinsics;

/** Delivers every call on the thread of the given handler. */
final class HandlerObserver extends Bus {
    private final Handler handler;

    public HandlerObserver(final Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void post(final Object value) {
        // Null events are dropped silently instead of reaching the bus.
        if (value != null) {
            // Looper identity, not thread identity, decides whether to run inline.
            if (Intrinsics.areEqual(Looper.myLooper(), this.handler.getLooper())) {
                super.post(value);
            } else {
                // The queued runnable calls HandlerObserver.super, so it bypasses this override
                // and is neither rechecked nor queued a second time.
                this.handler.post((Runnable) (new Runnable() {
                    @Override
                    public final void run() {
                        HandlerObserver.super.post(value);
                    }
                }));
            }
        }

    }

    @Override
    public final void register(final Object value) {
        if (value != null) {
            if (Intrinsics.areEqual(Looper.myLooper(), this.handler.getLooper())) {
                super.register(value);
            } else {
                // Registration from another thread takes effect only once the handler runs it, so
                // events posted before then may not reach this subscriber.
                this.handler.post((Runnable) (new Runnable() {
                    @Override
                    public final void run() {
                        HandlerObserver.super.register(value);
                    }
                }));
            }
        }

    }

    /**
     * Unlike post and register, unregistering is forwarded even when value is null.
     */
    @Override
    public final void unregister(final Object value) {
        if (Intrinsics.areEqual(Looper.myLooper(), this.handler.getLooper())) {
            super.unregister(value);
        } else {
            this.handler.post((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    HandlerObserver.super.unregister(value);
                }
            }));
        }

    }
}
