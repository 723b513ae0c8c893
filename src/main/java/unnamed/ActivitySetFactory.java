/*
 * A Kotlin no-argument function whose shared INSTANCE returns a new empty TreeSet on each call.
 * JobEntry uses it to create its activities set lazily.
 */
package unnamed;

import java.util.TreeSet;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ActivitySetFactory extends Lambda implements Function0 {
    public static final ActivitySetFactory INSTANCE = new ActivitySetFactory();

    ActivitySetFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new TreeSet<>();
    }
}
