/*
 * Hands out whatever Notifier the module's provideNotifier returns, calling it again on every
 * get() with no caching.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory over ComponentBaseModule.provideNotifier.
 */
public final class NotifierProvider implements Factory<Notifier> {
    private final ComponentBaseModule module;

    private NotifierProvider(ComponentBaseModule module) {
        this.module = module;
    }

    @Override
    public final Notifier get() {
        // A null Notifier is rejected here with a NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.provideNotifier(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Notifier> create(ComponentBaseModule module) {
        return new NotifierProvider(module);
    }
}
