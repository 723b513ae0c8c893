/*
 * Dagger factory that holds one Provider for each DashboardTableB constructor argument. Each get()
 * call asks every provider once and builds a new DashboardTableB, so get() itself does no caching.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class DashboardTableBFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<AppCache> repositoryProvider;
    private final Provider<AppSettings> settingsProvider;
    private final Provider<RelativeDateFormatter> preferencesProvider;

    /**
     * Returns Object because the class implements the raw Factory type, so callers see the
     * concrete type only through create's Factory<DashboardTableB>.
     */
    @Override
    public final Object get() {
        return new DashboardTableB(this.contextProvider.get(), this.repositoryProvider.get(), this.settingsProvider.get(), this.preferencesProvider.get());
    }

    private DashboardTableBFactory(Provider<Context> contextProvider, Provider<AppCache> repositoryProvider, Provider<AppSettings> settingsProvider, Provider<RelativeDateFormatter> preferencesProvider) {
        this.contextProvider = contextProvider;
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
        this.preferencesProvider = preferencesProvider;
    }

    /**
     * create is the only way to build this factory because the constructor is private. The
     * providers are stored as given, with no null check.
     */
    public static Factory<DashboardTableB> create(Provider<Context> contextProvider, Provider<AppCache> repositoryProvider, Provider<AppSettings> settingsProvider, Provider<RelativeDateFormatter> preferencesProvider) {
        return new DashboardTableBFactory(contextProvider, repositoryProvider, settingsProvider, preferencesProvider);
    }
}
