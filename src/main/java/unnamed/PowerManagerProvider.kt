/*
 * Supplies PowerManager to Dagger: create stores an AppModule in a new factory, and get() reads
 * the power service from that module's application on each call, guarded by checkNotNull.
 */
package unnamed

import android.content.Context
import android.os.PowerManager
import dagger.internal.Factory
import dagger.internal.Preconditions

class PowerManagerProvider : Factory<PowerManager> {
    override fun get(): PowerManager {
        return Preconditions.checkNotNull((module.app.getSystemService(Context.POWER_SERVICE) as PowerManager), "Cannot return null from a non-@Nullable @Provides method")
    }

    private val module: AppModule

    private constructor(module: AppModule) {
        this.module = module
    }

    companion object {
        @JvmStatic
        fun create(module: AppModule): Factory<PowerManager> {
            return PowerManagerProvider(module)
        }
    }
}
