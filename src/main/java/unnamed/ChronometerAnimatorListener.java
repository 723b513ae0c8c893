/*
 * Shows the holder's chronometer group when an animation starts, and when it ends puts the group
 * back at no offset, full horizontal scale and full opacity. Both the end and the cancel handler
 * turn the holder's recycling back on if it was off.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;

public final class ChronometerAnimatorListener extends AnimatorListenerAdapter {
    final JobHeaderViewHolder holder;

    @Override
    public final void onAnimationStart(Animator animation) {
        FrameLayout layout = JobHeaderViewHolder.getChronometerGroup(this.holder);
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (!this.holder.isRecyclable()) {
            this.holder.setIsRecyclable(true);
        }

        FrameLayout layout = JobHeaderViewHolder.getChronometerGroup(this.holder);
        layout.setTranslationX(0.0F);
        layout = JobHeaderViewHolder.getChronometerGroup(this.holder);
        layout.setScaleX(1.0F);
        layout = JobHeaderViewHolder.getChronometerGroup(this.holder);
        layout.setAlpha(1.0F);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Cancel only restores recycling; the group keeps whatever translation, scale and alpha
        // the animation had reached.
        if (!this.holder.isRecyclable()) {
            this.holder.setIsRecyclable(true);
        }

    }

    ChronometerAnimatorListener(JobHeaderViewHolder holder) {
        super();
        this.holder = holder;
    }
}
