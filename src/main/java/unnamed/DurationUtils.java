/*
 * Converts minute counts into hour and minute parts, time-of-day calendars and display strings,
 * choosing the display style from the app's hours-format setting, and rounds minutes to fixed
 * slots.
 */
package unnamed;

import android.content.Context;

import com.ralnenex.handsfreetime.R;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import kotlin.Pair;

import unnamed.CalendarRanges.CalendarUtil;

public final class DurationUtils {

    public static final DurationUtils INSTANCE = new DurationUtils();

    private DurationUtils() {
    }

    public static long toTotalMinutes(long hours, long minutes) {
        return 60L * hours + minutes;
    }

    /**
     * The cast happens before the division, so fractions of a minute are dropped: 135.9 gives 2
     * hours here and 15 from minutesOf.
     */
    public static long hoursOf(double timeInMinutes) {
        return (long)timeInMinutes/60L;
    }
    public static long minutesOf(double timeInMinutes) {
        return (long) timeInMinutes % 60L;
    }


    public static Pair<Long, Long> splitDuration(double timeInMinutes) {
        return new Pair((long)timeInMinutes/60L,(long) timeInMinutes % 60L);
    }
    public static Calendar durationToCalendar(double timeInMinutes) {
        return addDuration((Long)null, timeInMinutes);
    }
    /**
     * Sets the split hours and minutes as the time of day on start's date rather than adding to
     * it; a null start uses today, and hours past 23 roll into later days.
     */
    public static Calendar addDuration(Long startMillis, double timeInMinutes) {
        Pair<Long,Long> duration = splitDuration(timeInMinutes);
        return CalendarUtil.setMinute(
                CalendarUtil.setHour(CalendarUtil.truncateToDay(startMillis), duration.getFirst().intValue()),
                duration.getSecond().intValue());
    }

    public static String formatDuration(Context context, double timeInMinutes) {
        AppSettings settings = getSettings(context);
        // The setting holds a string resource id, so it is compared with the id of the decimal
        // format.
        if (settings.getHoursFormat() == R.string.decimalDurationFormat) {
            return formatDecimal(context, timeInMinutes);
        } else {
            return formatHourMinute(context, timeInMinutes);
        }
    }
    public static String formatHourMinute(Context context, double timeInMinutes) {
        String durationStr = context.getString(R.string.hourMinuteDurationFormat,
                hoursOf(timeInMinutes), minutesOf(timeInMinutes));
        return durationStr;
    }
    public static String formatDecimal(Context context, double timeInMinutes) {
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        format.setMaximumFractionDigits(2);
        String minsStr = format.format(timeInMinutes / 60);
        String durationStr = context.getString(R.string.decimalDurationFormat, minsStr);
        return durationStr;
    }

    /**
     * Rounds to the nearest multiple of minuteSlot with halves going up: with a slot of 15, 22
     * gives 15 and 23 gives 30. A slot of zero or less, or zero minutes, only truncates.
     */
    public static long roundMinutes(double minutes, int minuteSlot) {
        if (minuteSlot > 0 && minutes != 0) {
            long modulo = ((long) minutes) % minuteSlot;
            minutes -= modulo;
            if (modulo >= minuteSlot / 2f) {
                minutes += minuteSlot;
            }
        }
        return (long) minutes;
    }

    public static AppSettings getSettings(Context context) {
        AppComponent dh = SoundUtilsKt.getEasyHours(context).getComponent();
        AppSettings st = dh.getSettings();
        return st;
    }
}
