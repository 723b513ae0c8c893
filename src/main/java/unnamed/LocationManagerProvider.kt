/*
 * Provides the LocationManager to Dagger by asking the AppModule's application for the location
 * service on each get(), so no instance is held between calls. A null result is rejected by
 * checkNotNull with the message shown.
 */
package unnamed

import android.content.Context
import android.location.LocationManager
import dagger.internal.Factory
import dagger.internal.Preconditions

class LocationManagerProvider : Factory<LocationManager> {
    override fun get(): LocationManager {
        return Preconditions.checkNotNull((module.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager), "Cannot return null from a non-@Nullable @Provides method")
    }

    private val module: AppModule

    private constructor(module: AppModule) {
        this.module = module
    }

    companion object {
        @JvmStatic
        fun create(module: AppModule): Factory<LocationManager> {
            return LocationManagerProvider(module)
        }
    }
}
