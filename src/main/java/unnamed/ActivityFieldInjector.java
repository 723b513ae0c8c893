/*
 * Static helpers that put a BusRegistrar, a JobActivityStore and a LocationDao into the matching
 * fields of a DurationableActivity. Each call simply overwrites that field. The class's own type
 * parameters are never used, because every method declares its own.
 */
package unnamed;

import android.view.View;

import com.ralnenex.handsfreetime.dashboard.DurationableActivity;

public final class ActivityFieldInjector<D extends ActivityDurations, LV extends View> {
  public static <D extends ActivityDurations, LV extends View> void injectDispatcher(DurationableActivity<D, LV> activity, BusRegistrar busRegistrar) {
    activity.busRegistrar = busRegistrar;
  }

  public static <D extends ActivityDurations, LV extends View> void injectJobActivityStore(DurationableActivity<D, LV> activity, JobActivityStore jobActivityStore) {
    activity.jobActivityStore = jobActivityStore;
  }

  public static <D extends ActivityDurations, LV extends View> void injectLocationDao(DurationableActivity<D, LV> activity, LocationDao jobStore) {
    activity.jobStore = jobStore;
  }
}
