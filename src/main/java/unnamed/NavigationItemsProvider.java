/*
 * Each get() asks the context provider for a fresh Context and passes it to the module's
 * provideNavigationItems, returning the list it builds. The constructor is private, so create() is
 * the only way to make one, and nothing is resolved until get() runs.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import java.util.List;

/**
 * Factory over ComponentBaseModule.provideNavigationItems: the items of the navigation drawer.
 */
public final class NavigationItemsProvider implements Factory<List<NavigationItem>> {
    private final ComponentBaseModule module;
    private final Provider<Context> contextProvider;

    private NavigationItemsProvider(ComponentBaseModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public final List<NavigationItem> get() {
        // Nothing is cached, so every call fetches a context and builds the list again; a null
        // list from the module throws NullPointerException with this message instead of reaching
        // the caller.
        return Preconditions.checkNotNull(module.provideNavigationItems(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<List<NavigationItem>> create(ComponentBaseModule module, Provider<Context> contextProvider) {
        return new NavigationItemsProvider(module, contextProvider);
    }
}
