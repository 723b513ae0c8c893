/*
 * Click handler for a job activity row's surface. Unless the row's swipe layout is open, it calls
 * the holder's edit listener with the activity and a bundle that
 * RevealAnimationKt.makeDefaultBundle builds from the surface view.
 */
package unnamed;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.model.JobActivity;

final class SwipeClickListener implements View.OnClickListener {
    final JobActivity activity;
    final JobActivityViewHolder viewHolder;
    final int position;

    @Override
    public final void onClick(final View view) {
        // Clicks on an opened swipe row do not open the editor
        if (!SwipeLayout.Status.Open.equals(JobActivityViewHolder.getSwipeLayout(viewHolder).getOpenStatus())) {
            // The status is read at click time, so a row caught mid-swipe, which is not Open,
            // still opens the editor.
            JobActivityViewHolder.getEditListener(viewHolder).invoke(activity,
                    RevealAnimationKt.makeDefaultBundle(JobActivityViewHolder.getSurfaceView(viewHolder)));
        }
    }

    SwipeClickListener(final JobActivity activity, final JobActivityViewHolder viewHolder, final int position) {
        this.activity = activity;
        this.viewHolder = viewHolder;
        this.position = position;
    }
}
