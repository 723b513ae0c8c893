/*
 * Forwards a click to the holder's restore callback with the job captured at construction; the
 * callback is invoked with no null check, so it must be set.
 */
package unnamed;

import android.view.View;

import com.ralnenex.handsfreetime.model.Job;

final class RestoreClickListener implements View.OnClickListener {
    final JobHeaderViewHolder holder;

    final Job job;

    @Override
    public final void onClick(View it) {
        JobHeaderViewHolder.getOnRestore(this.holder).invoke(this.job);
    }

    RestoreClickListener(JobHeaderViewHolder holder, Job job) {
        super();
        this.holder = holder;
        this.job = job;
    }
}
