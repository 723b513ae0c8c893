/*
 * Holds the views, callbacks and number formatter for one job header row in a RecyclerView. The
 * listener classes read its fields through the static accessors and call back into it, as the tick
 * listener does with updateAmount. setState recolours the action button and texts and moves the
 * chronometer group to a hidden, shrunk, offset state, animating the move only for a Stop action.
 * While that animation runs the holder is marked not recyclable, and the animation's end and
 * cancel handlers release it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.ibm.icu.text.NumberFormat;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class JobHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * Optional; JobHeaderSwipeClickListener checks it for null before invoking it.
     */
    final Function2<Job, Bundle, Unit> onItemClick;

    final Function1<Job, Unit> onArchive;

    final Function1<Job, Unit> onDelete;

    final Function1<Job, Unit> onRestore;

    /**
     * Not final and may be null; when null, updateAmount clears the amount text and tick refreshes
     * are skipped.
     */
    NumberFormat formatter;

    final Chronometer timeView;

    final TextView amountView;

    final FrameLayout deleteView;

    final FrameLayout archiveView;

    final FrameLayout restoreView;

    final LinearLayout actionGroup;

    final ImageButton actionView;

    final FrameLayout chronometerGroup;

    private final SwipeLayout swipeLayout;

    final View surfaceView;

    final TextView jobView;

    /**
     * Default theme colour, read once from the item view's context in the constructor.
     */
    final int textColor;

    /**
     * Optional; ToggleClickListener invokes it only when it is non-null.
     */
    private final Function3<Job, Boolean, Boolean, Unit> onToggle;

    /**
     * Cancelled at the start of setState, and setState sets it to null before returning.
     */
    Animation animation;

    // Static accessors used by the listener classes.
    public static final FrameLayout getChronometerGroup(JobHeaderViewHolder holder) {
        return holder.chronometerGroup;
    }

    public static final void refreshAmount(JobHeaderViewHolder holder, JobActivity activity) {
        holder.updateAmount(activity);
    }

    public static final Function1 getOnRestore(JobHeaderViewHolder holder) {
        return holder.onRestore;
    }

    public static final Function1 getOnArchive(JobHeaderViewHolder holder) {
        return holder.onArchive;
    }

    public static final SwipeLayout getSwipeLayout(JobHeaderViewHolder holder) {
        return holder.swipeLayout;
    }

    public static final Function2 getOnItemClick(JobHeaderViewHolder holder) {
        return holder.onItemClick;
    }

    public static final View getSurfaceView(JobHeaderViewHolder holder) {
        return holder.surfaceView;
    }

    public static final Function1 getOnDelete(JobHeaderViewHolder holder) {
        return holder.onDelete;
    }

    public static final Function3 getOnToggle(JobHeaderViewHolder holder) {
        return holder.onToggle;
    }

    /**
     * The group's end state is the same in both branches: offset by its own width, scaled to 0.1
     * horizontally and fully transparent; only a Stop action reaches it through a 300 ms animation
     * from full size.
     */
    final void setState(int appearance, ActivityAction.ActionType action) {
        Animation current = this.animation;
        if (current != null) {
            current.cancel();
        }

        this.actionView.clearAnimation();
        this.actionView.setImageDrawable(ThemeUtils.tintDrawable(ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.timer_2_1097), appearance));
        this.actionView.setScaleX(1.0F);
        this.actionView.setScaleY(1.0F);
        // Stopping the chronometer in every state halts its ticks, so no further amount refreshes
        // come from it.
        this.timeView.stop();
        this.timeView.setTextColor(appearance);
        this.amountView.setTextColor(appearance);
        if (ActivityAction.ActionType.Stop.equals(action)) {
            // The group is first snapped to full size and opacity so the slide starts from the
            // visible position, even if an earlier animation left it partway.
            this.chronometerGroup.setTranslationX(0.0F);
            this.chronometerGroup.setScaleX(1.0F);
            this.chronometerGroup.setAlpha(1.0F);
            // Keep the holder from being recycled while the chronometer slides out.
            if (this.isRecyclable()) {
                this.setIsRecyclable(false);
            }

            ViewPropertyAnimator animator = this.chronometerGroup.animate().scaleX(0.1F);
            // Example: a group 200 px wide slides 200 px to the right while shrinking to 10% width
            // and fading out over 300 ms.
            animator.translationX((float) this.chronometerGroup.getWidth()).alpha(0.0F).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    if (!JobHeaderViewHolder.this.isRecyclable()) {
                        JobHeaderViewHolder.this.setIsRecyclable(true);
                    }

                    // The group keeps its layout space.
                    JobHeaderViewHolder.this.chronometerGroup.setVisibility(View.INVISIBLE);
                }

                @Override
                public final void onAnimationCancel(Animator animation) {
                    if (!JobHeaderViewHolder.this.isRecyclable()) {
                        JobHeaderViewHolder.this.setIsRecyclable(true);
                    }

                }
            }).start();
        } else {
            // No animation runs in this branch, so recycling that a Stop animation may still be
            // blocking is released here.
            if (!this.isRecyclable()) {
                this.setIsRecyclable(true);
            }

            this.chronometerGroup.clearAnimation();
            this.timeView.stop();
            this.chronometerGroup.setVisibility(View.INVISIBLE);
            // These values match where the Stop animation ends, so both branches leave the group
            // in the same place.
            this.chronometerGroup.setTranslationX((float) this.chronometerGroup.getWidth());
            this.chronometerGroup.setScaleX(0.1F);
            this.chronometerGroup.setAlpha(0.0F);
        }

        this.animation = null;
    }

    /**
     * Elapsed time is SystemClock.elapsedRealtime minus the chronometer base, so it keeps growing
     * while the chronometer runs; with no formatter the text is set to null.
     */
    final void updateAmount(JobActivity activity) {
        TextView amountView = this.amountView;
        NumberFormat formatter = this.formatter;
        String amount;
        // Example: a base 5,400,000 ms before now gives 1.5 hours; at a rate of 30 that formats
        // 45.
        if (formatter != null) {
            // Hourly rate multiplied by the elapsed hours of the chronometer.
            amount = formatter.format(activity.getHourlyRate() * ((SystemClock.elapsedRealtime() - this.timeView.getBase()) / 1000.0 / 60.0 / 60.0));
        } else {
            amount = null;
        }

        amountView.setText(amount);
    }

    @Override
    public final String toString() {
        // Gives a debug line such as JobHeaderViewHolder:7@2,old:-1,recycle:true with item id,
        // adapter position, old position and recycle flag.
        return "JobHeaderViewHolder:" + this.getItemId() + "@" + this.getAdapterPosition() + ",old:" + this.getOldPosition() + ",recycle:" + this.isRecyclable();
    }

    public JobHeaderViewHolder(View itemView, NumberFormat formatter, Function2<? super Job, ? super Bundle, Unit> onItemClick, Function3<? super Job, ? super Boolean, ? super Boolean, Unit> onToggle, Function1<? super Job, Unit> onArchive, Function1<? super Job, Unit> onDelete, Function1<? super Job, Unit> onRestore) {
        super(itemView);
        this.formatter = formatter;
        // Kotlin function types take their arguments contravariantly, so a function accepting any
        // supertype of Job can be stored under the exact field type.
        this.onItemClick = (Function2<Job, Bundle, Unit>) onItemClick;
        this.onToggle = (Function3<Job, Boolean, Boolean, Unit>) onToggle;
        this.onArchive = (Function1<Job, Unit>) onArchive;
        this.onDelete = (Function1<Job, Unit>) onDelete;
        this.onRestore = (Function1<Job, Unit>) onRestore;
        Context context = itemView.getContext();
        this.textColor = ThemeUtils.getDefaultColor(context);
        this.timeView = (Chronometer) itemView.findViewById(R.id.chronometerTimeView);
        this.actionGroup = (LinearLayout) itemView.findViewById(R.id.actionGroup);
        this.actionView = (ImageButton) itemView.findViewById(R.id.actionView);
        this.restoreView = (FrameLayout) itemView.findViewById(R.id.restoreView);
        this.deleteView = (FrameLayout) itemView.findViewById(R.id.deleteView);
        this.archiveView = (FrameLayout) itemView.findViewById(R.id.archiveView);
        this.amountView = (TextView) itemView.findViewById(R.id.chronometerAmountView);
        this.chronometerGroup = (FrameLayout) itemView.findViewById(R.id.chronometerGroup);
        this.swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
        // The surface view comes from the swipe layout, so the swipe layout lookup must come
        // before this line.
        this.surfaceView = this.swipeLayout.getSurfaceView();
        this.jobView = (TextView) itemView.findViewById(R.id.jobView);
    }
}
