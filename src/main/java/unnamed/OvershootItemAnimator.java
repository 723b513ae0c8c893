/*
 * Animates RecyclerView item changes with a mild overshoot. A change that keeps the same holder is
 * animated as a move instead of through the base change animation.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public final class OvershootItemAnimator extends BaseItemAnimator {
    @Override
    public final boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, final int toLeft, final int toTop) {
        return (oldHolder == null ? newHolder == null : oldHolder.equals(newHolder)) ? this.animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop) : super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
    }

    public OvershootItemAnimator() {
        // A tension of 1.0 overshoots less than the interpolator's default of 2.0.
        super((Interpolator)(new OvershootInterpolator(1.0F)));
    }
}
