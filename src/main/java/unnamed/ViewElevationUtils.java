/*
 * Gives views a bounds-shaped outline and sets their elevation animations, either loaded from the
 * stateListAnimator attribute of a style or built in code for an app bar whose elevation depends
 * on collapsible and collapsed states.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.ralnenex.handsfreetime.R;

/**
 * Helpers for view outlines and elevation state list animators.
 */
public final class ViewElevationUtils {

    private static final int[] STATE_LIST_ANIM_ATTRS = new int[]{android.R.attr.stateListAnimator};

    public static void setBoundsOutline(View view) {
        view.setOutlineProvider(ViewOutlineProvider.BOUNDS);
    }

    public static void loadStateListAnimator(View view, AttributeSet attrs, int defStyleAttr) {
        // Load the standard state list animator.
        final Context context = view.getContext();
        // Only one attribute is requested, so index 0 is android:stateListAnimator; defStyleAttr
        // supplies a fallback from the theme, and the array is recycled even if inflation throws.
        final TypedArray a = context.obtainStyledAttributes(attrs, STATE_LIST_ANIM_ATTRS, 0,
                defStyleAttr);
        try {
            if (a.hasValue(0)) {
                final int resId = a.getResourceId(0, 0);
                view.setStateListAnimator(AnimatorInflater.loadStateListAnimator(context, resId));
            }
        } finally {
            a.recycle();
        }
    }

    public static void applyElevationStates(View appBarLayout, float elevationDp) {
        final Resources res = appBarLayout.getResources();
        final int duration = res.getInteger(R.integer.app_bar_elevation_anim_duration);

        // States are matched in the order added and the first match wins: an enabled, collapsible,
        // not collapsed bar drops to 0, any other enabled bar animates to elevationDp, and the
        // empty set catches disabled views, jumping to 0 with no animation.
        final StateListAnimator sla = new StateListAnimator();
        sla.addState(new int[]{android.R.attr.enabled, R.attr.state_collapsible,
                        -R.attr.state_collapsed},
                ObjectAnimator.ofFloat(appBarLayout, "elevation", 0f).setDuration(duration));
        sla.addState(new int[]{android.R.attr.enabled},
                ObjectAnimator.ofFloat(appBarLayout, "elevation", elevationDp).setDuration(duration));
        sla.addState(new int[0],
                ObjectAnimator.ofFloat(appBarLayout, "elevation", 0f).setDuration(0));
        appBarLayout.setStateListAnimator(sla);
    }

}
