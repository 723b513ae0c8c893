/*
 * Gives Dagger the Vibrator system service, fetched from the AppModule's application on every
 * get() and checked for null. The factory holds nothing but that module, which is supplied through
 * create.
 */
package unnamed

import android.content.Context
import android.os.Vibrator
import dagger.internal.Factory
import dagger.internal.Preconditions

class VibratorProvider : Factory<Vibrator> {
    override fun get(): Vibrator {
        return Preconditions.checkNotNull((module.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator), "Cannot return null from a non-@Nullable @Provides method")
    }
    private val module: AppModule

    private constructor(module: AppModule) {
        this.module = module
    }

    companion object {
        @JvmStatic
        fun create(module: AppModule): Factory<Vibrator> {
            return VibratorProvider(module)
        }
    }
}
