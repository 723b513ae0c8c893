/*
 * Adapts a Kotlin Function0 to a Callable so it can feed fromCallable sources; call returns
 * whatever the function returns.
 */
package unnamed;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

final class CallableAction implements Callable<Object> {
    private final Function0 action;

    CallableAction(Function0 action) {
        this.action = action;
    }

    public final Object call() {
        return action.invoke();
    }
}
