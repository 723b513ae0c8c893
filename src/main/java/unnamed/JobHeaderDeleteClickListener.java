/*
 * Forwards a click to the holder's delete callback with the row's job, read from the row at click
 * time rather than stored in the listener.
 */
package unnamed;

import android.view.View;

final class JobHeaderDeleteClickListener implements View.OnClickListener {
    final JobListAdapter2.JobRow row;

    final JobHeaderViewHolder holder;

    @Override
    public final void onClick(View it) {
        JobHeaderViewHolder.getOnDelete(this.holder).invoke(this.row.getJob());
    }

    JobHeaderDeleteClickListener(JobListAdapter2.JobRow row, JobHeaderViewHolder holder) {
        super();
        this.row = row;
        this.holder = holder;
    }
}
