/*
 * Sorts ShareTarget entries by label, ignoring case, through one shared instance; the sheet uses
 * it to order items before building its grid.
 */
package unnamed;

import java.util.Comparator;

final class LabelComparator<T> implements Comparator<T> {
    public static final LabelComparator INSTANCE;

    @Override
    public final int compare(T t1, T t2) {
        // Arguments that are not ShareTarget throw ClassCastException here.
        ShareTarget lhs = (ShareTarget)t1;
        ShareTarget rhs = (ShareTarget)t2;
        String lhsLabel = lhs.label.toString();
        String rhsLabel = rhs.label.toString();
        return lhsLabel.compareToIgnoreCase(rhsLabel);
    }

    static {
        LabelComparator comparator = new LabelComparator();
        INSTANCE = comparator;
    }
}
