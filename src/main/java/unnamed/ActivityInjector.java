/*
 * Assigns an AppCache to a ReleaseNoteActivity's storage field and a BusRegistrar to its
 * busRegistrar field, with one static setter for each.
 */
package unnamed;

import com.ralnenex.handsfreetime.ReleaseNoteActivity;

public final class ActivityInjector {
  public static void injectCache(ReleaseNoteActivity activity, AppCache cache) {
    activity.storage = cache;
  }

  public static void injectSettings(ReleaseNoteActivity activity, BusRegistrar settings) {
    activity.busRegistrar = settings;
  }
}
