/*
 * Dagger factory that builds a new AvatarIconProvider from the Context its provider supplies on
 * every get call. Because the constructor is private, the factory is only obtained through the
 * static create method.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddressSourceFactory implements Factory<AvatarIconProvider> {
   
   private final Provider<Context> contextProvider;
   
   private AddressSourceFactory(Provider<Context> contextProvider) { this.contextProvider = contextProvider; }
   
   @Override
   public AvatarIconProvider get() {
      return new AvatarIconProvider(contextProvider.get());
   }
   
   public static Factory<AvatarIconProvider> create(Provider<Context> contextProvider) {
      return new AddressSourceFactory(contextProvider);
   }
}
