/*
 * Handles a tap on an activity row. Unless the swipe layout is fully open, it calls the holder's
 * row callback with the activity captured at construction and a bundle made from the swipe
 * layout's surface view.
 */
package unnamed;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.model.JobActivity;

import kotlin.jvm.internal.Intrinsics;

final class RowClickListener implements View.OnClickListener {
    final JobActivity jobActivity;
    final JobActivityViewHolder2 holder;
    final JobActivity activity;
    final int position;

    @Override
    public final void onClick(View view) {
        SwipeLayout.Status openStatus = SwipeLayout.Status.Open;
        SwipeLayout layout = JobActivityViewHolder2.getSwipeLayout(holder);
        Intrinsics.checkExpressionValueIsNotNull(layout, "swipe");
        // A row that is swiped open swallows the tap, so tapping it then does not start the row
        // action.
        if (!Intrinsics.areEqual(openStatus, layout.getOpenStatus())) {
            JobActivityViewHolder2.getOnRowClick(holder).invoke(this.jobActivity, RevealAnimationKt.makeDefaultBundle(JobActivityViewHolder2.getSurfaceView(holder)));
        }
    }

    RowClickListener(JobActivity jobActivity, JobActivityViewHolder2 holder, JobActivity activity, int position) {
        this.jobActivity = jobActivity;
        this.holder = holder;
        this.activity = activity;
        this.position = position;
    }
}
