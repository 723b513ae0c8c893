package unnamed;

import android.view.View;

import java.util.concurrent.TimeUnit;

/**
 * Snooze button handler that invokes the holder's callback with the row's job, a 30-minute delay
 * of 1,800,000 ms, and a null bundle.
 */
final class Snooze30Listener implements View.OnClickListener {
    final JobListAdapter2.JobRow row;
    final JobActionsViewHolder holder;

    @Override
    public final void onClick(View view) {
        holder.callback.invoke(this.row.getJob(), TimeUnit.MINUTES.toMillis(30L), null);
    }

    Snooze30Listener(JobListAdapter2.JobRow row, JobActionsViewHolder holder) {
        this.row = row;
        this.holder = holder;
    }
}
