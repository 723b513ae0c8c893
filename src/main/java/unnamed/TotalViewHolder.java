/*
 * Row holder for the combined total of an ActivityGroup. It shows the group's amount through the
 * formatter when one is set, and otherwise the group's converted time as a duration. While the
 * group reports an active job, bind posts a runnable every ten seconds on the shared Handler to
 * bind again. The constructor gets the settings and Handler and gives the nested list a
 * non-scrolling layout manager and a job-list adapter.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ibm.icu.text.NumberFormat;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.widget.NoScrollLinearLayoutManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class TotalViewHolder extends RecyclerView.ViewHolder{

    @NotNull
    final Context context;
    @NotNull
    final AppSettings settings;
    @NotNull
    private final TextView totalHourView;
    @NotNull
    final TextView roundToView;
    @NotNull
    final NoScrollLinearLayoutManager layoutManager;
    @NotNull
    final JobListAdapter adapter;
    @NotNull
    final RecyclerView listView;
    @NotNull
    Handler handler;
    @Nullable
    NumberFormat formatter;

    @Nullable
    Runnable refreshRunnable;

    final void bind(final ActivityGroup group) {
        double total = ActivityDurations.Conversions.toWorkHours(group);
        // The two display modes use different figures: the formatter path uses the summed amount,
        // and the fallback uses the group's work-hours conversion.
        this.totalHourView.setText(this.formatter != null ? this.formatter.format(group.getAmount()) : DurationUtils.INSTANCE.formatDuration(this.context, total));
        // findActiveJob scans every item on each bind; a null result posts nothing, which ends the
        // refresh chain.
        if (group.findActiveJob() != null) {
            refreshRunnable = new Runnable() {
                @Override
                public final void run() {
                    bindItem(TotalViewHolder.this, group);
                }
            };
            // Uses a fixed ten-second interval, unlike the rounding-based delay used for period
            // rows.
            this.handler.postDelayed(this.refreshRunnable, TimeUnit.SECONDS.toMillis(10L));
        }
    }

    public static final void bindItem(TotalViewHolder holder, ActivityGroup group) {
        holder.bind(group);
    }

    @Override
    @NotNull
    public final String toString() {
        return "TotalViewHolder:" + this.getItemId() + "@" + this.getAdapterPosition() + ",old:" + this.getOldPosition() + ",recycle:" + this.isRecyclable();
    }

    public TotalViewHolder(@NotNull View itemView, @Nullable NumberFormat formatter) {
        super(itemView);
        this.formatter = formatter;
        Context itemContext = this.itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(itemContext, "itemView.context");
        this.context = itemContext;

        AppSettings settings = SoundUtilsKt.getEasyHours(context).getComponent().getSettings();
        this.settings = settings;

        View totalHourViewRoot = this.itemView;
        Intrinsics.checkNotNullExpressionValue(totalHourViewRoot, "itemView");
        this.totalHourView = (TextView) totalHourViewRoot.findViewById(R.id.totalHourView);
        View roundToViewRoot = this.itemView;
        Intrinsics.checkNotNullExpressionValue(roundToViewRoot, "itemView");
        this.roundToView = (TextView) roundToViewRoot.findViewById(R.id.roundToView);

        this.layoutManager = new NoScrollLinearLayoutManager(this.context);

        this.adapter = new JobListAdapter((byte) 0);
        View listViewRoot = this.itemView;
        Intrinsics.checkNotNullExpressionValue(listViewRoot, "itemView");
        this.listView = (RecyclerView) listViewRoot.findViewById(R.id.listView);

        this.handler = SoundUtilsKt.getEasyHours(context).getComponent().getHandler();

        // The list gets its layout manager and adapter before nested scrolling is turned off,
        // leaving scrolling to the outer list.
        this.listView.setLayoutManager((RecyclerView.LayoutManager)this.layoutManager);
        this.listView.setAdapter((RecyclerView.Adapter)this.adapter);
        this.listView.setNestedScrollingEnabled(false);
    }
}
