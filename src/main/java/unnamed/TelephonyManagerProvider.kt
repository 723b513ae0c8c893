/*
 * Dagger factory that returns the TelephonyManager system service, fetched anew from the
 * AppModule's application whenever get() runs. Construction goes only through the static create,
 * which ties the factory to one module.
 */
package unnamed

import android.content.Context
import android.telephony.TelephonyManager
import dagger.internal.Factory
import dagger.internal.Preconditions

class TelephonyManagerProvider : Factory<TelephonyManager> {
    override fun get(): TelephonyManager {
        return Preconditions.checkNotNull((module.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager), "Cannot return null from a non-@Nullable @Provides method")
    }
    private val module: AppModule

    private constructor(module: AppModule) {
        this.module = module
    }

    companion object {
        @JvmStatic
        fun create(module: AppModule): Factory<TelephonyManager> {
            return TelephonyManagerProvider(module)

        }
    }
}
