/*
 * Dagger factory that builds a new ShareComposer on each get. It reads the app cache from the
 * provider at that moment, not when the factory is created.
 */
package unnamed;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ShareSessionFactory implements Factory<ShareComposer> {
    private final Provider <AppCache> provider;

    private ShareSessionFactory(Provider<AppCache> provider) {
        this.provider = provider;
    }

    public static Factory<ShareComposer> create(Provider<AppCache> provider) {
        return new ShareSessionFactory(provider);
    }

    @Override
    public ShareComposer get() {
        return new ShareComposer(provider.get());
    }
}
