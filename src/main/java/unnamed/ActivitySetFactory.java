package unnamed;

import java.util.TreeSet;

/**
 * Supplies a fresh TreeSet with natural order on each call, so its elements must be mutually
 * Comparable.
 */
final class ActivitySetFactory extends avq implements avc {
    public static final ActivitySetFactory INSTANCE = new ActivitySetFactory();

    ActivitySetFactory() {
        super(0);
    }

    @Override
    public final Object a() {
        return new TreeSet<>();
    }
}
