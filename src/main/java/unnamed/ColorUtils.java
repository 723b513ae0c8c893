/*
 * Parses color strings with Android's Color.parseColor, falling back to a default that the caller
 * supplies.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

public final class ColorUtils {
    public static final unnamed.ColorUtils INSTANCE = new unnamed.ColorUtils();

    private ColorUtils() {
    }

    public static Integer parseColor(CharSequence str) {
        return parseColorOrDefault(str, null);
    }

    public static Integer parseColorOrDefault(CharSequence str, Integer num) {
        Integer num2;
        Integer num3 = null;
        // Null or empty input skips parsing. An unrecognized string makes parseColor throw
        // IllegalArgumentException, which is caught here. Both cases return the default, so "#zz"
        // yields num.
        if (!TextUtils.isEmpty(str)) {
            try {
                num3 = Integer.valueOf(Color.parseColor(String.valueOf(str)));
            } catch (IllegalArgumentException e) {
                num3 = null;
            }
        }
        if (num3 != null) {
            num2 = num3;
        } else {
            num2 = num;
        }
        return num2;
    }

    public static String toHexString(int i) {
        return ColorHelper.formatHex(i);
    }
}
