/*
 * Dagger factory that creates a ShareTargetResolver from four providers: context, analytics,
 * connectivity checker and app settings. The static create method is the only way to build the
 * factory. Each get call asks every provider for a value and passes the four values in the
 * constructor's parameter order.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ShareTargetResolver_Factory implements Factory<ShareTargetResolver> {
  private final Provider<Context> contextProvider;

  private final Provider<Analytics> resolverConfigProvider;

  private final Provider<ConnectivityChecker> optionsProvider;

  private final Provider<AppSettings> preferencesProvider;

  @Override
  public final ShareTargetResolver get() {
    // A new resolver is constructed on every call, so each one runs the account check again when
    // it is built.
    return new ShareTargetResolver(
        contextProvider.get(),
        resolverConfigProvider.get(),
        optionsProvider.get(),
        preferencesProvider.get());
  }

  private ShareTargetResolver_Factory(Provider<Context> contextProvider,
      Provider<Analytics> resolverConfigProvider, Provider<ConnectivityChecker> optionsProvider,
      Provider<AppSettings> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.resolverConfigProvider = resolverConfigProvider;
    this.optionsProvider = optionsProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * The providers are stored as given and are not read until get is called.
   */
  public static Factory<ShareTargetResolver> create(Provider<Context> contextProvider,
      Provider<Analytics> resolverConfigProvider, Provider<ConnectivityChecker> optionsProvider,
      Provider<AppSettings> preferencesProvider) {
    return new ShareTargetResolver_Factory(
        contextProvider, resolverConfigProvider, optionsProvider, preferencesProvider);
  }
}
