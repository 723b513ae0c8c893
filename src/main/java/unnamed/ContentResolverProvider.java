/*
 * Makes a ContentResolver available for injection, taken from the application object that
 * AppModule keeps in its app field.
 */
package unnamed;

import android.content.ContentResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ContentResolver of the application held by the module.
 */
public final class ContentResolverProvider implements Factory<ContentResolver> {
    private final AppModule module;

    private ContentResolverProvider(AppModule module) {
        this.module = module;
    }

    @Override
    public final ContentResolver get() {
        // The resolver is read from module.app on every call. A null result makes checkNotNull
        // throw a NullPointerException with this message instead of passing null on.
        return Preconditions.checkNotNull(module.app.getContentResolver(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ContentResolver> create(AppModule module) {
        return new ContentResolverProvider(module);
    }
}
