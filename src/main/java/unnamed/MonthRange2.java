/*
 * A calendar range covering the year that contains a given time, iterated as the start time in
 * millis of each of its months. The constructor and setStart compute the same three values: the
 * start of the year, the end of the range, and the number of months between them. getPrevious and
 * getNext return the start shifted by one year either way. Because setStart rounds any time to the
 * start of its year, passing either result back moves the range one year.
 */
package unnamed;

import java.util.Calendar;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class MonthRange2 extends CalendarRange {
  private long startMillis;
  private long endMillis;
  /**
   * Count of months from the start month to the end month, inclusive. For example, Calendar.MONTH
   * values 0 (January) through 11 (December) give 11 - 0 + 1 = 12.
   */
  private int monthCount;

  public MonthRange2(long timeMillis) {
    Calendar calendar = CalendarRanges.CalendarUtil.startOfYear(CalendarRanges.CalendarUtil.calendarOf(timeMillis));
    this.startMillis = calendar.getTimeInMillis();
    // The end is derived from the start plus one year, moved back by the previousDay helper and
    // extended by the endOfDay helper, so the range stops short of the following year's start.
    Calendar endCalendar = CalendarRanges.CalendarUtil.endOfDay(CalendarRanges.CalendarUtil.previousDay(CalendarRanges.CalendarUtil.addField(this.startMillis, Calendar.YEAR, 1)));
    this.endMillis = endCalendar.getTimeInMillis();
    this.monthCount = endCalendar.get(Calendar.MONTH) - calendar.get(Calendar.MONTH) + 1;
  }

  @Override
  public final void setStart(long timeMillis) {
    Calendar calendar = CalendarRanges.CalendarUtil.startOfYear(CalendarRanges.CalendarUtil.calendarOf(timeMillis));
    this.startMillis = calendar.getTimeInMillis();
    Calendar endCalendar = CalendarRanges.CalendarUtil.endOfDay(CalendarRanges.CalendarUtil.previousDay(CalendarRanges.CalendarUtil.addField(this.startMillis, Calendar.YEAR, 1)));
    this.endMillis = endCalendar.getTimeInMillis();
    this.monthCount = endCalendar.get(Calendar.MONTH) - calendar.get(Calendar.MONTH) + 1;
  }

  @Override
  public final long getPrevious() {
    // Start moved back one year; it is a time in the previous year, not a recomputed range.
    return CalendarRanges.CalendarUtil.addField(this.startMillis, Calendar.YEAR, -1).getTimeInMillis();
  }

  @Override
  public final long getNext() {
    return CalendarRanges.CalendarUtil.addField(this.startMillis, Calendar.YEAR, 1).getTimeInMillis();
  }

  @Override
  public final int size() {
    return this.monthCount;
  }

  @Override
  public final long getStartMillis() {
    return this.startMillis;
  }

  @Override
  public final long getEndMillis() {
    return this.endMillis;
  }

  /**
   * Accessors read by the nested iterator.
   */
  public static final int monthCountOf(MonthRange2 range) {
    return range.monthCount;
  }

  public static final long startMillisOf(MonthRange2 range) {
    return range.startMillis;
  }

  @Override
  public final Iterator<Long> iterator() {
    final
    class MonthIterator implements Iterator<Long>, KMappedMarker {
      private int index;

      @Override
      public final Long next() {
        // Once all months have been returned, next throws NoSuchElementException, as the Iterator
        // contract requires.
        if (this.index >= MonthRange2.monthCountOf(MonthRange2.this)) {
          throw (new NoSuchElementException());
        } else {
          // Returns the start plus index months and then advances index, so the values run from
          // month offset 0 to monthCount - 1.
          return CalendarRanges.CalendarUtil.addField(MonthRange2.startMillisOf(MonthRange2.this), Calendar.MONTH, this.index++).getTimeInMillis();
        }
      }

      @Override
      public final boolean hasNext() {
        return this.index < MonthRange2.monthCountOf(MonthRange2.this);
      }

      // The months of the range are read-only.
      @Override
      public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
    }
    return (Iterator) (new MonthIterator());
  }
}
