/*
 * Click handler for a job row: it calls the holder's onJobClick with the row's job and does
 * nothing when no callback was given. The selected flag holds the state captured when the row was
 * bound.
 */
package unnamed;

import android.view.View;

import com.ralnenex.handsfreetime.model.Job;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class JobClickListener implements View.OnClickListener {
    final Job job;
    final JobAdapter.JobViewHolder viewHolder;
    final boolean selected;

    @Override
    public final void onClick(final View view) {
        final Function1<Job, Unit> onJobClick = viewHolder.onJobClick;
        if (onJobClick != null) {
            onJobClick.invoke(job);
        }
    }

    JobClickListener(final Job job, final JobAdapter.JobViewHolder viewHolder, final boolean selected) {
        this.job = job;
        this.viewHolder = viewHolder;
        this.selected = selected;
    }
}
