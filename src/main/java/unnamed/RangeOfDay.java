/*
 * A single calendar day as a range, from midnight to 23:59:59.999 in the default time zone, with
 * neighbours one day away and an iterator that yields just the day's start.
 */
package unnamed;

import java.util.Calendar;
import java.util.Iterator;
import java.util.NoSuchElementException;

import unnamed.CalendarRanges.CalendarUtil;

import static unnamed.CalendarRanges.CalendarUtil.endOfDay;
import static unnamed.CalendarRanges.CalendarUtil.startOfDay;

public final class RangeOfDay extends CalendarRange {

    public RangeOfDay(long startMillis) {
        end = endOfDay(startMillis).getTimeInMillis();
        start = startOfDay(startMillis).getTimeInMillis();
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public Iterator<Long> iterator() {
        return new Iterator<Long>() {
            private int i;

            @Override
            public boolean hasNext() {
                // True only before the first call to next, so iteration yields one value, matching
                // size().
                return i <= 0;
            }

            @Override
            public Long next() {
                if (i > 0) {
                    throw new NoSuchElementException();
                }
                return CalendarUtil.addField(getStartMillis(), Calendar.DATE, i++).getTimeInMillis();
            }
        };
    }

    @Override
    public void setStart(long value) {
        // The value is moved to midnight first; start and end then both derive from that day.
        long newValue = startOfDay(value).getTimeInMillis();
        start = CalendarUtil.startOfDay(newValue).getTimeInMillis();
        end = endOfDay(newValue).getTimeInMillis();
    }

    @Override
    public long getPrevious() {
        // Returns the start of the previous day; this range is not moved.
        return CalendarUtil.addField(start, Calendar.DATE, -1).getTimeInMillis();
    }
    @Override
    public long getNext() {
        return CalendarUtil.addField(start, Calendar.DATE, 1).getTimeInMillis();
    }

    @Override
    public long getStartMillis() {
        return start;
    }

    @Override
    public long getEndMillis() {
        return end;
    }

    private long start;
    private long end;


}
