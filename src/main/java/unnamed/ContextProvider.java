/*
 * Exposes the module's application object as the injectable Context. get() reads module.app each
 * time and hands it out cast to Context.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the application held by the module as the Context.
 */
public final class ContextProvider implements Factory<Context> {
    private final AppModule module;

    private ContextProvider(AppModule module) {
        this.module = module;
    }

    @Override
    public final Context get() {
        // A null app is caught here, because checkNotNull throws a NullPointerException with the
        // given message.
        return Preconditions.checkNotNull((Context) module.app, "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Context> create(AppModule module) {
        return new ContextProvider(module);
    }
}
