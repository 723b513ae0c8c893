/*
 * Turns dates, addresses and currency amounts into display text, using the device locale, its
 * 12/24-hour setting and its date-field order. formatDate(Date) chooses a relative label (today,
 * yesterday), a month-day form for the current year, or a full short date, and then appends the
 * time. formatDate(Long) gives date plus time, or an empty string for null. Most of the work is in
 * the static DateFormats helpers. They read pattern resources, ask the platform or ICU for the
 * locale's best pattern, and then reorder year, month and day to match the user's order. The
 * address helpers trim each part to null, drop the empty ones and join the rest.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ibm.icu.text.DateTimePatternGenerator;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;
import com.ralnenex.handsfreetime.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

@Singleton
public final class RelativeDateFormatter {
    /**
     * These letters are the SimpleDateFormat pattern letters for year, month and day. They are
     * also the chars that getDateFormatOrder returns. So the same three values serve both to
     * search a pattern and to look up the user's expected order.
     */
    private static char yearChar = 'y';
    private static char monthChar = 'M';
    private static char dayChar = 'd';

    /**
     * All DateFormats methods are static, so this shared instance carries no state.
     */
    public static final DateFormats dateFormats = new DateFormats((byte) 0);

    public Context context;

    private AppSettings settings;

    public static final char getYearChar() {
        return yearChar;
    }

    public static final char getMonthChar() {
        return monthChar;
    }

    public static final char getDayChar() {
        return dayChar;
    }

    /**
     * Dagger builds this class through RelativeDateFormatter_Factory, passing the context and
     * settings its providers supply.
     */
    @Inject
    public RelativeDateFormatter(Context context, AppSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Checks run from the narrowest range outward: today, then the calendar day before today, then
     * the current calendar year, and anything else gets the full short date. A future date later
     * this year also lands in the month-day branch. For example, a date three weeks ago in the
     * same year gives the short month-day text, and one from last December, seen in January, gives
     * the full short date.
     */
    public final String formatDate(Date date) {
        Context itContext = context;
        String value;
        if (DateUtils.isToday(date.getTime())) {
            value = itContext.getString(R.string.today);
        } else {
            long time = date.getTime();
            // Two separate Calendar instances are needed because add on the second one mutates it
            // in place. Sharing one would move the start of today as well.
            Calendar startOfToday = CalendarRanges.CalendarUtil.truncate(Calendar.getInstance(), Calendar.DAY_OF_MONTH);
            Calendar startOfYesterday = CalendarRanges.CalendarUtil.truncate(Calendar.getInstance(), Calendar.DAY_OF_MONTH);
            startOfYesterday.add(Calendar.DAY_OF_MONTH, -1);

            // The window is half-open, from the start of yesterday up to but not including the
            // start of today, so a time at exactly midnight today never counts as yesterday.
            if (startOfYesterday.getTimeInMillis() <= time && time < startOfToday.getTimeInMillis()) {
                value = itContext.getString(R.string.yesterday);
            } else {
                long time1 = date.getTime();
                // This uses the same half-open pattern one level up: the start of this year
                // inclusive to the start of next year exclusive.
                Calendar startOfYear = CalendarRanges.CalendarUtil.truncate(Calendar.getInstance(), Calendar.YEAR);
                Calendar startOfNextYear = CalendarRanges.CalendarUtil.truncate(Calendar.getInstance(), Calendar.YEAR);
                startOfNextYear.add(Calendar.YEAR, 1);

                if (startOfYear.getTimeInMillis() <= time1 && time1 < startOfNextYear.getTimeInMillis()) {
                    value = DateFormats.getShortMonthDayFormat(itContext).format(date);
                } else {
                    value = DateFormats.getShortDateFormat(itContext).format(date);
                }
            }
        }

        // Whatever label was chosen, even "today", is passed with the short time into the
        // dateAtTimeFormat resource. Every result therefore carries a time.
        String receiver$2 = itContext.getResources().getString(R.string.dateAtTimeFormat, value,
                DateFormats.getShortTimeFormat(itContext).format(date));
        return receiver$2;
    }

    /**
     * The Long is epoch milliseconds. Null reaches getDateTimeFormat as a null Date and comes back
     * as an empty string.
     */
    public final String formatDate(Long date) {
        Context itContext = context;
        return DateFormats.getDateTimeFormat(itContext, date != null ? new Date(date) : null);
    }

    public static final class DateFormats {

        private DateFormats() {
        }

        /**
         * The byte argument is ignored; this constructor only delegates to the private one.
         */
        public DateFormats(byte marker) {
            this();
        }

        /**
         * The 24-hour or 12-hour pattern resource is picked from the device setting at each call.
         * A new SimpleDateFormat is made each time, so callers never share one instance.
         */
        public static DateFormat getShortTimeFormat(Context context) {
            String format = context.getString(
                    android.text.format.DateFormat.is24HourFormat(context)
                            ? R.string.shortTimeFormat_24
                            : R.string.shortTimeFormat_12);
            return new SimpleDateFormat(format, Locale.getDefault());
        }

        /**
         * The resource pattern is passed through getBestPattern, so the final field order follows
         * the locale and the user's date order rather than the resource text.
         */
        public static DateFormat getShortMonthDayFormat(Context context) {
            String defaultPattern = context.getString(R.string.shortMonthDayFormat);
            return getBestPattern(context, defaultPattern);
        }

        public static DateFormat getShortDateFormat(Context context) {
            String defaultPattern = context.getString(R.string.shortDateFormat);
            return getBestPattern(context, defaultPattern);
        }

        /**
         * Turns a pattern from resources into the locale's preferred pattern, then checks the
         * year, month and day fields against the user's date order. If two or more of them are out
         * of place, it swaps whole field runs until the relative order matches. The result is a
         * SimpleDateFormat in the default locale.
         */
        public static DateFormat getBestPattern(Context context, String defaultPattern) {
            Locale locale = Locale.getDefault();
            String skeleton;
            // From API 18 the platform's getBestDateTimePattern is used. Older devices get the
            // same kind of answer from ICU's DateTimePatternGenerator for the same locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                skeleton = android.text.format.DateFormat.getBestDateTimePattern(locale, defaultPattern);
            } else {
                DateTimePatternGenerator generator = DateTimePatternGenerator.getInstance(ULocale.forLocale(locale));
                skeleton = generator.getBestPattern(defaultPattern);
            }
            // Swap differing fields to be set in expected order
            int indexYear = StringsKt.indexOf(skeleton, getYearChar(), 0, false);
            // Each index is the first occurrence of the letter with ignoreCase false, so lowercase
            // m (minutes) is never taken for month. A missing letter gives -1.
            int indexMonth = StringsKt.indexOf(skeleton, getMonthChar(), 0, false);
            int indexDay = StringsKt.indexOf(skeleton, getDayChar(), 0, false);
            boolean hasYear = indexYear >= 0;
            boolean hasMonth = indexMonth >= 0;
            boolean hasDay = indexDay >= 0;
            // This counts how many of the three fields appear. With zero or one field there is no
            // order to fix, and the pattern is used as returned.
            int count = 0;
            if (hasYear) count++;
            if (hasMonth) count++;
            if (hasDay) count++;
            // Only reorder when at least two of the fields are present
            if (count > 1) {
                // getDateFormatOrder returns the user's date order as chars, such as M, d, y. Each
                // indexOf gives that field's expected rank, or -1 if the array lacks it.
                char[] expectedOrder = android.text.format.DateFormat.getDateFormatOrder(context);
                int expectedIndexYear = ArraysKt.indexOf(expectedOrder, getYearChar());
                int expectedIndexMonth = ArraysKt.indexOf(expectedOrder, getMonthChar());
                int expectedIndexDay = ArraysKt.indexOf(expectedOrder, getDayChar());

                // Sorting the three first-occurrence indexes turns positions into ranks, and a
                // missing field sorts first as -1. For "d MMM y" the sorted values are 0, 2, 6,
                // giving day rank 0, month rank 1 and year rank 2. For "MMM d" they are -1, 0, 4,
                // so month gets rank 1 and day rank 2.
                Integer[] allFields = new Integer[]{indexYear, indexMonth, indexDay};
                Arrays.sort(allFields);
                int positionYear = indexYear == -1
                        ? -1 : ArraysKt.indexOf((Object[]) allFields, Integer.valueOf(indexYear));
                int positionMonth = indexMonth == -1
                        ? -1 : ArraysKt.indexOf((Object[]) allFields, Integer.valueOf(indexMonth));
                int positionDay = indexDay == -1
                        ? -1 : ArraysKt.indexOf((Object[]) allFields, Integer.valueOf(indexDay));

                // The pattern is kept unchanged only when all three ranks equal their expected
                // ranks. A single mismatch sends it through the swap passes.
                boolean isOrderCorrect = positionYear == expectedIndexYear && positionMonth == expectedIndexMonth && positionDay == expectedIndexDay;
                if (!isOrderCorrect) {
                    // Every swap below measures indexes on the pattern as changed by any earlier
                    // swap.
                    StringBuilder builder = new StringBuilder(skeleton);
                    // Swap all unexpected ordering in order
                    // of year, month, day
                    if (expectedIndexYear != -1) {
                        // The year pass runs only if year is present and out of rank. For each
                        // field expected after year that currently starts before it, the two runs
                        // are handed to RangeSwapper. Month is checked before day, and positions
                        // are re-measured on the builder each time.
                        if (hasYear && positionYear != expectedIndexYear) {
                            if (expectedIndexYear < expectedIndexMonth) {
                                if (hasMonth && startOf(builder, getYearChar()) > startOf(builder, getMonthChar())) {
                                    RangeSwapper.swapRanges(
                                            builder, startOf(builder, getMonthChar()), endOf(builder, getMonthChar()),
                                            startOf(builder, getYearChar()), endOf(builder, getYearChar()));
                                }
                            }
                            if (expectedIndexYear < expectedIndexDay) {
                                if (hasDay && startOf(builder, getYearChar()) > startOf(builder, getDayChar())) {
                                    RangeSwapper.swapRanges(
                                            builder, startOf(builder, getDayChar()), endOf(builder, getDayChar()),
                                            startOf(builder, getYearChar()), endOf(builder, getYearChar()));
                                }
                            }
                        }
                    }
                    // The month pass follows the same rule. For example, with order M, d, y and
                    // pattern "d MMM y", year already has rank 2 and is skipped. Month has rank 1
                    // but expects 0, and it starts at 2, after day at 0. So the day run from 0 to
                    // 1 and the month run from 2 to 5 are passed to swapRanges.
                    if (expectedIndexMonth != -1) {
                        if (hasMonth && positionMonth != expectedIndexMonth) {
                            if (expectedIndexMonth < expectedIndexDay) {
                                if (hasDay && startOf(builder, getMonthChar()) > startOf(builder, getDayChar())) {
                                    RangeSwapper.swapRanges(
                                            builder, startOf(builder, getDayChar()), endOf(builder, getDayChar()),
                                            startOf(builder, getMonthChar()), endOf(builder, getMonthChar()));
                                }
                            }
                            if (expectedIndexMonth < expectedIndexYear) {
                                if (hasYear && startOf(builder, getMonthChar()) > startOf(builder, getYearChar())) {
                                    RangeSwapper.swapRanges(
                                            builder, startOf(builder, getYearChar()), endOf(builder, getYearChar()),
                                            startOf(builder, getMonthChar()), endOf(builder, getMonthChar()));
                                }
                            }
                        }
                    }
                    // The day pass runs last, with the same guards, against year and then month.
                    if (expectedIndexDay != -1) {
                        if (hasDay && positionDay != expectedIndexDay) {
                            if (expectedIndexDay < expectedIndexYear) {
                                if (hasYear && startOf(builder, getDayChar()) > startOf(builder, getYearChar())) {
                                    RangeSwapper.swapRanges(
                                            builder, startOf(builder, getYearChar()), endOf(builder, getYearChar()),
                                            startOf(builder, getDayChar()), endOf(builder, getDayChar()));
                                }
                            }
                            if (expectedIndexDay < expectedIndexMonth) {
                                if (hasMonth && startOf(builder, getDayChar()) > startOf(builder, getMonthChar())) {
                                    RangeSwapper.swapRanges(
                                            builder, startOf(builder, getMonthChar()), endOf(builder, getMonthChar()),
                                            startOf(builder, getDayChar()), endOf(builder, getDayChar()));
                                }
                            }
                        }
                    }
                    // The rebuilt text replaces the pattern only when a swap pass ran. Otherwise
                    // the best pattern is used as returned.
                    skeleton = builder.toString();
                }
            }
            return new SimpleDateFormat(skeleton, locale);
        }

        /**
         * This gives the start of a field's run: the first occurrence of its letter, or -1 when
         * absent. Callers check the matching has-flag before using it.
         */
        private static int startOf(StringBuilder builder, char field) {
            return builder.indexOf(String.valueOf(field));
        }

        /**
         * This gives the exclusive end of the run: one past the last occurrence of the letter. For
         * "MMM" starting at index 2 the end is 5. The run is treated as contiguous from startOf to
         * here.
         */
        private static int endOf(StringBuilder builder, char field) {
            return builder.lastIndexOf(String.valueOf(field)) + 1;
        }

        /**
         * The user's chosen date format from settings goes through the same best-pattern and
         * reordering steps as the resource patterns.
         */
        public static DateFormat getUserDateFormat(Context context) {
            return getBestPattern(context, SoundUtilsKt.getEasyHours(context).getComponent().getSettings().getDateFormat());
        }

        /**
         * The date part uses the short date pattern and the time part the 12/24-hour short time
         * pattern. Both go into the dateTimeFormat resource.
         */
        public static String getDateTimeFormat(Context context, Date date) {
            return date == null ? (""): (context.getResources().getString(R.string.dateTimeFormat, getShortDateFormat(context).format(date), getShortTimeFormat(context).format(date)));
        }

        /**
         * This joins the same parts as formatStreetAddress but with no street part, so it starts
         * at the locality.
         */
        public static String formatAddress(Address address) {
            return joinAddress(null, address.getLocality(), address.getAdminArea(), address.getPostalCode(),
                    address.getCountryName());
        }

        /**
         * The house number and street name are joined with a single space. If both are missing the
         * join gives an empty string, which trimToNull turns into null so no street part appears.
         */
        public static String formatStreetAddress(Address address) {
            String street = CollectionsKt.joinToString((Iterable) ArraysKt.filterNotNull(new String[]{
                    trimToNull(address.getSubThoroughfare()),
                    trimToNull(address.getThoroughfare())}), " ", "", "", -1, "...", null);
            return joinAddress(trimToNull(street), address.getLocality(), address.getAdminArea(),
                    address.getPostalCode(), address.getCountryName());
        }

        /**
         * Generates a pretty address representation for displaying to the user: the non-empty
         * parts joined by commas, with admin area and postal code sharing one part.
         */
        public static String joinAddress(String street, String locality, String adminArea, String postalCode, String countryName) {
            // Admin area and postal code form one part separated by a space, so neither gets its
            // own comma. For example, locality "Springfield", admin area "IL", postal code "62701"
            // and country "USA" give "Springfield, IL 62701, USA".
            String areaAndPostalCode = CollectionsKt.joinToString((Iterable) ArraysKt.filterNotNull(new String[]{
                    trimToNull(adminArea), trimToNull(postalCode)}), " ", "", "", -1, "...", null);
            // Every part is trimmed to null first and the nulls are filtered out. Missing or blank
            // parts therefore leave no empty segment or doubled comma.
            String joined = CollectionsKt.joinToString((Iterable) ArraysKt.filterNotNull(new String[]{
                    trimToNull(street),
                    trimToNull(locality),
                    trimToNull(areaAndPostalCode),
                    trimToNull(countryName)}), ", ", "", "", -1, "...", null);
            // Trimming to empty means that when every part is missing the result is "", never
            // null.
            CharSequence trimmed = trimToEmpty(joined);
            // Compress multiple whitespace characters into one, traditional space
            return new Regex("\\s+").replace(trimmed, " ");
        }

        /**
         * The first non-empty choice wins in this order: number plus street, feature name,
         * premises, locality, sub-admin area, then admin area. The result is trimmed to empty, so
         * it is never null.
         */
        public static String formatShortAddress(Address address) {
            String formatted = CollectionsKt.joinToString((Iterable) ArraysKt.filterNotNull(new String[]{
                    trimToNull(address.getSubThoroughfare()),
                    trimToNull(address.getThoroughfare())}), " ", "", "", -1, "...", null);
            // A result that is only the house number, with no street name, is treated as too vague
            // and replaced by the feature name. For example, "12" alone equals the
            // sub-thoroughfare and falls through.
            if (TextUtils.isEmpty(formatted) || TextUtils.equals(formatted, address.getSubThoroughfare())) {
                formatted = trimToNull(address.getFeatureName());
            }
            if (TextUtils.isEmpty(formatted)) {
                formatted = trimToNull(address.getPremises());
            }
            if (TextUtils.isEmpty(formatted)) {
                formatted = trimToNull(address.getLocality());
            }
            if (TextUtils.isEmpty(formatted)) {
                formatted = address.getSubAdminArea();
            }
            return trimToEmpty(TextUtils.isEmpty(formatted) ? address.getAdminArea() : formatted);
        }

        /**
         * Trims the text and returns null when nothing is left.
         */
        public static String trimToNull(CharSequence charSequence) {
            // For example, "  Main St " gives "Main St", while "   " and null both give null.
            String stripped = null;
            if (charSequence != null) {
                stripped = charSequence.toString().trim();
                if (stripped.length() == 0) {
                    stripped = null;
                }
            }
            return stripped;
        }

        /**
         * Trims the text and returns an empty string for null.
         */
        public static String trimToEmpty(CharSequence charSequence) {
            // This differs from trimToNull only for blank or null input. Blank text gives "", and
            // null gives "" instead of null.
            if (charSequence != null) {
                return charSequence.toString().trim();
            }
            return "";
        }

        /**
         * Builds the currency format from the currency settings.
         */
        public static NumberFormat getCurrencyFormat(Context context) {
            // The locale from the currency settings controls grouping and symbol placement, and
            // the currency set next controls which symbol and code are shown.
            LocaleCurrency currencyData = SoundUtilsKt.getEasyHours(context).getComponent().getSettings().getLocaleCurrency();
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(currencyData.getLocale());
            numberFormat.setCurrency(currencyData.getCurrency());
            return numberFormat;
        }

        /**
         * A fresh NumberFormat is built from the current settings on every call, so a changed
         * currency setting takes effect at the next call.
         */
        public static String formatCurrency(Context context, double currency) {
            return getCurrencyFormat(context).format(currency);
        }

        /**
         * The input must not be null, because length() is called first. Empty text and text that
         * Double rejects both give 0. For example, "3.5" gives 3.5, while "" and "abc" give 0.0.
         */
        public static double parseDouble(CharSequence stringField) {
            if (stringField.length() > 0) {
                try {
                    return Double.valueOf(stringField.toString());
                } catch (NumberFormatException ignored) {
                    // See below
                }
            }
            // Be forgiving, and fall through to default of zero
            return 0;
        }

        /**
         * Zero fraction digits gives a scale of 1.0.
         */
        public static double getCurrencyScale(NumberFormat numberFormat) {
            // A maximum of 2 fraction digits gives a scale of 100.0.
            return Math.pow(10.0, numberFormat.getMaximumFractionDigits());
        }
    }
}
