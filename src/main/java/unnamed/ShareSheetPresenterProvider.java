/*
 * get() fetches a context from its provider and passes it to the module's
 * provideShareSheetPresenter, returning the presenter it builds.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory over ComponentBaseModule.provideShareSheetPresenter.
 */
public final class ShareSheetPresenterProvider implements Factory<ShareSheetPresenter> {
    private final ComponentBaseModule module;
    private final Provider<Context> contextProvider;

    private ShareSheetPresenterProvider(ComponentBaseModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public final ShareSheetPresenter get() {
        // No instance is kept between calls, so each get() builds anew through the module; a null
        // presenter throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideShareSheetPresenter(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ShareSheetPresenter> create(ComponentBaseModule module, Provider<Context> contextProvider) {
        // The private constructor leaves this as the only entry point.
        return new ShareSheetPresenterProvider(module, contextProvider);
    }
}
