/*
 * Row holder for one job entry. The constructor gets the app settings and shared Handler, finds
 * the row views and sets up a nested, non-scrolling activity list. bind shows the entry's rounded
 * total, as a rate-based amount when a formatter is set and as a duration otherwise. If the entry
 * has an open billable activity, bind posts a runnable that calls bindItem, which binds again, so
 * the total keeps updating while the activity runs.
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
import com.ralnenex.handsfreetime.widget.NoScrollLinearLayoutManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class TimePeriodViewHolder extends RecyclerView.ViewHolder{

    final @NotNull Context context;
    final @NotNull AppSettings settings;
    final @NotNull RecyclerView listView;
    final @NotNull TextView jobView;
    final @NotNull TextView totalHourView;
    final @NotNull ImageView iconView;
    final @NotNull JobActivityAdapter adapter;
    final @NotNull NoScrollLinearLayoutManager layoutManager;
    @NotNull Handler handler;

    private NumberFormat formatter;

    /**
     * Assigns only when the new value differs by equals; passing null clears the formatter and
     * switches the display to durations.
     */
    public final void setFormatter(NumberFormat value) {
        if (!Intrinsics.areEqual(formatter, value)) {
            formatter = value;
        }
    }

    @Nullable Runnable refreshRunnable;

    final void bind(final JobEntry timePeriod) {
        // Rounding step in minutes from settings; a value of zero or less later makes the refresh
        // period one minute.
        int settingRound = settings.getRoundingMinutes();
        long total = DurationUtils.roundMinutes(ActivityDurations.Conversions.toWorkHours(timePeriod), settingRound);
        // a formatter that yields no text falls back to the plain duration
        String formatted;
        // The formatted amount is the rounded minutes divided by 60, times the rate; for example,
        // 90 minutes at rate 20 gives 30.0.
        totalHourView.setText(formatter != null && (formatted = formatter.format(total/60d * timePeriod.getRate())) != null
                ? formatted
                : DurationUtils.INSTANCE.formatDuration(context, total));
        JobActivity job = null;
        // Takes the first activity the shared filter accepts; if there is none, no refresh is
        // scheduled.
        Function1 openBillableFilter = JobActivity.Companion.getOpenBillableFilter();
        for (JobActivity activity : (Iterable<JobActivity>) timePeriod.getActivities()) {
            if ((Boolean) openBillableFilter.invoke(activity)) {
                job = activity;
                break;
            }
        }
        if (job != null){
            // Each bind with an open activity creates and posts a new runnable that binds again,
            // which repeats until no accepted activity remains. The field holds the most recently
            // posted runnable.
            refreshRunnable = new Runnable() {
                @Override
                public final void run() {
                    bindItem(TimePeriodViewHolder.this, timePeriod);
                }
            };

            // The period is half the rounding step, or one minute when rounding is off, and the
            // delay is what remains of the current period. With 10-minute rounding the period is
            // 300000 ms, so an activity at 130000 ms elapsed waits 170000 ms.
            long upd = (settingRound > 0 ? TimeUnit.MINUTES.toMillis(settingRound)/2L : TimeUnit.MINUTES.toMillis(1)) - job.getDurationMillis() % (settingRound > 0 ? TimeUnit.MINUTES.toMillis(settingRound)/2L : TimeUnit.MINUTES.toMillis(1));
            handler.postDelayed(refreshRunnable, upd);
        }
    }

    @Nullable
    final Function2<ActivityDurations, Bundle, Unit> itemClickAction;

    public static final void bindItem(TimePeriodViewHolder holder, JobEntry timePeriod) {
        holder.bind(timePeriod);
    }

    @Override
    @NotNull
    public final String toString() {
        // Debug text built from the holder's id, current and old positions, and recyclable flag.
        return "TimePeriodViewHolder:" + this.getItemId() + "@" + this.getAdapterPosition() + ",old:" + this.getOldPosition() + ",recycle:" + this.isRecyclable();
    }

    /**
     * The click action is also given to the nested activity adapter, so taps inside the list reach
     * the same callback; the formatter goes through setFormatter.
     */
    public TimePeriodViewHolder(@NotNull View itemView, @Nullable NumberFormat formatter, @Nullable Function2<? super ActivityDurations, ? super Bundle, Unit> itemClickAction) {
        super(itemView);
        this.itemClickAction = (Function2<ActivityDurations, Bundle, Unit>) itemClickAction;
        Context itemContext = this.itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(itemContext, "itemView.context");
        this.context = itemContext;
        AppSettings settings = SoundUtilsKt.getEasyHours(context).getComponent().getSettings();
        this.settings = settings;
        View listViewRoot = this.itemView;
        Intrinsics.checkNotNullExpressionValue(listViewRoot, "itemView");
        this.listView = (RecyclerView) listViewRoot.findViewById(R.id.listView);
        View jobViewRoot = this.itemView;
        Intrinsics.checkNotNullExpressionValue(jobViewRoot, "itemView");
        this.jobView = (TextView) jobViewRoot.findViewById(R.id.jobView);
        View totalHourViewRoot = this.itemView;
        Intrinsics.checkNotNullExpressionValue(totalHourViewRoot, "itemView");
        this.totalHourView = (TextView) totalHourViewRoot.findViewById(R.id.totalHourView);
        View iconViewRoot = this.itemView;
        Intrinsics.checkNotNullExpressionValue(iconViewRoot, "itemView");
        this.iconView = (ImageView) iconViewRoot.findViewById(R.id.iconView);
        JobActivityAdapter activityAdapter = new JobActivityAdapter(this.itemClickAction);
        this.adapter = activityAdapter;
        this.layoutManager = new NoScrollLinearLayoutManager(this.context);
        this.handler = SoundUtilsKt.getEasyHours(context).getComponent().getHandler();
        RecyclerView layoutTarget = this.listView;
        Intrinsics.checkNotNullExpressionValue(layoutTarget, "listView");
        layoutTarget.setLayoutManager((RecyclerView.LayoutManager)this.layoutManager);
        RecyclerView scrollTarget = this.listView;
        Intrinsics.checkNotNullExpressionValue(scrollTarget, "listView");
        // Nested scrolling is turned off so that the outer list alone handles scrolling.
        scrollTarget.setNestedScrollingEnabled(false);
        RecyclerView adapterTarget = this.listView;
        Intrinsics.checkNotNullExpressionValue(adapterTarget, "listView");
        adapterTarget.setAdapter((RecyclerView.Adapter)this.adapter);
        this.setFormatter(formatter);
    }
}
