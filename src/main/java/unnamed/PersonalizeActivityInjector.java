/*
 * Sets the bus registrar on a personalize activity by writing its field directly.
 */
package unnamed;

import com.ralnenex.handsfreetime.PersonalizeActivity;

public final class PersonalizeActivityInjector {
  public static void injectSettings(PersonalizeActivity personalizeActivity,
      BusRegistrar eventBus) {
    personalizeActivity.busRegistrar = eventBus;
  }
}
