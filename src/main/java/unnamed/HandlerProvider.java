/*
 * Makes the module's Handler available for injection. Each get() calls the static module method
 * again, so whether callers share one Handler depends on that method.
 */
package unnamed;

import android.os.Handler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory over the static AppModule.provideMainHandler: a Handler on the main looper.
 */
public final class HandlerProvider implements Factory<Handler> {
    private final AppModule module;

    private HandlerProvider(AppModule module) {
        this.module = module;
    }

    @Override
    public final Handler get() {
        // A null return throws a NullPointerException here instead of reaching the caller.
        return Preconditions.checkNotNull(AppModule.provideMainHandler(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Handler> create(AppModule module) {
        return new HandlerProvider(module);
    }
}
