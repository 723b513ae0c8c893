/*
 * Handles taps on a row's message button. It passes the captured job and a bundle made from the
 * message button to the holder's summary callback.
 */
package unnamed;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.model.Job;

import kotlin.jvm.internal.Intrinsics;

final class MessageClickListener implements View.OnClickListener {
    final JobActivityViewHolder2 holder;
    final Job job;

    @Override
    public final void onClick(View view) {
        SwipeLayout.Status openStatus = SwipeLayout.Status.Open;
        SwipeLayout layout = JobActivityViewHolder2.getSwipeLayout(holder);
        Intrinsics.checkExpressionValueIsNotNull(layout, "swipe");
        // Any status other than Open, including a row that is partly dragged, lets the tap
        // through; a row that is fully swiped open ignores it.
        if (!Intrinsics.areEqual(openStatus, layout.getOpenStatus())) {
            JobActivityViewHolder2.getOnSummaryClick(holder).invoke(this.job, RevealAnimationKt.makeDefaultBundle(JobActivityViewHolder2.getMessageButton(holder)));
        }

    }

    MessageClickListener(JobActivityViewHolder2 holder, Job job) {
        this.holder = holder;
        this.job = job;
    }
}
