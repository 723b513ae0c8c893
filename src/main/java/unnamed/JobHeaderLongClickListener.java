/*
 * Opens the holder's swipe menu on a long press.
 */
package unnamed;

import android.view.View;

final class JobHeaderLongClickListener implements View.OnLongClickListener {
    final JobHeaderViewHolder holder;

    @Override
    public final boolean onLongClick(View it) {
        JobHeaderViewHolder.getSwipeLayout(this.holder).open();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    JobHeaderLongClickListener(JobHeaderViewHolder holder) {
        super();
        this.holder = holder;
    }
}
