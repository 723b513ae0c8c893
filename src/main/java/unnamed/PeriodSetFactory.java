package unnamed;

import java.util.TreeSet;

/**
 * Supplies a fresh TreeSet on each call. JobEntry elements are sorted through compareTo.
 */
final class PeriodSetFactory extends avq implements avc {
    public static final PeriodSetFactory INSTANCE = new PeriodSetFactory();

    PeriodSetFactory() {
        super(0);
    }

    @Override
    public final Object a() {
        return new TreeSet<>();
    }
}
