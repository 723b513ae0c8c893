package unnamed

import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConnectivityChecker @Inject constructor(private val connectivityManager: ConnectivityManager, private val locationManager: LocationManager,
                                              var powerManager: PowerManager, private val contentResolver: ContentResolver) {
    // TODO; Rename this class. It's more than just network connectivity

    companion object {
        val timeoutDefault: Int = 5000
        val retryMillis: Int = 5000

        /**
         * @return true if Google Play Services are available, false otherwise
         */
        fun isPlayServicesAvailable(context: Context): Boolean {
            return GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        }
    }

    @Suppress("DEPRECATION")
    private fun allNetworkInfosCompat(): Array<NetworkInfo>? {
        // On API 21 and later the list is built from getAllNetworks(). Older versions fall back to
        // the deprecated allNetworkInfo array. Either way, a null result means no networks.
        return if (Build.VERSION.SDK_INT >= 21) {
            connectivityManager.getAllNetworks()?.map { connectivityManager.getNetworkInfo(it) }?.toTypedArray()
        } else {
            connectivityManager.allNetworkInfo
        }
    }

    /**
     * @param networkType the connectivity type to check. @see ConnectivityManager.TYPE_...
     * @return true if connectivity to the specified network type exists (regardless of connectivity status)
     */
    @Suppress("DEPRECATION")
    fun isNetworkTypeExists(networkType: Int): Boolean {
        val info: NetworkInfo? =
            if (Build.VERSION.SDK_INT >= 21) {
                // On API 21 and later the type is searched for among the networks getAllNetworks()
                // returns. Below 21 it is looked up directly. A missing entry means false.
                connectivityManager.getAllNetworks()?.map { connectivityManager.getNetworkInfo(it) }?.firstOrNull { it.type == networkType }
            } else {
                connectivityManager.getNetworkInfo(networkType)
            }
        return info != null
    }

    /**
     * @param networkType the connectivity type to check. @see ConnectivityManager.TYPE_...
     * @return true if connectivity to the specified network type exists and has an available connectivity
     */
    fun isNetworkTypeConnected(networkType: Int): Boolean {
        // A matching type only counts when it is both available and connected. An empty or null
        // list gives false.
        return allNetworkInfosCompat()?.firstOrNull { it.type == networkType && it.isAvailable && it.isConnected } != null
    }

    /**
     * @return true if the device is currently connected to the internet
     */
    fun isConnected(): Boolean {
        // firstOrNull already demands available and connected, so the let is effectively a null
        // check. No networks means false.
        return allNetworkInfosCompat()?.asSequence()?.firstOrNull {
            it.isAvailable && it.isConnected
        }.let { it != null && it.isAvailable && it.isConnected }
    }

    /**
     * @see isLocationProviderEnabled
     *
     * @return true if a location provider (GPS, Network) exists and there is currently no Airplane mode
     */
    fun isLocationAvailable(): Boolean = !isAirplaneModeOn() && isLocationProviderEnabled()

    /**
     * @see isAirplaneModeOn
     *
     * @return true if current location detection services exist
     */
    fun isLocationProviderEnabled(): Boolean {
        // Either GPS or the network provider being enabled is enough.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * @return true if airplane mode is on
     */
    @TargetApi(17)
    @Suppress("DEPRECATION")
    fun isAirplaneModeOn(): Boolean {
        // The airplane mode setting lives in Settings.Global from API 17, and in Settings.System
        // before that. A missing setting defaults to 0, which reads as off.
        return (if (Build.VERSION.SDK_INT >= 17) {
            Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0)
        } else Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, 0)) != 0
    }
}
