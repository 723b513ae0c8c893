/*
 * Looks up the default SharedPreferences through PreferenceManager on every get(), using the
 * application object held in the module's app field.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the application's default SharedPreferences.
 */
public final class SharedPreferencesProvider implements Factory<SharedPreferences> {
    private final AppModule module;

    private SharedPreferencesProvider(AppModule module) {
        this.module = module;
    }

    @Override
    public final SharedPreferences get() {
        // The module's app is cast to Context for the lookup; a null preferences object would
        // throw NullPointerException with this message.
        return Preconditions.checkNotNull(PreferenceManager.getDefaultSharedPreferences((Context) module.app), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SharedPreferences> create(AppModule module) {
        return new SharedPreferencesProvider(module);
    }
}
