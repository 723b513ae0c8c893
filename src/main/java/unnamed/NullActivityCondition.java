package unnamed;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.model.JobActivity;

/**
 * Returns true only when it was constructed without an activity; the reference never changes
 * afterwards.
 */
final class NullActivityCondition implements SwipeLayout.f {
    final JobActivity jobActivity;

    @Override
    public final boolean a() {
        return this.jobActivity == null;
    }

    NullActivityCondition(JobActivity jobActivity) {
        this.jobActivity = jobActivity;
    }
}
