package unnamed;

import kotlin.text.StringsKt;

public final class LongParser {
    public static final LongParser INSTANCE = new LongParser();

    private LongParser() {
    }

    /**
     * Returns null for null input, for input the StringsKt.isBlank check rejects, and for text parseLong
     * rejects, such as "1.5" or values outside long range.
     */
    public static Long parseLong(CharSequence longString) {
        Long number = null;
        if (longString != null && !StringsKt.isBlank(longString))
            try {
                number = Long.parseLong(String.valueOf(longString));
            } catch (NumberFormatException ignored) {
                // Not a number, leave it null
            }
        return number;
    }

    public static long parseLongOrDefault(CharSequence longString, long defaultValue) {
        Long number = parseLong(longString);
        return number != null ? number : defaultValue;
    }
}
