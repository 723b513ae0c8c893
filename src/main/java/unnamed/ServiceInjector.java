/*
 * Assigns the AppCache to a StorageTaskService's cacheManager field.
 */
package unnamed;

import com.ralnenex.handsfreetime.StorageTaskService;

public final class ServiceInjector {
  public static void injectCache(StorageTaskService service, AppCache cache) {
    service.cacheManager = cache;
  }
}
