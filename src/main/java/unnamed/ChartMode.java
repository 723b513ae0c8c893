/*
 * Time granularities for charts. roundedMillis snaps an instant down to the start of its year,
 * month, week, day or hour through CalendarRanges.CalendarUtil.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

public enum ChartMode {

    Identity,
    Nothing,
    Year,
    Month,
    Week,
    Day,
    Hour;

    public final long roundedMillis(Context c, Long millis) {
        Calendar cal = CalendarRanges.CalendarUtil.calendarOf(millis);
        switch (this) {
            case Identity:
                break;
            case Year:
                cal = CalendarRanges.CalendarUtil.startOfYear(cal);
                break;
            case Month:
                cal = CalendarRanges.CalendarUtil.startOfMonth(cal);
                break;
            case Week:
                // Week is the only case that needs the Context.
                cal = CalendarRanges.CalendarUtil.startOfWeek(c, cal);
                break;
            case Day:
                cal = CalendarRanges.CalendarUtil.truncate(cal, Calendar.DATE);
                break;
            case Hour:
                cal = CalendarRanges.CalendarUtil.truncate(cal, Calendar.HOUR);
                break;
            // Nothing lands here, so roundedMillis returns 0 for it. Identity keeps the calendar
            // built from millis unchanged.
            default:
                cal = null;
                break;
        }

        return cal != null ? cal.getTimeInMillis() : 0L;

    }
}
