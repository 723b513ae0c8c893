/*
 * A run of whole calendar days, with the start moved to the start of its day and the end moved to
 * the end of its day. The stored day count drives size, iteration and the start of the previous or
 * next range. setStart keeps the current count and moves the window, while setRange and the
 * constructor work the count out from the bounds.
 */
package unnamed;

import java.util.Calendar;
import org.jetbrains.annotations.NotNull;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class DateRange extends CalendarRange {

    @Override
    public final long getStartMillis() {
        return this.startMillis;
    }

    @Override
    public final void setStart(long value) {
        // Keeps the width: with a count of 7, the new end falls six days after the new start.
        // setRange then works out the count again.
        long newStart = CalendarRanges.CalendarUtil.startOfDay(value).getTimeInMillis();
        this.setRange(newStart, CalendarRanges.CalendarUtil.addField(newStart, Calendar.DATE, this.dayCount - 1).getTimeInMillis());
    }

    @Override
    public final long getPrevious() {
        // The previous range begins count days earlier; for a 7-day range starting on a Monday,
        // this is the Monday before.
        return CalendarRanges.CalendarUtil.addField(this.startMillis, Calendar.DATE, -this.dayCount).getTimeInMillis();
    }

    @Override
    public final int size() {
        return this.dayCount;
    }

    @Override
    public final long getEndMillis() {
        return this.endMillis;
    }

    @Override
    public final long getNext() {
        // The next range begins count days after the current start, directly after the last
        // covered day.
        return CalendarRanges.CalendarUtil.addField(this.startMillis, Calendar.DATE, this.dayCount).getTimeInMillis();
    }

    @Override
    @NotNull
    public final Iterator<Long> iterator() {
        // Yields the start-of-day millis of each covered day in turn. Start and count are read
        // again on each call, so changing the range while iterating changes the values that
        // follow.
        return (Iterator)(new Iterator<Long>() {
            private int index;

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }

            @Override
            @NotNull
            public Long next() {
                if (this.index < DateRange.dayCountOf(DateRange.this)) {
                    return CalendarRanges.CalendarUtil.addField(DateRange.startMillisOf(DateRange.this), Calendar.DATE, this.index++).getTimeInMillis();
                } else {
                    throw new NoSuchElementException();
                }
            }

            @Override
            public boolean hasNext() {
                return this.index < DateRange.dayCountOf(DateRange.this);
            }
        });
    }

    public final void setRange(long start, long end) {
        this.startMillis = CalendarRanges.CalendarUtil.startOfDay(start).getTimeInMillis();
        this.endMillis = CalendarRanges.CalendarUtil.endOfDay(end).getTimeInMillis();
        // A negative day difference, such as an end before the start, is clamped to zero, which
        // leaves the range empty for size and iteration.
        this.dayCount = Math.max(0, CalendarRanges.CalendarUtil.daysBetween(this.endMillis, this.startMillis));
    }

    public DateRange(long start, long end) {
        this.startMillis = CalendarRanges.CalendarUtil.startOfDay(start).getTimeInMillis();
        this.endMillis = CalendarRanges.CalendarUtil.endOfDay(end).getTimeInMillis();
        this.dayCount = Math.max(0, CalendarRanges.CalendarUtil.daysBetween(this.endMillis, this.startMillis));
    }

    /**
     * Static accessors that the anonymous iterator uses to read the enclosing range's fields.
     */
    public static final int dayCountOf(DateRange range) {
        return range.dayCount;
    }

    public static final long startMillisOf(DateRange range) {
        return range.startMillis;
    }

    private long startMillis;
    private long endMillis;
    private int dayCount;
}
