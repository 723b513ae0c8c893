package unnamed;

import com.daimajia.swipe.SwipeLayout;

/**
 * One shared, stateless instance whose callback answers true every time.
 */
final class SwipeAlwaysListener implements SwipeLayout.f {
    public static final SwipeAlwaysListener INSTANCE = new SwipeAlwaysListener();

    @Override
    public final boolean a() {
        return true;
    }
}
