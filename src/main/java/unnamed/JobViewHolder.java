/*
 * Holds the views for one job row and fills them in bind. The total shows the formatted billable
 * amount when a number format is set, and otherwise the rounded work duration. When the item has a
 * running activity, bind posts a runnable to the shared handler that calls bind again, so the
 * total keeps updating; the adapter removes that runnable before it rebinds the holder.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.icu.text.NumberFormat;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class JobViewHolder extends RecyclerView.ViewHolder {
    /**
     * The latest refresh posted by bind; it is not cleared here after it runs, so the adapter's
     * removeCallbacks is what cancels a stale refresh.
     */
    Runnable pendingRunnable;
    private NumberFormat filter;
    final Function2<ActivityDurations, Bundle, Unit> listener;
    private final Context context;
    private final AppSettings preferences;
    final TextView jobView;
    final TextView totalHourView;
    final ImageView iconView;
    final int defaultColor;
    Handler handler;

    @SuppressWarnings("unchecked")
    public JobViewHolder(View view, NumberFormat filter,
                         Function2<? super ActivityDurations, ? super Bundle, Unit> listener) {
        super(view);
        // The unchecked cast narrows the wildcard function type so that JobListClickListener can
        // invoke it with an ActivityDurations and a Bundle.
        this.listener = (Function2<ActivityDurations, Bundle, Unit>) listener;
        this.context = itemView.getContext();
        preferences = SoundUtilsKt.getEasyHours(context).getComponent().getSettings();
        jobView = (TextView) itemView.findViewById(R.id.jobView);
        totalHourView = (TextView) itemView.findViewById(R.id.totalHourView);
        iconView = (ImageView) itemView.findViewById(R.id.iconView);
        defaultColor = ThemeUtils.getDefaultColor(context);
        handler = SoundUtilsKt.getEasyHours(context).getComponent().getHandler();
        setFilter(filter);
    }

    public final void setFilter(NumberFormat filter) {
        // Assigns only when the format differs by equals; null is allowed and selects the duration
        // display in bind.
        if (!Objects.equals(this.filter, filter)) {
            this.filter = filter;
        }
    }

    /**
     * Initializes the appearance for a [Job] row.
     */
    final void bind(final JobDashboardItem item) {
        int minuteRounding = preferences.getRoundingMinutes();
        // The toWorkHours value is rounded to the configured minute step, which is read fresh on
        // every bind.
        long tally = DurationUtils.roundMinutes(ActivityDurations.Conversions.toWorkHours(item), minuteRounding);

        String formatted;
        CharSequence text;
        // The amount branch also needs format() to return non-null; otherwise the duration text is
        // used.
        if (filter != null && (formatted = filter.format(item.getDashboard().getAmount())) != null) {
            text = formatted;
        } else {
            text = DurationUtils.formatDuration(context, tally);
        }
        totalHourView.setText(text);

        ActivityGroup activities = item.activities;
        JobActivity runningPeriod;
        if (activities != null) {
            runningPeriod = activities.findActiveJob();
        } else {
            runningPeriod = null;
        }
        if (runningPeriod != null) {
            // Rebinding the same item re-reads the totals and, while the activity is still
            // running, posts the next refresh, which forms a chain of refreshes.
            pendingRunnable = new Runnable() {
                @Override
                public final void run() {
                    bind(item);
                }
            };
            long duration;
            if (minuteRounding > 0) {
                // rounded running job should be recalculated every 1/2 rounding interval.
                duration = TimeUnit.MINUTES.toMillis(minuteRounding) / 2L;
            } else {
                // every 1 minute
                duration = TimeUnit.MINUTES.toMillis(1L);
            }
            // Aligns the next refresh to the next multiple of the interval within the running
            // duration. For example, rounding 15 gives an interval of 450000 ms; a duration of
            // 1000000 ms leaves a remainder of 100000, so the refresh is posted after 350000 ms.
            handler.postDelayed(pendingRunnable, duration - runningPeriod.getDurationMillis() % duration);
        }
    }

    @Override
    public final String toString() {
        return "SubtotalViewHolder:" + getItemId() + "@" + getAdapterPosition() + ",old:" + getOldPosition()
                + ",recycle:" + isRecyclable();
    }
}
