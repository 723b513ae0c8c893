/*
 * Forwards a click to the holder's archive callback with the job captured at construction; the
 * callback is invoked with no null check, so it must be set.
 */
package unnamed;

import android.view.View;

import com.ralnenex.handsfreetime.model.Job;

final class ArchiveClickListener implements View.OnClickListener {
    final JobHeaderViewHolder holder;

    final Job job;

    @Override
    public final void onClick(View it) {
        JobHeaderViewHolder.getOnArchive(this.holder).invoke(this.job);
    }

    ArchiveClickListener(JobHeaderViewHolder holder, Job job) {
        super();
        this.holder = holder;
        this.job = job;
    }
}
