/*
 * A Dagger factory that builds a BackupManager on the app held by the given AppModule.
 */
package unnamed;

import android.app.backup.BackupManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BackupManagerFactory implements Factory<BackupManager> {
    private final AppModule module;

    private BackupManagerFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public final BackupManager get() {
        AppModule module = this.module;
        // Each get call constructs a new BackupManager from module.app; nothing here caches it.
        return (BackupManager) Preconditions.checkNotNull(new BackupManager((Context) module.app), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<BackupManager> create(AppModule module) {
        return new BackupManagerFactory(module);
    }
}
