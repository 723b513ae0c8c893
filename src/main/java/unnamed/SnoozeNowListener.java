package unnamed;

import android.view.View;

/**
 * Handler for the plain snooze button. Unlike the timed snooze listeners, it invokes the holder's
 * callback with the row's job and null for both the delay and the bundle.
 */
final class SnoozeNowListener implements View.OnClickListener {
    final JobListAdapter2.JobRow row;
    final JobActionsViewHolder holder;

    @Override
    public final void onClick(View view) {
        holder.callback.invoke(this.row.getJob(), null, null);
    }

    SnoozeNowListener(JobListAdapter2.JobRow row, JobActionsViewHolder holder) {
        this.row = row;
        this.holder = holder;
    }
}
