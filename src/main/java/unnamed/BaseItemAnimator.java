package unnamed;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * The support library's DefaultItemAnimator with moves that run on the given interpolator.
 */
public class BaseItemAnimator extends DefaultItemAnimator {
    private final Interpolator moveInterpolator;

    public BaseItemAnimator(Interpolator moveInterpolator) {
        this.moveInterpolator = moveInterpolator;
    }

    /**
     * DefaultItemAnimator puts its default interpolator back on the view's animator before it
     * queues any animation, and later runs the move on that same animator, so the interpolator set
     * here applies to this move only.
     */
    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        boolean pending = super.animateMove(holder, fromX, fromY, toX, toY);
        if (pending) {
            holder.itemView.animate().setInterpolator(moveInterpolator);
        }
        return pending;
    }
}
