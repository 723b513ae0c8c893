/*
 * Resolves coordinates to addresses and place names to addresses. It tries the platform Geocoder
 * first and falls back to the injected remote AddressGeocoder. Both lookups share the geocoder
 * field. The constructor sets that field only when the platform reports a geocoder is present. The
 * first IOException from either lookup clears it, so every later call of either method goes
 * straight to the remote service.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class AddressLookup {
    private AddressGeocoder remoteGeocoder;
    private Geocoder geocoder;

    public final List<Address> reverseGeocode(double lat, double lng) throws IOException {
        List<Address> addresses;
        // A platform result that is an empty list is returned as is; only a null result, a failure
        // or a missing platform geocoder reaches the remote call.
        if (this.geocoder != null) {
            try {
                Geocoder localGeocoder = this.geocoder;
                addresses = localGeocoder.getFromLocation(lat, lng, 1);
            } catch (IOException e) {
                // The platform geocoder failed; use the remote one from now on
                this.geocoder = null;
                addresses = null;
            }
        } else {
            addresses = null;
        }

        if (addresses == null) {
            AddressGeocoder remote = this.remoteGeocoder;
            Locale locale = Locale.US;
            // Locale.US keeps the decimal separator a dot whatever the device locale, and %f gives
            // six decimals, so 51.5 and -0.12 become "51.500000,-0.120000"; the remote call gets
            // this string as its second argument with a null first argument.
            String latLng = String.format(locale, "%f,%f", Arrays.copyOf(new Object[]{Double.valueOf(lat), Double.valueOf(lng)}, 2));
            addresses = remote.geocode((String) null, latLng, 1);
        }

        return addresses;
    }

    public final List<Address> geocode(String query, int count) throws IOException {
        List<Address> addresses;
        if (this.geocoder != null) {
            try {
                Geocoder localGeocoder = this.geocoder;
                addresses = localGeocoder.getFromLocationName(query, count);
            } catch (IOException e) {
                // The platform geocoder failed; use the remote one from now on
                this.geocoder = null;
                addresses = null;
            }
        } else {
            addresses = null;
        }

        // The remote service gets the name URL-encoded as UTF-8 in its first argument and null
        // coordinates, the opposite slot from reverseGeocode.
        return addresses == null ? this.remoteGeocoder.geocode(URLEncoder.encode(query, "UTF-8"), (String) null, count) : addresses;
    }

    @Inject
    public AddressLookup(Context context, AddressGeocoder remoteGeocoder) {
        this.remoteGeocoder = remoteGeocoder;

        // Any exception while creating the platform geocoder is swallowed, leaving the field null
        // so this instance works with the remote service only.
        try {
            if (Geocoder.isPresent()) {
                this.geocoder = new Geocoder(context);
            }
        } catch (Exception e) {
        }

    }
}
