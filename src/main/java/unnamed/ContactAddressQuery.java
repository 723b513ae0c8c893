/*
 * Reads a contact's postal addresses from the Android contacts provider and turns each row into an
 * android.location.Address in the default locale captured at construction. Callers inject a
 * Context, pass a contact id to queryAddresses, and get back a set that is empty rather than null
 * when the contact has no postal rows. The cursor is closed in a finally block, so it is released
 * whether the mapping succeeds or throws.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class ContactAddressQuery {
   
   private Context context;
   private final Locale locale;
   
   @Inject
   public ContactAddressQuery(Context context) {
      this.context = context;
      locale = Locale.getDefault();
   }
   
   /**
    * Selects StructuredPostal rows whose CONTACT_ID equals the given id, bound as a selection
    * argument, with all columns and the provider's default order.
    */
   public Set<Address> queryAddresses(String contactId) {
      
      String[] projection = null;
      String where = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=?";
      String[] whereArgs = new String[] {contactId};
      String order = null;        
      
      Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
      Cursor cur = context.getContentResolver().query(uri, projection, where, whereArgs, order);
      try {
         Set<Address> addresses = null;
         // The set is allocated only when rows exist, and it is presized to the row count.
         if (cur.getCount() > 0) {
            addresses = new HashSet<>(cur.getCount());
            int placeNameColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
            int fallbackColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
            int streetColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
            int localityColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
            int areaColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION);                      
            int postalCodeColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);            
            int countryCodeColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
            
            while (cur.moveToNext()) {               
               Address address = new Address(locale);
               
               String placeName = cur.getString(placeNameColumn);
               // When a row has no formatted address, the feature name takes the STREET value
               // instead, so a row with only a street still gets a feature name.
               if (placeName == null) {
                  placeName = cur.getString(fallbackColumn);
               }
               address.setFeatureName(placeName);
               address.setThoroughfare(cur.getString(streetColumn));               
               address.setLocality(cur.getString(localityColumn));
               address.setAdminArea(cur.getString(areaColumn));               
               address.setPostalCode(cur.getString(postalCodeColumn));               
               address.setCountryCode(cur.getString(countryCodeColumn));               
               
               addresses.add(address);
            }
         }
         // A zero-row cursor leaves addresses null, and that case returns the shared immutable
         // empty set.
         return (addresses == null) ? Collections.<Address>emptySet() : addresses;
      } finally {
         cur.close();
      }
   }
}
