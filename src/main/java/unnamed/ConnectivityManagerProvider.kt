/*
 * Hands Dagger the ConnectivityManager system service, and each get() asks the AppModule's
 * application for it again rather than caching it. Instances are made only through create, because
 * the constructor is private, and they hold the module for later calls.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import dagger.internal.Factory
import dagger.internal.Preconditions

class ConnectivityManagerProvider : Factory<ConnectivityManager> {
    override fun get(): ConnectivityManager {
        return Preconditions.checkNotNull((module.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager), "Cannot return null from a non-@Nullable @Provides method")
    }

    private val module: AppModule

    private constructor(module: AppModule) {
        this.module = module
    }

    companion object {
        @JvmStatic
        fun create(module: AppModule): Factory<ConnectivityManager> {
            return ConnectivityManagerProvider(module)
        }
    }
}
