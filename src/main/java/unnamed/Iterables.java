package unnamed;

import java.util.Iterator;

public final class Iterables {

    /**
     * Returns the first element, or null when there is none.
     */
    public static final <T> T firstNonNull(Iterable<? extends T> iterable) {
        T element = null;
        Iterator<? extends T> it = iterable.iterator();
        // Only the first element is looked at. A null first element also gives null.
        if (it.hasNext()) {
            T first = it.next();
            if (first != null) {
                element = first;
            }
        }
        return element;
    }
}
