/*
 * Click handler for a row's delete control. Each click passes the activity captured at
 * construction to the holder's delete callback, so the activity deleted is the one bound when the
 * listener was made, not whatever the row shows later.
 */
package unnamed;

import android.view.View;

import com.ralnenex.handsfreetime.model.JobActivity;

final class ActivityDeleteClickListener implements View.OnClickListener {
    final JobActivity jobActivity;
    final JobActivityViewHolder2 holder;
    final JobActivity activity;
    final int position;

    @Override
    public final void onClick(View view) {
        JobActivityViewHolder2.getOnDeleteAction(holder).invoke(this.jobActivity);
    }

    ActivityDeleteClickListener(JobActivity jobActivity, JobActivityViewHolder2 holder, JobActivity activity, int position) {
        this.jobActivity = jobActivity;
        this.holder = holder;
        this.activity = activity;
        this.position = position;
    }
}
