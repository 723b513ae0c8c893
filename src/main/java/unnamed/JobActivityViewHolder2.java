/*
 * Binds one job activity row in a RecyclerView. The constructor resolves the row's views once,
 * scales the width of the times column by the user's font scale, and takes a Handler from the app
 * component. The listener classes in this package reach the holder's callbacks, swipe layout,
 * surface view and message button through the static accessors. bind writes the formatted worked
 * hours. For an activity with no end time, bind schedules itself again on the handler so the total
 * keeps ticking while the activity runs.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class JobActivityViewHolder2 extends RecyclerView.ViewHolder {
    /**
     * The runnable most recently posted by bind. Each bind of a running activity replaces it, so
     * runnables posted earlier are no longer referenced here.
     */
    Runnable pendingRefresh;
    /**
     * Called with the activity and an animation bundle when the row is tapped while it is not
     * swiped open; see RowClickListener.
     */
    final Function2<JobActivity, Bundle, Unit> onRowClick;
    /**
     * Called with a job and a bundle built from messageButton when that button is tapped while the
     * row is not swiped open.
     */
    final Function2<Job, Bundle, Unit> onSummaryClick;
    /**
     * Called with the activity captured by ActivityDeleteClickListener when the delete control is
     * clicked.
     */
    final Function1<JobActivity, Unit> onDeleteAction;
    final Context context;
    final int screenWidth;
    /**
     * Swipe container of the row. The click listeners check its open status so that a tap on an
     * open row does nothing.
     */
    final SwipeLayout swipeLayout;
    final TextView startTimeText;
    final TextView endTimeText;
    private final TextView totalHourText;
    final TextView noteText;
    final TextView dateText;
    final Button messageButton;
    final TextView typeText;
    final TextView tagsText;
    private final RelativeLayout timesLayout;
    final FrameLayout deleteLayout;
    /**
     * Front view of the swipe layout; it serves as the view the row-click bundle is built from.
     */
    final View surfaceView;
    /**
     * Handler from the app component, on which bind posts its refresh for running activities.
     */
    Handler handler;

    @Override
    public final String toString() {
        return "JobActivityViewHolder:" + getItemId() + '@' + getAdapterPosition() + ",old:" + getOldPosition() + ",recycle:" + isRecyclable();
    }

    public JobActivityViewHolder2(View view, Function2<? super JobActivity, ? super Bundle, Unit> onRowClick, Function2<? super Job, ? super Bundle, Unit> onSummaryClick, Function1<? super JobActivity, Unit> onDeleteAction) {
        super(view);
        this.onRowClick = (Function2<JobActivity, Bundle, Unit>) onRowClick;
        this.onSummaryClick = (Function2<Job, Bundle, Unit>) onSummaryClick;
        this.onDeleteAction = (Function1<JobActivity, Unit>) onDeleteAction;

        View root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.context = root.getContext();
        Context ctx = this.context;
        Intrinsics.checkExpressionValueIsNotNull(ctx, "context");
        this.screenWidth = ThemeUtils.getDefaultColor(ctx);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.swipeLayout = (SwipeLayout) root.findViewById(R.id.swipe);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.startTimeText = (TextView) root.findViewById(R.id.startTimeView);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.endTimeText = (TextView) root.findViewById(R.id.endTimeView);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.totalHourText = (TextView) root.findViewById(R.id.totalHourView);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.noteText = (TextView) root.findViewById(R.id.noteView);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.dateText = (TextView) root.findViewById(R.id.dateView);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.messageButton = (Button) root.findViewById(R.id.messageView);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.typeText = (TextView) root.findViewById(R.id.typeView);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.tagsText = (TextView) root.findViewById(R.id.tagsView);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.timesLayout = (RelativeLayout) root.findViewById(R.id.timesView);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.deleteLayout = (FrameLayout) root.findViewById(R.id.deleteView);
        // surfaceView is read from the swipe layout, so the swipe view has to be found before this
        // step.
        Intrinsics.checkExpressionValueIsNotNull(this.swipeLayout, "swipe");
        this.surfaceView = this.swipeLayout.getSurfaceView();
        ctx = this.context;
        Intrinsics.checkExpressionValueIsNotNull(ctx, "context");
        this.handler = SoundUtilsKt.getEasyHours(ctx).getComponent().getHandler();
        // The layout params are changed in place: the times column becomes the dimension
        // multiplied by fontScale, so larger text still fits. For example, 100 px with fontScale
        // 1.3 gives 130 px.
        ViewGroup.LayoutParams timesParams = this.timesLayout.getLayoutParams();
        float timesWidth = this.context.getResources().getDimensionPixelSize(R.dimen.times_width);
        ctx = this.context;
        Intrinsics.checkExpressionValueIsNotNull(ctx, "context");
        Resources resources = ctx.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
        Configuration configuration = resources.getConfiguration();
        timesParams.width = (int) (timesWidth * configuration.fontScale);
        // totalHourText takes the width just computed, so the total lines up with the times
        // column.
        this.totalHourText.getLayoutParams().width = this.timesLayout.getLayoutParams().width;
    }

    /**
     * Static accessors used by the listener classes in this package.
     */
    public static final SwipeLayout getSwipeLayout(JobActivityViewHolder2 holder) {
        return holder.swipeLayout;
    }

    /**
     * Runs bind again on the given holder; for a running activity this also posts another refresh.
     */
    public static final void rebind(JobActivityViewHolder2 holder, JobActivity activity) {
        holder.bind(activity);
    }

    public static final Function2 getOnRowClick(JobActivityViewHolder2 holder) {
        return holder.onRowClick;
    }

    public static final View getSurfaceView(JobActivityViewHolder2 holder) {
        return holder.surfaceView;
    }

    public static final Function1 getOnDeleteAction(JobActivityViewHolder2 holder) {
        return holder.onDeleteAction;
    }

    public static final Function2 getOnSummaryClick(JobActivityViewHolder2 holder) {
        return holder.onSummaryClick;
    }

    public static final Button getMessageButton(JobActivityViewHolder2 holder) {
        return holder.messageButton;
    }

    /**
     * Formats the activity's worked hours with DurationUtils and writes them into totalHourText.
     * If endTime is null, bind also posts a runnable that calls bind again. That call formats the
     * total once more and posts the next refresh, so the text keeps updating while endTime stays
     * null on this activity object.
     */
    final void bind(JobActivity activity) {
        TextView totalHourView = this.totalHourText;
        Intrinsics.checkExpressionValueIsNotNull(totalHourView, "totalHourView");

        DurationUtils durationUtils = DurationUtils.INSTANCE;
        Context ctx = this.context;
        Intrinsics.checkExpressionValueIsNotNull(ctx, "context");
        totalHourView.setText(DurationUtils.formatDuration(ctx, ActivityDurations.Conversions.toWorkHours(activity)));

        // An activity without an end time is still running: refresh the total at the next full minute.
        if (activity.endTime == null) {
            // A new runnable is created on each call and captures this activity; pendingRefresh is
            // set to point at it.
            this.pendingRefresh = (Runnable)(new Runnable() {
                @Override
                public final void run() {
                    JobActivityViewHolder2.this.bind(activity);
                }
            });

            long interval = TimeUnit.MINUTES.toMillis(1L);
            // The delay is the time left until the elapsed duration reaches the next whole minute.
            // With 150,000 ms elapsed, 150,000 % 60,000 = 30,000, so the delay is 60,000 - 30,000
            // = 30,000 ms. When the remainder is 0, the delay is a full 60,000 ms.
            this.handler.postDelayed(pendingRefresh, interval - (activity.getDurationMillis() % interval));
        }

    }
}
