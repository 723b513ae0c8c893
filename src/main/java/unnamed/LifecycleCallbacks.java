package unnamed;

import android.app.Activity;

/**
 * Told by an activity when it resumes and when it pauses (ApplicationActivity.lifecycleCallbacks).
 */
public interface LifecycleCallbacks {
    void onActivityResumed(Activity activity);

    void onActivityPaused();
}
