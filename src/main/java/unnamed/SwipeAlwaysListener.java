/*
 * Swipe denier that refuses every swipe; TagAdapter adds its shared instance to rows that have no
 * delete callback.
 */
package unnamed;

import android.view.MotionEvent;

import com.daimajia.swipe.SwipeLayout;

final class SwipeAlwaysListener implements SwipeLayout.SwipeDenier {
    public static final SwipeAlwaysListener INSTANCE = new SwipeAlwaysListener();

    @Override
    public final boolean shouldDenySwipe(MotionEvent ev) {
        return true;
    }
}
