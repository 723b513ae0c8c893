package unnamed;

import android.view.View;

import java.util.concurrent.TimeUnit;

/**
 * Snooze button handler that invokes the holder's callback with the row's job, a 60-minute delay
 * of 3,600,000 ms, and a null bundle.
 */
final class Snooze60Listener implements View.OnClickListener {
    final JobListAdapter2.JobRow row;
    final JobActionsViewHolder holder;

    @Override
    public final void onClick(View view) {
        holder.callback.invoke(this.row.getJob(), TimeUnit.MINUTES.toMillis(60L), null);
    }

    Snooze60Listener(JobListAdapter2.JobRow row, JobActionsViewHolder holder) {
        this.row = row;
        this.holder = holder;
    }
}
