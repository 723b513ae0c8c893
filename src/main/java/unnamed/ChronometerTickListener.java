/*
 * On each chronometer tick, recomputes the shown earnings for the activity captured at
 * construction.
 */
package unnamed;

import android.widget.Chronometer;

import com.ralnenex.handsfreetime.model.JobActivity;

final class ChronometerTickListener implements Chronometer.OnChronometerTickListener {
    final JobHeaderViewHolder holder;

    final JobActivity activity;

    @Override
    public final void onChronometerTick(Chronometer it) {
        // With no formatter, updateAmount would set the text to null, so ticks skip the refresh
        // and the previous text stays.
        if (this.holder.formatter != null) {
            JobHeaderViewHolder.refreshAmount(this.holder, this.activity);
        }

    }

    ChronometerTickListener(JobHeaderViewHolder holder, JobActivity activity) {
        super();
        this.holder = holder;
        this.activity = activity;
    }
}
