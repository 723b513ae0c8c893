/*
 * Calendar arithmetic in the default time zone, grouped in a nested static helper, plus two lookup
 * tables built once in the static initializer. Truncation resets each field below a chosen unit to
 * its minimum using minFieldMap, rounding pushes each such field to its minimum or past its
 * maximum using roundFieldMap, and the day, week and month boundaries used by the range classes
 * are built from these. A null Date or Long that reaches calendarOf stands for the current time,
 * while most helpers taking a Calendar change and return that same object.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

public final class CalendarRanges {

    public static final class CalendarUtil {

        private CalendarUtil() {
        }

        /**
         * Sets each field listed for the key in minFieldMap to its actual minimum for the
         * calendar's current date, in place; a key with no entry leaves the calendar unchanged.
         * Example: key DATE turns 14:37:12.250 into 00:00:00.000 of the same day.
         */
        public static Calendar truncate(Calendar calendar, int field) {
            List<Integer> fields = minFieldMap.get(field);
            if (fields != null) {
                for (int lowerField : fields) {
                    calendar.set(lowerField, calendar.getActualMinimum(lowerField));
                }
            }
            return calendar;
        }

        public static Calendar truncate(Date date, int field) {
            Calendar calendar = calendarOf(date);
            return truncate(calendar, field);
        }

        public static Calendar truncate(Long time, int field) {
            Calendar calendar = calendarOf(time);
            return truncate(calendar, field);
        }

        // Each listed field goes to its minimum, or past its maximum when it is in the upper half.
        private static Calendar roundFields(Calendar calendar, int field) {
            List<Integer> fields = roundFieldMap.get(field);
            if (fields != null) {
                for (int lowerField : fields) {
                    int min = calendar.getActualMinimum(lowerField);
                    int max = calendar.getActualMaximum(lowerField);
                    // The value is compared with half the field's span, not its midpoint, and
                    // setting max + 1 relies on the lenient calendar carrying into the next field.
                    // Example for MINUTE: 10:14:45.200 sets milliseconds to 0 (200 is not above
                    // 499), then seconds 45 exceed 29 and become 60, giving 10:15:00.000.
                    if (calendar.get(lowerField) > (max - min) / 2) {
                        calendar.set(lowerField, max + 1);
                    } else {
                        calendar.set(lowerField, min);
                    }
                }
            }
            return calendar;
        }

        /**
         * A null value rounds the current time.
         */
        public static Calendar roundToMinute(Long millis) {
            Calendar c = CalendarRanges.CalendarUtil.calendarOf(millis);
            return roundFields(c, Calendar.MINUTE);
        }

        /**
         * Rounds to the nearest midnight: hours above 11 are set to 24 and carry into the next
         * day, so 13:00 lands on the following 00:00.
         */
        private static Calendar roundToDay(Long millis) {
            Calendar c = CalendarRanges.CalendarUtil.calendarOf(millis);
            return roundFields(c, Calendar.DATE);
        }

        /**
         * Rounds to the nearest first of a month. A date past the middle of its month moves to the
         * following month.
         */
        public static Calendar roundToMonth(Long millis) {
            Calendar c = CalendarRanges.CalendarUtil.calendarOf(millis);
            return roundFields(c, Calendar.MONTH);
        }

        public static Calendar truncateToMinute(Long millis) {
            return truncate(millis, Calendar.MINUTE);
        }

        public static Calendar truncateToMinute(Date date) {
            return truncate(date, Calendar.MINUTE);
        }

        public static Calendar truncateToDay(Date date) {
            return truncate(date, Calendar.DATE);
        }

        /**
         * Both values are read in the default time zone and a null one means now; the year must
         * match too, since day-of-year numbers repeat every year.
         */
        public static boolean isSameDay(Long millis1, Long millis2) {
            Calendar day1 = calendarOf(millis1);
            Calendar day2 = calendarOf(millis2);
            return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                    && day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
        }

        /**
         * Two nulls count as the same day and a single null as different; && binds tighter than
         * ||, so the time comparison runs only when both are present.
         */
        public static boolean isSameDay(Date date1, Date date2) {
            return (date1 == null && date2 == null) ||
                    (date1 != null && date2 != null)
                            && isSameDay(date1.getTime(), date2.getTime());
        }
        /**
         * Works on a fresh calendar, so the caller's value is untouched; Calendar.add pins the
         * day, so adding one month to January 31 gives the last day of February.
         */
        public static Calendar addField(Long startMillis, int field, int value) {
            Calendar cursor = CalendarUtil.calendarOf(startMillis);
            cursor.add(field, value);
            return cursor;
        }

        /**
         * Starts from the current instant, so the time of day is kept rather than cleared; month
         * is zero-based as in Calendar.
         */
        public static Calendar createDate(int year, int month, int day) {
            Calendar c = calendarOf((Long) null);
            c.set(year, month, day);
            return c;
        }

        public static Calendar setField(Long time, int field, int value) {
            Calendar c = calendarOf(time);
            c.set(field, value);
            return c;
        }

        /**
         * Changes the given calendar in place and returns it for chaining.
         */
        public static Calendar setMinute(Calendar dayCursor, int i) {
            dayCursor.set(Calendar.MINUTE, i);
            return dayCursor;
        }

        public static Calendar setHour(Calendar dayCursor, int i) {
            dayCursor.set(Calendar.HOUR_OF_DAY, i);
            return dayCursor;
        }

        public static Calendar previousDay(Calendar prev) {
            prev.add(Calendar.DATE, -1);
            return prev;
        }

        /**
         * Next midnight minus one millisecond, which is 23:59:59.999 of the same day.
         */
        public static Calendar endOfDay(Long time) {
            Calendar end = nextDay(calendarOf(time));
            end.add(Calendar.MILLISECOND, -1);
            return end;
        }
        public static Calendar endOfDay(Date date) {
            Calendar cal = truncate(date, Calendar.DATE);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MILLISECOND, -1);
            return cal;
        }

        /**
         * Unlike the other overloads, this truncates and moves the caller's own calendar.
         */
        public static Calendar endOfDay(Calendar c) {
            Calendar end = nextDay(c);
            end.add(Calendar.MILLISECOND, -1);
            return end;
        }
        /**
         * DAY_OF_MONTH is the same constant as DATE, so this uses the DATE entry of minFieldMap;
         * the passed calendar is changed in place.
         */
        private static Calendar nextDay(Calendar c) {
            Calendar end = truncate(c, Calendar.DAY_OF_MONTH);
            end.add(Calendar.DAY_OF_MONTH, 1);
            return end;
        }
        public static Calendar startOfDay(Long time) {
            return truncate(calendarOf(time), Calendar.DAY_OF_MONTH);
        }
        public static Calendar startOfDay(Date date) {
            return truncate(date, Calendar.DATE);
        }
        public static Calendar startOfMonth(Calendar time) {
            return truncate(time, Calendar.MONTH);
        }
        public static Calendar startOfYear(Calendar time) {
            return truncate(time, Calendar.YEAR);
        }

        /**
         * Steps back to the latest day matching the first-day-of-week setting, compared with
         * DAY_OF_WEEK values, after clearing the time; the passed calendar is changed in place.
         */
        public static Calendar startOfWeek(Context context, Calendar time) {
            AppComponent dh = SoundUtilsKt.getEasyHours(context).getComponent();
            int firstDayOfWeek = dh.getSettings().getFirstDayOfWeek();
            Calendar result = truncate(time, Calendar.DATE);
            int offset = firstDayOfWeek - result.get(Calendar.DAY_OF_WEEK);
            // With Monday (2) as first day: Wednesday (4) gives -2, two days back; Sunday (1)
            // gives 1, so 1 - 7 = -6 days back to the prior Monday; an offset of 0 stays put.
            if (offset < 0) {
                result.add(Calendar.DAY_OF_WEEK, offset);
            } else {
                if (offset > 0) {
                    result.add(Calendar.DAY_OF_WEEK, offset - getDaysInWeek());
                }
            }
            return result;
        }

        public static Calendar startOfWeek(Context context, Date date) {
            return startOfWeek(context, calendarOf(date));
        }
        public static Calendar truncateToDay(Long millis) {
            Calendar cal = calendarOf(millis);
            return truncate(cal, Calendar.DATE);
        }

        /**
         * Each call returns a new Calendar in the default zone and locale; a null date leaves it
         * at the current time.
         */
        public static Calendar calendarOf(Date date) {
            Calendar calendar = Calendar.getInstance();
            if (date != null) {
                calendar.setTime(date);
            }
            return calendar;
        }

        public static Calendar calendarOf(Long time) {
            Calendar calendar = Calendar.getInstance();
            if (time != null) {
                calendar.setTimeInMillis(time);
            }
            return calendar;
        }

        /**
         * Signed count of calendar days from millis2 to millis1, positive when millis1 is later. A
         * first guess divides by 24-hour days, then the cursor walks whole calendar days until it
         * reaches or passes millis1, which absorbs days changed by daylight saving and counts a
         * partial day as a full one. Example: Monday 10:00 to Tuesday 09:00 is 23 hours, guess 0,
         * one step lands on Tuesday 10:00, result 1.
         */
        public static int daysBetween(long millis1, long millis2) {
            int days = (int) TimeUnit.MILLISECONDS.toDays(millis1 - millis2);
            Calendar cursor = Calendar.getInstance();
            cursor.setTimeInMillis(millis2);
            cursor.add(Calendar.DAY_OF_YEAR, days);

            long cursorMillis = cursor.getTimeInMillis();
            if (cursorMillis != millis1) {
                int dir = cursorMillis < millis1 ? +1 : -1;
                do {
                    cursor.add(Calendar.DATE, dir);
                    days += dir;
                } while (
                        (dir > 0 && cursor.getTimeInMillis() < millis1) ||
                                (dir < 0 && cursor.getTimeInMillis() > millis1)
                        );
            }
            return days;
        }

        /**
         * Both sides are first rounded to the nearest midnight, so times in the later part of a
         * day count toward the next one; the passed calendars are not changed.
         */
        public static int daysBetween(Calendar day1, Calendar day2) {
            long time1 = roundToDay(day1.getTimeInMillis()).getTimeInMillis();
            long time2 = roundToDay(day2.getTimeInMillis()).getTimeInMillis();
            return daysBetween(time1, time2);
        }
    }

    public static final CalendarUtil INSTANCE = new CalendarUtil();
    // Number of days in a week.
    private static int daysInWeek = 7;

    public static int getDaysInWeek() {
        return daysInWeek;
    }

    // Fields reset to their minimum when truncating to the key field.
    private static final HashMap<Integer, List<Integer>> minFieldMap;

    public static HashMap getMinFieldMap() {
        return minFieldMap;
    }


    // Fields rounded when rounding to the key field.
    private static final HashMap<Integer, List<Integer>> roundFieldMap;

    public static HashMap getRoundFieldMap() {
        return roundFieldMap;
    }

    static {
        // Each key maps to the fields below it; the week keys reset DAY_OF_WEEK instead of the day
        // of month.
        minFieldMap = new HashMap<Integer, java.util.List<Integer>>();
        minFieldMap.put(Calendar.YEAR, CollectionsKt.listOf(Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND));
        minFieldMap.put(Calendar.MONTH, CollectionsKt.listOf(Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND));
        minFieldMap.put(Calendar.WEEK_OF_YEAR, CollectionsKt.listOf(Calendar.DAY_OF_WEEK, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND));
        minFieldMap.put(Calendar.WEEK_OF_MONTH, CollectionsKt.listOf(Calendar.DAY_OF_WEEK, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND));
        minFieldMap.put(Calendar.DATE, CollectionsKt.listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND));
        minFieldMap.put(Calendar.HOUR_OF_DAY, CollectionsKt.listOf(Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND));
        minFieldMap.put(Calendar.HOUR, CollectionsKt.listOf(Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND));
        minFieldMap.put(Calendar.MINUTE, CollectionsKt.listOf(Calendar.SECOND, Calendar.MILLISECOND));
        minFieldMap.put(Calendar.SECOND, CollectionsKt.listOf(Calendar.MILLISECOND));

        // Lists run from the smallest field upward so that a carry from one field is already
        // applied when the next, larger field is read.
        roundFieldMap = new HashMap<Integer, java.util.List<Integer>>();
        roundFieldMap.put(Calendar.YEAR, CollectionsKt.listOf(Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DATE, Calendar.MONTH, Calendar.YEAR));
        roundFieldMap.put(Calendar.MONTH, CollectionsKt.listOf(Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DATE));
        roundFieldMap.put(Calendar.WEEK_OF_YEAR, CollectionsKt.listOf(Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_WEEK));
        roundFieldMap.put(Calendar.WEEK_OF_MONTH, CollectionsKt.listOf(Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_WEEK));
        roundFieldMap.put(Calendar.DATE, CollectionsKt.listOf(Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY));
        roundFieldMap.put(Calendar.HOUR_OF_DAY, CollectionsKt.listOf(Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE));
        roundFieldMap.put(Calendar.HOUR, CollectionsKt.listOf(Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE));
        roundFieldMap.put(Calendar.MINUTE, CollectionsKt.listOf(Calendar.MILLISECOND, Calendar.SECOND));
        roundFieldMap.put(Calendar.SECOND, CollectionsKt.listOf(Calendar.MILLISECOND));
    }

    private CalendarRanges() {
    }
}
