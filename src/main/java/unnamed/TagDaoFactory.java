/*
 * Dependency-injection factory for TagDao. create holds providers for the database and the
 * settings, and each get builds a new TagDao from one value of each. Single-instance use relies on
 * whatever wraps this factory.
 */
package unnamed;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class TagDaoFactory implements Factory<TagDao> {
    private final Provider<HoursDatabase> databaseProvider;
    private final Provider<AppSettings> settingsProvider;

    public TagDao get() {
        return new TagDao(databaseProvider.get(), settingsProvider.get());
    }

    private TagDaoFactory(Provider<HoursDatabase> databaseProvider, Provider<AppSettings> settingsProvider) {
        this.databaseProvider = databaseProvider;
        this.settingsProvider = settingsProvider;
    }

    public static Factory<TagDao> create(Provider<HoursDatabase> databaseProvider, Provider<AppSettings> settingsProvider) {
        return new TagDaoFactory(databaseProvider, settingsProvider);
    }
}
