/*
 * Dagger factory that creates a RelativeDateFormatter from a context provider and a settings
 * provider. Only the static create method can build the factory, because its constructor is
 * private.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class RelativeDateFormatter_Factory implements Factory<RelativeDateFormatter> {
  private final Provider<Context> contextProvider;

  private final Provider<AppSettings> settingsProvider;

  /**
   * Each call pulls fresh values from both providers and constructs a new formatter.
   */
  @Override
  public final RelativeDateFormatter get() {
    return new RelativeDateFormatter(contextProvider.get(), settingsProvider.get());
  }

  private RelativeDateFormatter_Factory(Provider<Context> contextProvider,
      Provider<AppSettings> settingsProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  public static Factory<RelativeDateFormatter> create(Provider<Context> contextProvider,
      Provider<AppSettings> settingsProvider) {
    return new RelativeDateFormatter_Factory(contextProvider, settingsProvider);
  }
}
