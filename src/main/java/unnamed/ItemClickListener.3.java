package unnamed;

import android.view.View;

import org.jetbrains.annotations.NotNull;

/**
 * On click, passes the captured period and a default bundle built from the holder's item view to
 * the holder's click action.
 */
final class ItemClickListener implements View.OnClickListener {
    @Override
    public final void onClick(@NotNull View it) {
        this.viewHolder.itemClickAction.invoke(this.timePeriod, RevealAnimationKt.makeDefaultBundle(viewHolder.itemView));
    }

    ItemClickListener(TimePeriod timePeriod, TimePeriodViewHolder viewHolder, TimePeriod sourcePeriod) {
        this.timePeriod = timePeriod;
        this.viewHolder = viewHolder;
        this.sourcePeriod = sourcePeriod;
    }

    final TimePeriod timePeriod;
    final TimePeriodViewHolder viewHolder;
    final TimePeriod sourcePeriod;
}
