/*
 * Handles a tap on the row surface by passing the row's job and a bundle built from the surface
 * view to the holder's item-click callback.
 */
package unnamed;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.model.Job;

import kotlin.jvm.functions.Function2;

final class JobHeaderSwipeClickListener implements View.OnClickListener {
    final JobListAdapter2.JobRow row;

    final JobHeaderViewHolder holder;

    @Override
    public final void onClick(View it) {
        SwipeLayout.Status open = SwipeLayout.Status.Open;
        SwipeLayout layout = JobHeaderViewHolder.getSwipeLayout(this.holder);
        // Clicks are ignored while the swipe menu is open.
        if (!open.equals(layout.getOpenStatus())) {
            Function2 handler = JobHeaderViewHolder.getOnItemClick(this.holder);
            // The item-click callback is optional; without one the tap does nothing.
            if (handler != null) {
                Job job = this.row.getJob();
                View surfaceView = JobHeaderViewHolder.getSurfaceView(this.holder);
                // The bundle is computed from the current surface view at click time, not when the
                // listener is built.
                handler.invoke(job, RevealAnimationKt.makeDefaultBundle(surfaceView));
            }

        }
    }

    JobHeaderSwipeClickListener(JobListAdapter2.JobRow row, JobHeaderViewHolder holder) {
        super();
        this.row = row;
        this.holder = holder;
    }
}
