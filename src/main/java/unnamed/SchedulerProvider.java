/*
 * get() first pulls a Handler from its provider, then hands it to AppModule's static
 * provideScheduler and returns the Bus unchanged unless it is null.
 */
package unnamed;

import android.os.Handler;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory over the static AppModule.provideScheduler: the Otto bus that posts through the given
 * handler.
 */
public final class SchedulerProvider implements Factory<Bus> {
    private final AppModule module;
    private final Provider<Handler> handlerProvider;

    private SchedulerProvider(AppModule module, Provider<Handler> handlerProvider) {
        this.module = module;
        this.handlerProvider = handlerProvider;
    }

    @Override
    public final Bus get() {
        // No caching happens here; each get() fetches a handler and asks for a bus again, and a
        // null bus throws NullPointerException with this message.
        return Preconditions.checkNotNull(AppModule.provideScheduler(handlerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Bus> create(AppModule module, Provider<Handler> handlerProvider) {
        return new SchedulerProvider(module, handlerProvider);
    }
}
