package unnamed;

import com.ralnenex.handsfreetime.UpdaterTaskService;

/**
 * The targets cross names: injectTaskState sets preferences, and injectPreferences sets
 * okHttpClient.
 */
public final class UpdaterInjector {
  public static void injectTaskState(UpdaterTaskService service, AppSettings taskState) {
    service.preferences = taskState;
  }

  public static void injectPreferences(UpdaterTaskService service, ayg preferences) {
    service.okHttpClient = preferences;
  }
}
