package unnamed;

import android.content.Context;

/**
 * Schedules the app's background jobs. TaskScheduler is the implementation.
 */
public interface BackgroundScheduler {
    void scheduleTasks(Context appContext);
}
