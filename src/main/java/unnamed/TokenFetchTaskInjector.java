/*
 * Static setters that assign the context and event bus fields of a TokenFetchTask, the two fields
 * it marks for injection.
 */
package unnamed;

import android.content.Context;

public final class TokenFetchTaskInjector {

    public static void injectContext(TokenFetchTask tokenFetchTask, Context context) {
        tokenFetchTask.context = context;
    }

    public static void injectBus(TokenFetchTask tokenFetchTask, BusRegistrar eventBus) {
        tokenFetchTask.bus = eventBus;
    }
}
