/*
 * Assembles the geocoding service from three inputs: the application object held by the module, an
 * HTTP client and a converter factory. Both providers are queried again on each get(), and nothing
 * is cached in this class.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Converter;

/**
 * Factory over the static AppModule.provideMapApi, with the client and converter factory the
 * providers return.
 */
public final class GeocodeServiceProvider implements Factory<GeocodeService> {
    private final AppModule module;
    private final Provider<OkHttpClient> clientProvider;
    private final Provider<Converter.Factory> converterFactoryProvider;

    private GeocodeServiceProvider(AppModule module, Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> converterFactoryProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
        this.converterFactoryProvider = converterFactoryProvider;
    }

    @Override
    public final GeocodeService get() {
        // The arguments are evaluated in order: module.app, then the client, then the converter
        // factory. A null service throws a NullPointerException with the given message.
        return Preconditions.checkNotNull(AppModule.provideMapApi(module.app, clientProvider.get(), converterFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<GeocodeService> create(AppModule module, Provider<OkHttpClient> clientProvider, Provider<Converter.Factory> converterFactoryProvider) {
        return new GeocodeServiceProvider(module, clientProvider, converterFactoryProvider);
    }
}
