/*
 * Calendar month as a range: the start is midnight on the first day, the end is the last
 * millisecond of the last day, and the iterator yields the start of each day in turn. The
 * constructor and setStart compute the same three fields from any instant within the month.
 */
package unnamed;

import java.util.Calendar;
import java.util.Iterator;
import java.util.NoSuchElementException;

import unnamed.CalendarRanges.CalendarUtil;

import static unnamed.CalendarRanges.CalendarUtil.addField;
import static unnamed.CalendarRanges.CalendarUtil.calendarOf;
import static unnamed.CalendarRanges.CalendarUtil.endOfDay;
import static unnamed.CalendarRanges.CalendarUtil.previousDay;
import static unnamed.CalendarRanges.CalendarUtil.startOfMonth;

public final class MonthRange extends CalendarRange {
    public MonthRange(long startMillis) {
        Calendar start = startOfMonth(calendarOf(startMillis));
        this.start = start.getTimeInMillis();
        // One month after the start, back one day, then to 23:59:59.999, which gives the month's
        // last day whatever its length.
        Calendar end = endOfDay(
                previousDay(
                        addField(this.start, Calendar.MONTH, 1))
        );
        this.end = end.getTimeInMillis();
        // Start is always day 1, so this is the day count, e.g. 29 for a leap-year February.
        dayCount = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH) + 1;
    }

    private int dayCount;
    private long start;
    private long end;

    @Override
    public void setStart(long value) {
        Calendar start = startOfMonth(calendarOf(value));
        this.start = start.getTimeInMillis();
        Calendar end = endOfDay(
                previousDay(
                        addField(this.start, Calendar.MONTH, 1))
        );
        this.end = end.getTimeInMillis();
        dayCount = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH) + 1;
    }

    @Override
    public int size() {
        return dayCount;
    }

    @Override
    public long getPrevious() {
        // Only returns the start of the previous month; this range stays as it is.
        return addField(start, Calendar.MONTH, -1).getTimeInMillis();
    }

    @Override
    public long getNext() {
        return addField(start, Calendar.MONTH, 1).getTimeInMillis();
    }

    @Override
    public long getStartMillis() {
        return start;
    }

    @Override
    public long getEndMillis() {
        return end;
    }

    @Override
    public Iterator<Long> iterator() {
        return new Iterator<Long>() {
            private int i;

            @Override
            public boolean hasNext() {
                return i < dayCount;
            }

            @Override
            public Long next() {
                if (i >= dayCount) {
                    throw new NoSuchElementException();
                }
                // Each day is added from the month start rather than stepping by fixed
                // milliseconds, so daylight-saving days still land on midnight.
                return CalendarUtil.addField(getStartMillis(), Calendar.DATE, i++).getTimeInMillis();
            }
        };
    }
}
