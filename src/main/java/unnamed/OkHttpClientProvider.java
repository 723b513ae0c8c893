/*
 * Each get() calls AppModule's static provideOkHttpClient and returns its client without keeping
 * it, so whether callers share one client depends on that method.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Factory over the static AppModule.provideOkHttpClient.
 */
public final class OkHttpClientProvider implements Factory<OkHttpClient> {
    private final AppModule module;

    private OkHttpClientProvider(AppModule module) {
        this.module = module;
    }

    @Override
    public final OkHttpClient get() {
        // A null client throws NullPointerException with this message.
        return Preconditions.checkNotNull(AppModule.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OkHttpClient> create(AppModule module) {
        return new OkHttpClientProvider(module);
    }
}
