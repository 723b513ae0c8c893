/*
 * Click handler for a job activity row's delete view. On click it fetches the delete listener from
 * the JobActivityViewHolder it was built with and calls it with the captured activity.
 */
package unnamed;

import android.view.View;

import com.ralnenex.handsfreetime.model.JobActivity;

final class JobActivityDeleteClickListener implements View.OnClickListener {
    final JobActivity activity;
    final JobActivityViewHolder viewHolder;
    final int position;

    @Override
    public final void onClick(final View view) {
        JobActivityViewHolder.getDeleteListener(viewHolder).invoke(activity);
    }

    JobActivityDeleteClickListener(final JobActivity activity, final JobActivityViewHolder viewHolder, final int position) {
        this.activity = activity;
        this.viewHolder = viewHolder;
        this.position = position;
    }
}
