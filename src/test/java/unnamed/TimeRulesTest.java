/*
 * Checks the range, duration and currency helpers against fixed local times in 2024, a leap year.
 * at builds a time from a zero-based month and full clock fields, and day gives that date's
 * midnight. Settings are written through the component's AppSettings before the helpers are
 * called. The duration test calls resetFormatters after changing the hours format, so the
 * following call uses the new format.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.CalendarRanges.CalendarUtil;

/**
 * The date-range, duration and currency rules that the dashboards (D1-D4), reports (E) and job
 * list (A1) rest on, with the settings behind them (K1, K3).
 */
@RunWith(RobolectricTestRunner.class)
public class TimeRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppSettings settings = SoundUtilsKt.getEasyHours(context).getComponent().getSettings();

    /** A local time in 2024; month is zero-based. */
    private static long at(int month, int day, int hour, int minute, int second, int millis) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, month, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, millis);
        return c.getTimeInMillis();
    }

    private static long day(int month, int day) {
        return at(month, day, 0, 0, 0, 0);
    }

    @Test
    public void weekStartsOnTheSetDay() {
        // With Monday first, Sunday 19 May belongs to the week from Monday 13 May to 19 May
        // 23:59:59.999. getNext and getPrevious give the neighbouring weeks' Monday midnights, 20
        // May and 6 May.
        settings.setFirstDayOfWeek(Calendar.MONDAY);
        RangeOfWeek week = new RangeOfWeek(context, at(Calendar.MAY, 19, 15, 0, 0, 0)); // a Sunday
        assertEquals(day(Calendar.MAY, 13), week.getStartMillis());
        assertEquals(at(Calendar.MAY, 19, 23, 59, 59, 999), week.getEndMillis());
        assertEquals(day(Calendar.MAY, 20), week.getNext());
        assertEquals(day(Calendar.MAY, 6), week.getPrevious());
        // setStart moves the range to the week holding the given time, snapping 08:00 on Monday 20
        // May back to that day's midnight.
        week.setStart(at(Calendar.MAY, 20, 8, 0, 0, 0)); // a Monday
        assertEquals(day(Calendar.MAY, 20), week.getStartMillis());
        assertEquals(at(Calendar.MAY, 26, 23, 59, 59, 999), week.getEndMillis());
    }

    @Test
    public void monthAndDayBoundsAndMinuteRounding() {
        // 2024 is a leap year, so February ends on the 29th and size counts 29 days.
        MonthRange february = new MonthRange(at(Calendar.FEBRUARY, 10, 12, 0, 0, 0));
        assertEquals(day(Calendar.FEBRUARY, 1), february.getStartMillis());
        assertEquals(at(Calendar.FEBRUARY, 29, 23, 59, 59, 999), february.getEndMillis());
        assertEquals(29, february.size());
        assertEquals(day(Calendar.MARCH, 1), february.getNext());
        assertEquals(day(Calendar.JANUARY, 1), february.getPrevious());
        // The date pickers' month wheels keep the day inside the month picked.
        assertEquals(day(Calendar.FEBRUARY, 29), DatePopup.setMonth(new Date(day(Calendar.JANUARY, 31)), Calendar.FEBRUARY).getTime());
        assertEquals(day(Calendar.FEBRUARY, 29), DateRangePopup.access$dateWithMonth(new Date(day(Calendar.MARCH, 31)), Calendar.FEBRUARY).getTime());
        // An end before the start moves to the start's day, and the end day wheel shows it.
        DateRangePopup range = new DateRangePopup(new ContextThemeWrapper(context, R.style.AppTheme), new Date(day(Calendar.MARCH, 30)), new Date(day(Calendar.FEBRUARY, 10)));
        assertEquals(29, ((WheelPicker) range.getContentView().findViewById(R.id.endDayView)).getSelectedItemPosition());

        RangeOfDay today = new RangeOfDay(at(Calendar.MAY, 15, 13, 45, 0, 0));
        assertEquals(day(Calendar.MAY, 15), today.getStartMillis());
        assertEquals(at(Calendar.MAY, 15, 23, 59, 59, 999), today.getEndMillis());
        assertEquals(day(Calendar.MAY, 16), today.getNext());

        // roundToMinute goes to the nearest minute: 12:00:45.600 rounds up to 12:01 and
        // 12:00:29.400 rounds down to 12:00.
        assertEquals(at(Calendar.MAY, 15, 12, 1, 0, 0),
                CalendarUtil.roundToMinute(at(Calendar.MAY, 15, 12, 0, 45, 600)).getTimeInMillis());
        assertEquals(at(Calendar.MAY, 15, 12, 0, 0, 0),
                CalendarUtil.roundToMinute(at(Calendar.MAY, 15, 12, 0, 29, 400)).getTimeInMillis());
    }

    /** Duration text follows the hours format chosen on Personalize; rounding goes half up. */
    @Test
    public void durationTextAndRounding() {
        // formatDuration takes minutes: 125.9 shows as 2:05 in the format set before the change,
        // so the fraction is dropped rather than rounded up to 2:06.
        assertEquals("2:05", DurationUtils.formatDuration(context, 125.9));
        // The hours format is stored as the resource id of the decimal format. After the reset, 90
        // minutes reads 1.5h.
        settings.put(settings.sharedPreferences, AppSettings.hoursFormatKey(), R.string.decimalDurationFormat);
        settings.resetFormatters();
        assertEquals("1.5h", DurationUtils.formatDuration(context, 90));

        // Minutes round to a multiple of the step, halves going up. 37 is 2.47 steps of 15, so it
        // rounds to 30; 38 is 2.53 steps, so it rounds to 45. A step of 0 only drops the fraction:
        // 37.9 gives 37.
        assertEquals(30, DurationUtils.roundMinutes(37, 15));
        assertEquals(45, DurationUtils.roundMinutes(38, 15));
        assertEquals(37, DurationUtils.roundMinutes(37.9, 0));
    }

    /** Amounts are formatted in the currency stored by the currency chooser (K3), else USD. */
    @Test
    public void currencyTextFollowsStoredCurrency() {
        // With no currency stored, amounts use the US dollar sign and grouping.
        assertEquals("$1,234.50", RelativeDateFormatter.DateFormats.formatCurrency(context, 1234.5));
        Map<String, Object> choice = new HashMap<>();
        choice.put(AppSettings.currencyNameKey(), Locale.UK.getDisplayName());
        choice.put(AppSettings.currencyCodeKey(), "EUR");
        // saveAll writes the name and the code in one call. The result switches to the euro sign
        // while the grouping stays the same.
        settings.saveAll(settings.sharedPreferences, choice);
        assertEquals("€1,234.50", RelativeDateFormatter.DateFormats.formatCurrency(context, 1234.5));
    }
}
