package unnamed;

import android.app.backup.BackupManager;
import android.content.Context;

public final class BackupManagerFactory implements amb<BackupManager> {
    private final AppModule module;

    private BackupManagerFactory(AppModule module) {
        this.module = module;
    }

    /**
     * Each call builds a new BusRegistrar... no: each call builds a new BackupManager, using the
     * module's application as the Context. Nothing is cached between calls.
     */
    @Override
    public final BackupManager get() {
        AppModule module = this.module;
        return (BackupManager) amc.a(new BackupManager((Context) module.app), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static amb<BackupManager> create(AppModule module) {
        return new BackupManagerFactory(module);
    }
}
