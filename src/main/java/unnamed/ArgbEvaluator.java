/*
 * Colour TypeEvaluator for animators that blends two packed ARGB Integer values. getInstance hands
 * out one shared instance, which works because the class holds no state.
 */
package unnamed;

import android.animation.TypeEvaluator;

public final class ArgbEvaluator implements TypeEvaluator {
    private static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return INSTANCE;
    }

    // Interpolates colour channels in linear space (gamma 2.2) and alpha linearly.
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be boxed Integers, or these casts throw ClassCastException.
        int a = (Integer) startValue;
        float startA = (float)(a >>> 24) / 255.0F;
        int r = (Integer) startValue;
        float startR = (float)Math.pow((float)(r >> 16 & 255) / 255.0F, 2.2D);
        float startG = (float)Math.pow((float)(r >> 8 & 255) / 255.0F, 2.2D);
        float startB = (float)Math.pow((float)(r & 255) / 255.0F, 2.2D);
        int endArgb = (Integer) endValue;
        float endA = (float)(endArgb >>> 24) / 255.0F;
        int endRgb = (Integer) endValue;
        float endR = (float)Math.pow((float)(endRgb >> 16 & 255) / 255.0F, 2.2D);
        float endG = (float)Math.pow((float)(endRgb >> 8 & 255) / 255.0F, 2.2D);
        float endB = (float)Math.pow((float)(endRgb & 255) / 255.0F, 2.2D);
        startA += fraction * (endA - startA);
        startR += fraction * (endR - startR);
        startG += fraction * (endG - startG);
        startB += fraction * (endB - startB);
        // 0.4545... is 1/2.2, which undoes the gamma step. Example: fraction 0.5 from 0xFF000000
        // to 0xFFFFFFFF blends linear 0 and 1 to 0.5, giving 0.5^(1/2.2)*255 ≈ 186, so the result
        // is 0xFFBABABA.
        startR = (float)Math.pow((double)startR, 0.45454545454545453D) * 255.0F;
        startG = (float)Math.pow((double)startG, 0.45454545454545453D) * 255.0F;
        startB = (float)Math.pow((double)startB, 0.45454545454545453D) * 255.0F;
        startA = startA * 255.0F;
        // Opaque alpha 255 shifted left 24 sets the sign bit, so opaque colours come out as
        // negative ints.
        return Math.round(startA) << 24 | Math.round(startR) << 16 | Math.round(startG) << 8 | Math.round(startB);
    }
}
