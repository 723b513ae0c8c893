/*
 * Dagger factory for the NotificationManager system service. It keeps only the AppModule passed to
 * create. On every get() it fetches the service from that module's application and passes it
 * through checkNotNull before returning it.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import dagger.internal.Factory
import dagger.internal.Preconditions

class NotificationManagerProvider : Factory<NotificationManager> {
    override fun get(): NotificationManager {
        return Preconditions.checkNotNull((module.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager), "Cannot return null from a non-@Nullable @Provides method")
    }

    private val module: AppModule

    private constructor(module: AppModule) {
        this.module = module
    }

    companion object {
        @JvmStatic
        fun create(module: AppModule): Factory<NotificationManager> {
            return NotificationManagerProvider(module)

        }
    }
}
