/*
 * Forwards a click on a period row to the holder's item-click callback, passing the bound period
 * and a bundle built from the row view.
 */
package unnamed;

import android.view.View;

import org.jetbrains.annotations.NotNull;

final class TimePeriodClickListener implements View.OnClickListener {
    @Override
    public final void onClick(@NotNull View it) {
        // Requires the holder's nullable click action to be set when a click arrives.
        this.viewHolder.itemClickAction.invoke(this.timePeriod, RevealAnimationKt.makeDefaultBundle(viewHolder.itemView));
    }

    TimePeriodClickListener(JobEntry timePeriod, TimePeriodViewHolder viewHolder, JobEntry sourcePeriod) {
        this.timePeriod = timePeriod;
        this.viewHolder = viewHolder;
        this.sourcePeriod = sourcePeriod;
    }

    final JobEntry timePeriod;
    final TimePeriodViewHolder viewHolder;
    final JobEntry sourcePeriod;
}
