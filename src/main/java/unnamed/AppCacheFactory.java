/*
 * Dagger factory whose get() pulls a Context from its provider and constructs a new AppCache on
 * every call, so any single-instance behavior must come from whatever caches this factory's
 * result.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppCacheFactory implements Factory {
  private final Provider<Context> contextProvider;

  @Override
  public final Object get() {
    return new AppCache(contextProvider.get());
  }

  private AppCacheFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static Factory<AppCache> create(Provider<Context> contextProvider) {
    return new AppCacheFactory(contextProvider);
  }
}
