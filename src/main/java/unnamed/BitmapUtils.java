/*
 * Renders a Drawable into a Bitmap, either at its intrinsic size or at an explicit width and
 * height, and wraps the result as a Google Maps BitmapDescriptor. toBitmapDescriptor is toBitmap
 * at intrinsic size, passed to BitmapDescriptorFactory.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class BitmapUtils {

    /**
     * Uses the intrinsic size, so a BitmapDrawable's own bitmap is wrapped directly without
     * drawing a copy.
     */
    public static final BitmapDescriptor toBitmapDescriptor(Drawable drawable) {
        BitmapDescriptor fromBitmap = BitmapDescriptorFactory.fromBitmap(toBitmap(drawable, null));
        Intrinsics.checkExpressionValueIsNotNull(fromBitmap, "BitmapDescriptorFactory.…omBitmap(this.toBitmap())");
        return fromBitmap;
    }

    /**
     * size.first is the width and size.second the height; null means intrinsic size. A BitmapDrawable with
     * no size returns its own bitmap rather than a copy.
     */
    public static final Bitmap toBitmap(Drawable drawable, Pair<Integer, Integer> size) {
        Bitmap bitmaps;

        if (drawable instanceof BitmapDrawable && size == null) {
            bitmaps = ((BitmapDrawable) drawable).getBitmap();
            Intrinsics.checkExpressionValueIsNotNull(bitmaps, "this.bitmap");
        } else {
            Integer right = size != null ? (Integer) size.getFirst() : null;
            // The lower bound of 1 matters because drawables without an intrinsic size report -1,
            // and createBitmap rejects sizes below 1; an intrinsic width of -1 gives a
            // 1-pixel-wide bitmap.
            int intValue = Math.max(1, right != null ? right : Integer.valueOf(drawable.getIntrinsicWidth()));
            Integer left = size != null ? (Integer) size.getSecond() : null;
            bitmaps = Bitmap.createBitmap(intValue, Math.max(1, left != null ? left : Integer.valueOf(drawable.getIntrinsicHeight())), Bitmap.Config.ARGB_8888);
            Intrinsics.checkExpressionValueIsNotNull(bitmaps, "Bitmap.createBitmap(Math… Bitmap.Config.ARGB_8888)");
            Canvas canvas = new Canvas(bitmaps);
            // Stretches the drawable to the whole canvas so it scales to the requested size; this
            // leaves new bounds set on the drawable itself.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmaps;
    }
}
