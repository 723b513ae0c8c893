/*
 * A week as a range, beginning on the first day of the week from the app settings and ending at
 * 23:59:59.999 of its last day, with neighbours a week away and an iterator yielding each day's
 * start. The context is kept so that setStart reads the first-day setting again, while the week
 * length is read once at construction.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import unnamed.CalendarRanges.CalendarUtil;

import static unnamed.CalendarRanges.CalendarUtil.endOfDay;

public final class RangeOfWeek extends CalendarRange {
    @Override
    public void setStart(long value) {
        start = CalendarUtil.startOfWeek(context, CalendarUtil.calendarOf(value)).getTimeInMillis();
        // The last day is start plus daysInWeek - 1 days, so a seven-day week starting Monday ends
        // on Sunday night.
        end = endOfDay(CalendarUtil.addField(start, Calendar.DATE, daysInWeek - 1)).getTimeInMillis();
    }

    @Override
    public long getPrevious() {
        return CalendarUtil.addField(start, Calendar.DATE, -daysInWeek).getTimeInMillis();
    }

    @Override
    public long getNext() {
        return CalendarUtil.addField(start, Calendar.DATE, daysInWeek).getTimeInMillis();
    }

    @Override
    public int size() {
        return daysInWeek;
    }

    @Override
    public long getStartMillis() {
        return start;
    }

    @Override
    public long getEndMillis() {
        return end;
    }

    public RangeOfWeek(Context context, long startMillis) {
        this.context = context;
        this.daysInWeek = CalendarRanges.getDaysInWeek();
        this.start = CalendarUtil.startOfWeek(context, new Date(startMillis)).getTimeInMillis();
        this.end = CalendarUtil.endOfDay(CalendarUtil.addField(this.start, Calendar.DATE, daysInWeek - 1)).getTimeInMillis();
    }

    private final Context context;
    private final int daysInWeek;
    private long start;
    private long end;

    @Override
    public Iterator<Long> iterator() {
        return new Iterator<Long>() {
            private int i;

            @Override
            public boolean hasNext() {
                return i < daysInWeek;
            }

            @Override
            public Long next() {
                if (i >= daysInWeek) {
                    throw new NoSuchElementException();
                }
                // Days are added to the start, not fixed 24-hour steps, so each value stays on
                // local midnight across daylight-saving changes.
                return CalendarUtil.addField(getStartMillis(), Calendar.DATE, i++).getTimeInMillis();
            }
        };
    }
}
