/*
 * Turns a free-text query into Android Address objects by calling the injected GeocodeService and
 * mapping each returned result. The request is executed on the calling thread with the API key and
 * the default locale's three-letter country code. The results in the response are cut to
 * maxResults before mapping. Each result's coordinates, typed address components and comma- or
 * newline-separated formatted address fill one Address.
 */
package unnamed

import android.location.Address
import android.text.TextUtils
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AddressGeocoder @Inject constructor(private val service: GeocodeService) {
    fun geocode(query: String?, apiKey: String?, maxResults: Int): List<Address> {
        var result: List<Address>? = null
        try {
            val locale = Locale.getDefault()
            val response = service.geocode(query, apiKey, locale?.isO3Country).execute()
            // A failed HTTP status gives an empty list rather than an exception.
            if (!response.isSuccessful) return emptyList()
            val addresses = ArrayList<Address>(maxResults)
            // This is assigned before the loop so that an exception thrown during mapping still
            // returns the addresses added so far. A negative maxResults makes the ArrayList
            // constructor throw first, which leaves result null and gives an empty list.
            result = addresses
            response.body()?.results?.let { it.asList().subList(0, Math.min(maxResults, it.size)) }?.forEach {
                val address = Address(locale).apply {
                    it.geometry?.latLng?.let { latLng ->
                        longitude = latLng.lng
                        latitude = latLng.lat
                    }
                    it.addressComponents?.forEach { c ->
                        when {
                            // Only the first matching branch applies to a component, and a later
                            // component of the same kind overwrites an earlier one.
                            c.isStreetNumber -> subThoroughfare = c.shortName
                            c.isRoute -> thoroughfare = c.shortName
                            c.isCountry -> {
                                countryName = c.longName
                                countryCode = c.shortName
                            }

                            c.isAdministrativeAreaLevel1 -> adminArea = c.shortName
                            c.isAdministrativeAreaLevel2 -> subAdminArea = c.shortName
                            c.isPostalCode -> postalCode = c.longName
                            c.isLocality -> locality = c.longName
                            c.isNaturalFeature -> featureName = c.longName
                            c.isPremise -> premises = c.longName
                        }
                    }
                    if (!TextUtils.isEmpty(it.formattedAddress)) {
                        val lines = it.formattedAddress!!.split("[\n,]".toRegex()).dropLastWhile { s -> s.isEmpty() }.toTypedArray()
                        // Address lines keep their position in the formatted address
                        lines.indices.filter { i -> !TextUtils.isEmpty(lines[i]) }.forEach { i ->
                            setAddressLine(i, lines[i].trim { ch -> ch <= ' ' })
                        }
                    }
                }
                if (addresses.size < maxResults) addresses.add(address)
            }
        } catch (e: Exception) {
            // Whatever was collected before the failure is returned
        }
        return result ?: emptyList()
    }

}
