/*
 * Abstract time span held as start and end milliseconds; subclasses set the bounds, step to
 * neighbouring spans and may replace the iterator, which otherwise throws.
 */
package unnamed;

import java.util.Date;
import java.util.Iterator;

public abstract class CalendarRange implements Iterable<Long> {

    public abstract long getStartMillis();

    public abstract long getEndMillis();

    public final Date getStart() {
        return new Date(getStartMillis());
    }
    public final Date getEnd() {
        return new Date(getEndMillis());
    }
    /**
     * Null bounds are open; refStart may equal the end, but refEnd must lie strictly after the
     * start.
     */
    public final boolean overlaps(Long refStart, Long refEnd) {
        return (refStart == null || refStart <= getEndMillis()) && (refEnd == null || refEnd > getStartMillis());
    }

    public abstract void setStart(long start);
    public abstract long getPrevious();
    public abstract long getNext();
    public abstract int size();

    @Override
    public Iterator<Long> iterator() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
