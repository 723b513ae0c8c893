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

    /**
     * Floors millis to the start of the chosen unit. Identity keeps the value unchanged, and
     * Nothing falls to the default branch and returns 0.
     */
    public final long roundedMillis(Context c, Long millis) {
        Calendar cal = CalendarUtil.INSTANCE.calendarOf(millis);
        switch (this) {
            case Identity:
                break;
            case Year:
                cal = CalendarUtil.INSTANCE.startOfYear(cal);
                break;
            case Month:
                cal = CalendarUtil.INSTANCE.startOfMonth(cal);
                break;
            case Week:
                // Week is the only unit that needs the Context, which it passes to startOfWeek.
                cal = CalendarUtil.INSTANCE.startOfWeek(c, cal);
                break;
            case Day:
                // 5 is Calendar.DATE.
                cal = CalendarUtil.INSTANCE.truncate(cal, 5);
                break;
            case Hour:
                // 10 is Calendar.HOUR.
                cal = CalendarUtil.INSTANCE.truncate(cal, 10);
                break;
            default:
                cal = null;
                break;
        }

        return cal != null ? cal.getTimeInMillis() : 0L;

    }
}
