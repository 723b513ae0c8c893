/*
 * Supplies a TaskScheduler that the module builds from a context fetched from the provider at each
 * get(), not at construction time.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory over ComponentBaseModule.provideSessionHelper: the background scheduler on the
 * application context.
 */
public final class SessionHelperProvider implements Factory<TaskScheduler> {
    private final ComponentBaseModule module;
    private final Provider<Context> contextProvider;

    private SessionHelperProvider(ComponentBaseModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public final TaskScheduler get() {
        // The module is invoked on every call, so this class itself never reuses a scheduler; a
        // null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideSessionHelper(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TaskScheduler> create(ComponentBaseModule module, Provider<Context> contextProvider) {
        return new SessionHelperProvider(module, contextProvider);
    }
}
