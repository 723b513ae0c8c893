/*
 * Swipe denier that blocks every swipe on a row built with a null activity. For a non-null
 * activity, swipes are never denied, since the captured value does not change.
 */
package unnamed;

import android.view.MotionEvent;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.model.JobActivity;

final class NullActivityCondition implements SwipeLayout.SwipeDenier {
    final JobActivity jobActivity;

    @Override
    public final boolean shouldDenySwipe(MotionEvent ev) {
        return this.jobActivity == null;
    }

    NullActivityCondition(JobActivity jobActivity) {
        this.jobActivity = jobActivity;
    }
}
