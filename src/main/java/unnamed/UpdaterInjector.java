/*
 * Assigns an AppSettings to an UpdaterTaskService's preferences field and an OkHttpClient to its
 * okHttpClient field, with one static setter for each.
 */
package unnamed;

import com.ralnenex.handsfreetime.UpdaterTaskService;

import okhttp3.OkHttpClient;

public final class UpdaterInjector {
  public static void injectTaskState(UpdaterTaskService service, AppSettings taskState) {
    service.preferences = taskState;
  }

  public static void injectPreferences(UpdaterTaskService service, OkHttpClient preferences) {
    service.okHttpClient = preferences;
  }
}
