/*
 * Dagger factory that creates a fresh ContactAddressQuery from the provided Context each time get
 * is called. The private constructor means the factory is only obtained through create.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactAddressQueryFactory implements Factory<ContactAddressQuery> {
   
   private final Provider<Context> contextProvider;
   
   private ContactAddressQueryFactory(Provider<Context> contextProvider) { this.contextProvider = contextProvider; }
   
   @Override
   public ContactAddressQuery get() {
      return new ContactAddressQuery(contextProvider.get());
   }
   
   public static Factory<ContactAddressQuery> create(Provider<Context> contextProvider) {
      return new ContactAddressQueryFactory(contextProvider);
   }
}
