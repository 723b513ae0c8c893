/*
 * Dagger Factory for the InputMethodManager. create wraps an AppModule in a new factory, and the
 * private constructor is the only other way in. get() fetches the service from the module's
 * application each time and fails through checkNotNull if none is returned.
 */
package unnamed

import android.content.Context
import android.view.inputmethod.InputMethodManager
import dagger.internal.Factory
import dagger.internal.Preconditions

class InputMethodManagerProvider : Factory<InputMethodManager> {
    override fun get(): InputMethodManager {
        return Preconditions.checkNotNull((module.app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager), "Cannot return null from a non-@Nullable @Provides method")
    }

    private val module: AppModule

    private constructor(module: AppModule) {
        this.module = module
    }

    companion object {
        @JvmStatic
        fun create(module: AppModule): Factory<InputMethodManager> {
            return InputMethodManagerProvider(module)
        }
    }
}
