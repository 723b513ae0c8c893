/*
 * Click handler for a job row that passes the row's item, together with a bundle that
 * makeDefaultBundle builds from the row view, to the holder's listener.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class JobListClickListener implements View.OnClickListener {
    final JobDashboardItem item;
    final JobViewHolder holder;

    JobListClickListener(JobDashboardItem item, JobViewHolder holder) {
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        Function2<ActivityDurations, Bundle, Unit> listener = holder.listener;
        listener.invoke(item, RevealAnimationKt.makeDefaultBundle(holder.itemView));
    }
}
