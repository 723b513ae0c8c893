/*
 * Holds a date range in epoch milliseconds whose ends pass through the start-of-day and end-of-day
 * helpers on construction, along with a day count that sets how far the range steps. setStart
 * moves the start and rebuilds the end from that stored count, while getPrevious and getNext shift
 * the start back or forward by the same count. Iteration yields only the start value, which agrees
 * with size returning 1.
 */
package unnamed;

import java.util.Calendar;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A calendar range made of whole days.
 */
public final class DayRange extends CalendarRange {
    private long startMillis;
    private long endMillis;
    /**
     * Day span between the normalized ends, clamped at zero; nothing here changes it after
     * construction, so setStart and paging keep the same width.
     */
    private int dayCount;

    public DayRange(long start, long end) {
        startMillis = CalendarRanges.CalendarUtil.startOfDay(Long.valueOf(start)).getTimeInMillis();
        endMillis = CalendarRanges.CalendarUtil.endOfDay(Long.valueOf(end)).getTimeInMillis();
        // Math.max keeps the count from going negative, so a negative helper result gives width
        // zero and getNext and getPrevious then add zero days to the start.
        dayCount = Math.max(0, CalendarRanges.CalendarUtil.daysBetween(endMillis, startMillis));
    }

    @Override
    public final void setStart(long value) {
        startMillis = CalendarRanges.CalendarUtil.startOfDay(Long.valueOf(value)).getTimeInMillis();
        // The end is rebuilt as the new start plus dayCount days rather than through endOfDay, so
        // moving the start keeps the width fixed.
        endMillis = CalendarRanges.CalendarUtil.addField(Long.valueOf(startMillis), Calendar.DAY_OF_MONTH, dayCount)
                .getTimeInMillis();
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final long getPrevious() {
        // For example, with dayCount 7 the previous start is 7 days before the current start, and
        // getNext is the mirror image.
        return CalendarRanges.CalendarUtil.addField(Long.valueOf(startMillis), Calendar.DAY_OF_MONTH, -dayCount)
                .getTimeInMillis();
    }

    @Override
    public final long getNext() {
        return CalendarRanges.CalendarUtil.addField(Long.valueOf(startMillis), Calendar.DAY_OF_MONTH, dayCount)
                .getTimeInMillis();
    }

    @Override
    public final long getStartMillis() {
        return startMillis;
    }

    @Override
    public final long getEndMillis() {
        return endMillis;
    }

    @Override
    public final Iterator<Long> iterator() {
        // yields the range start exactly once
        final class SingleValueIterator implements Iterator<Long> {
            /**
             * Counts next() calls; hasNext is true only before the first one.
             */
            private int callCount;

            SingleValueIterator() {}

            @Override
            public final Long next() {
                // Post-increment means the first call sees 0 and returns the start, and each later
                // call sees a positive count and throws.
                if (callCount++ > 0) {
                    throw new NoSuchElementException();
                }
                return startMillis;
            }

            @Override
            public final boolean hasNext() {
                return callCount <= 0;
            }

            @Override
            public final void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new SingleValueIterator();
    }
}
