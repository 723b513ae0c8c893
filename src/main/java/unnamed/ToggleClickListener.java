/*
 * Calls the holder's optional toggle callback with the row's job and two flags when tapped.
 */
package unnamed;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;

import kotlin.jvm.functions.Function3;

final class ToggleClickListener implements View.OnClickListener {
    final JobListAdapter2.JobRow row;

    final boolean checked;

    final JobHeaderViewHolder holder;

    @Override
    public final void onClick(View it) {
        SwipeLayout.Status open = SwipeLayout.Status.Open;
        SwipeLayout layout = JobHeaderViewHolder.getSwipeLayout(this.holder);
        // Clicks are ignored while the swipe menu is open.
        if (!open.equals(layout.getOpenStatus())) {
            Function3 action = JobHeaderViewHolder.getOnToggle(this.holder);
            if (action != null) {
                // The second flag is true when checked is set or the row is not running: checked
                // false and running true gives false, while checked false and running false gives
                // true.
                action.invoke(this.row.getJob(), this.checked || !this.row.isRunning(), this.checked);
            }

        }
    }

    ToggleClickListener(JobListAdapter2.JobRow row, boolean checked, JobHeaderViewHolder holder) {
        super();
        this.row = row;
        this.checked = checked;
        this.holder = holder;
    }
}
