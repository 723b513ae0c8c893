/*
 * Its shared INSTANCE returns a new empty TreeSet on each invoke. JobEntry hands it to a lazy
 * holder that builds the periods set on first access.
 */
package unnamed;

import java.util.TreeSet;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PeriodSetFactory extends Lambda implements Function0 {
    public static final PeriodSetFactory INSTANCE = new PeriodSetFactory();

    PeriodSetFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new TreeSet<>();
    }
}
