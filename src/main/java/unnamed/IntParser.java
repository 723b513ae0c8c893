package unnamed;

import kotlin.text.StringsKt;

public final class IntParser {
    public static final IntParser INSTANCE = new IntParser();

    private IntParser() {}

    /**
     * Returns null for null input, for blank input, and for text parseInt
     * rejects, such as "12.5" or values outside int range.
     */
    private static Integer parseInteger(CharSequence stringInt) {
        Integer number = null;
        if (stringInt != null && !StringsKt.isBlank(stringInt))
            try {
                number = Integer.parseInt(String.valueOf(stringInt));
            } catch (NumberFormatException ignored) {
                // Not a number, leave it null
            }
        return number;
    }

    public static int parseIntOrDefault(CharSequence stringInt, int defaultValue) {
        Integer number = parseInteger(stringInt);
        return number != null ? number : defaultValue;
    }
}
