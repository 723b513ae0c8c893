/*
 * Static helpers that tint drawables, read colors, dimensions and drawables from the current theme
 * with resource fallbacks, convert dp to pixels, and color a SwitchCompat by its checked state.
 * Most tint helpers load a drawable, resolve a color through resources or resolveThemeColor, and
 * pass both to tintDrawable.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;

import com.ralnenex.handsfreetime.R;

public final class ThemeUtils {

    public static final ThemeUtils INSTANCE = new ThemeUtils();

    private ThemeUtils() {
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // Wrapping and mutating before tinting keeps the tint from spreading to other drawables
        // loaded from the same resource; a null input returns null.
        drawable = drawable != null ? DrawableCompat.wrap(drawable) : null;
        if (drawable != null) {
            Drawable mutated = drawable.mutate();
            DrawableCompat.setTint(mutated, color);
        }
        return drawable;
    }

    public static Drawable strokeDrawable(Drawable drawable, int strokeWidth, int color) {
        // A GradientDrawable becomes an outline, with a stroke in the color and a transparent
        // fill; any other drawable is tinted whole instead.
        if (drawable instanceof GradientDrawable) {
            drawable.mutate();
            ((GradientDrawable) drawable).setStroke(strokeWidth, color);
            ((GradientDrawable) drawable).setColor(0);
        } else {
            drawable = tintDrawable(drawable, color);
        }
        return drawable;
    }

    public static Drawable getActionTintedDrawable(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        int color = resolveThemeColor(context, R.attr.actionColor, R.color.actionColor);
        return tintDrawable(drawable, color);
    }

    public static Drawable tintResourceDrawable(Context context, int drawableRes, int colorRes) {
        return tintDrawable(ContextCompat.getDrawable(context, drawableRes), ContextCompat.getColor(context, colorRes));
    }

    public static Drawable tintWithAttr(Context context, int drawableRes, int colorAttr, int fallbackColorRes) {
        return tintDrawable(ContextCompat.getDrawable(context, drawableRes), resolveThemeColor(context, colorAttr, fallbackColorRes));
    }

    public static float getListItemHeight(Context context, float fallback) {
        // Reads the theme's large preferred list item height and returns fallback when the
        // attribute is unset.
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]
        {R.attr.listPreferredItemHeightLarge});
        try {
            fallback = array.getDimension(0, fallback);
        } finally {
            // Recycling in finally releases the TypedArray even when the read throws.
            array.recycle();
        }

        return fallback;
    }

    public static int resolveThemeColor(Context context, int colorAttr, int fallbackColorRes) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]
        {colorAttr});
        try {
            // A fallback of 0 stays 0 because it names no resource; otherwise it becomes that
            // resource's color. The theme attribute, when set, overrides either value.
            if (fallbackColorRes == 0) {
                fallbackColorRes = 0;
            } else {
                fallbackColorRes = ContextCompat.getColor(context, fallbackColorRes);
            }
            fallbackColorRes = array.getColor(0, fallbackColorRes);
        } finally {
            array.recycle();
        }
        return fallbackColorRes;
    }

    public static Drawable getNavigationIcon(Context context) {
        Drawable icon = null;
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]
        {R.attr.navigationIcon});
        try {
            icon = array.getDrawable(0);
        } finally {
            array.recycle();
        }

        return icon;
    }

    public static int getDefaultColor(Context context) {
        // Takes the first entry of the colors array, so an empty array throws.
        return context.getResources().getIntArray(R.array.colors)[0];
    }

    /**
     * Example: at density 2.0 with 10 dp, the result is (int)(20 + 0.5) = 20 px; when
     * isLayoutSizeAtLeast(4) holds, density becomes 3.0 and the result is 30 px. Adding 0.5 rounds
     * positive values to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        float density = metrics.density;
        // scale up on extra large screens
        if (configuration.isLayoutSizeAtLeast(4)) {
            density *= 1.5F;
        }
        return (int) (density * dp + 0.5F);
    }

    /**
     * Checked: the thumb and track both use the given color. Unchecked: the thumb uses
     * colorSwitchThumbNormal and the track uses the theme foreground color, each 0 when the
     * attribute is missing.
     */
    public static void tintSwitch(SwitchCompat switchCompat, int color) {
        int trackColor;
        if (!switchCompat.isChecked()) {
            Context context = switchCompat.getContext();
            color = resolveThemeColor(context, R.attr.colorSwitchThumbNormal, 0);
        }
        Drawable track = switchCompat.getTrackDrawable();
        if (switchCompat.isChecked()) {
            trackColor = color;
        } else {
            Context context = switchCompat.getContext();
            trackColor = resolveThemeColor(context, android.R.attr.colorForeground, 0);
        }

        // The track keeps 30% of its color's alpha; for example, alpha 255 becomes round(76.5) =
        // 77.
        DrawableCompat.setTint(track, android.support.v4.graphics.ColorUtils.setAlphaComponent(trackColor, Math.round((float) Color.alpha(trackColor) * 0.3F)));
        Drawable thumb = switchCompat.getThumbDrawable();
        DrawableCompat.setTint(thumb, color);
    }
}
