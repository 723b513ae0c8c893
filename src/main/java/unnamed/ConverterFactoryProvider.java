/*
 * Wraps a static module method as an injectable Converter.Factory, making one call per get() and
 * null-checking the result.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Converter;

/**
 * Factory over the static AppModule.provideConverterFactory (Moshi).
 */
public final class ConverterFactoryProvider implements Factory<Converter.Factory> {
    private final AppModule module;

    private ConverterFactoryProvider(AppModule module) {
        this.module = module;
    }

    @Override
    public final Converter.Factory get() {
        // The module method is called again on each get(). A null return throws a
        // NullPointerException with this message before it can reach any caller.
        return Preconditions.checkNotNull(AppModule.provideConverterFactory(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Converter.Factory> create(AppModule module) {
        return new ConverterFactoryProvider(module);
    }
}
