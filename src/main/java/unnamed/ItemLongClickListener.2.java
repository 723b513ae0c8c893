package unnamed;

import android.view.View;

/**
 * A long press is forwarded to the holder's swipe layout, and the event is always consumed.
 */
final class ItemLongClickListener implements View.OnLongClickListener {
    final JobHeaderViewHolder holder;

    @Override
    public final boolean onLongClick(View it) {
        JobHeaderViewHolder.getSwipeLayout(this.holder).open();
        return true;
    }

    ItemLongClickListener(JobHeaderViewHolder holder) {
        super();
        this.holder = holder;
    }
}
