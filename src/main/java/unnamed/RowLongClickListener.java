/*
 * Long-pressing a row opens its swipe layout rather than acting on the activity. Returning true
 * marks the long click as consumed, so Android does not deliver a regular click afterwards.
 */
package unnamed;

import android.view.View;

import com.ralnenex.handsfreetime.model.JobActivity;

final class RowLongClickListener implements View.OnLongClickListener {
    final JobActivityViewHolder2 holder;
    final JobActivity jobActivity;
    final int position;

    @Override
    public final boolean onLongClick(View view) {
        JobActivityViewHolder2.getSwipeLayout(holder).open();
        return true;
    }

    RowLongClickListener(JobActivityViewHolder2 holder, JobActivity jobActivity, int position) {
        this.holder = holder;
        this.jobActivity = jobActivity;
        this.position = position;
    }
}
