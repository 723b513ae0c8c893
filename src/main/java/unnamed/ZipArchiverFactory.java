/*
 * Dagger factory that constructs a new ZipArchiver from its Context and AppCache providers on
 * every get(); create() is the static entry point because the constructor is private. Since
 * ZipArchiver reads the tmp directory in its constructor, each get() also triggers that directory
 * lookup on the supplied AppCache.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ZipArchiverFactory implements Factory {
  private final Provider<Context> contextProvider;
  private final Provider<AppCache> cacheProvider;

  @Override
  public final Object get() {
    return new ZipArchiver(contextProvider.get(),cacheProvider.get());
  }

  private ZipArchiverFactory(Provider<Context> contextProvider, Provider<AppCache> cacheProvider) {
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
  }

  public static Factory<ZipArchiver> create(Provider<Context> contextProvider,
      Provider<AppCache> cacheProvider) {
    return new ZipArchiverFactory(contextProvider, cacheProvider);
  }
}
