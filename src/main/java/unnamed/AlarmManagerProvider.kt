/*
 * Dagger factory that supplies the AlarmManager system service. It looks the service up from the
 * application held by the given AppModule on every get() call, and checkNotNull throws with its
 * message if the lookup yields null.
 */
package unnamed

import android.app.AlarmManager
import android.content.Context
import dagger.internal.Factory
import dagger.internal.Preconditions

class AlarmManagerProvider : Factory<AlarmManager> {
    override fun get(): AlarmManager {
        return Preconditions.checkNotNull((module.app
                .getSystemService(Context.ALARM_SERVICE) as AlarmManager), "Cannot return null from a non-@Nullable @Provides method")
    }

    private val module: AppModule
    private constructor(module: AppModule) {
        this.module = module
    }

    companion object {
        @JvmStatic
        fun create(module: AppModule): Factory<AlarmManager> {
            return AlarmManagerProvider(module)

        }
    }
}
