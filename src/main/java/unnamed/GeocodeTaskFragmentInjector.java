/*
 * Hands an AddressLookup to GeocodeTaskFragment by storing it in the fragment's
 * completeGeocodeProvider field.
 */
package unnamed;

import com.ralnenex.handsfreetime.maps.GeocodeTaskFragment;

public final class GeocodeTaskFragmentInjector {
    public static final void injectAddressLookup(GeocodeTaskFragment fragment, AddressLookup addressLookup) {
        fragment.completeGeocodeProvider = addressLookup;
    }
}
