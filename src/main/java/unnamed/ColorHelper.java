/*
 * Color helpers: one picks a readable text color resource for a background color, one formats a
 * color as hex, and one parses a string into a color or null.
 */
package unnamed;

import android.graphics.Color;

import com.ralnenex.handsfreetime.R;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ColorHelper {
    /** Picks a light or dark color resource depending on the relative luminance of the given color. */
    public static final int contrastTextColor(int i) {
        double d;
        // Each channel is scaled to 0..1 and linearized with the sRGB transfer function before the
        // Rec. 709 luminance weights are applied.
        double red = ((double) Color.red(i)) / 255.0d;
        if (red < 0.03928d) {
            d = red / 12.92d;
        } else {
            d = Math.pow((red + 0.055d) / 1.055d, 2.4d);
        }
        double green = ((double) Color.green(i)) / 255.0d;
        if (green < 0.03928d) {
            green /= 12.92d;
        } else {
            green = Math.pow((green + 0.055d) / 1.055d, 2.4d);
        }
        double blue = ((double) Color.blue(i)) / 255.0d;
        if (blue < 0.03928d) {
            blue /= 12.92d;
        } else {
            blue = Math.pow((blue + 0.055d) / 1.055d, 2.4d);
        }
        // White gives luminance 1.0 and so dark_color; black gives 0 and light_color. The weighted
        // sum is narrowed to float before the comparison with 0.5.
        return (float) ((0.2126d * d) + (0.7152d * green) + (0.0722d * blue)) < 0.5d ? R.color.light_color : R.color.dark_color;
    }

    public static final String formatHex(int i) {
        // Alpha is dropped and each channel becomes two lowercase hex digits, so red 255, green 0,
        // blue 128 gives #ff0080.
        String format = String.format("#%1$02x%2$02x%3$02x", Arrays.copyOf(new Object[]{Integer.valueOf(Color.red(i)), Integer.valueOf(Color.green(i)), Integer.valueOf(Color.blue(i))}, 3));
        Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
        return format;
    }

    public static Integer parseColor(String s) {
        return ColorUtils.parseColorOrDefault(s, null);
    }
}
