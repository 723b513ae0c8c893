/*
 * Static helpers that write five injected dependencies into TagsActivity's fields: bus registrar,
 * job activity store, job store, tag store and database. Each call sets one field, independent of
 * the others.
 */
package unnamed;

import com.ralnenex.handsfreetime.activity.TagsActivity;

public final class TagsActivityInjector {
    public static void injectBusRegistrar(TagsActivity tagsActivity, BusRegistrar busRegistrar) {
        tagsActivity.busRegistrar = busRegistrar;
    }

    public static void injectJobActivityStore(TagsActivity tagsActivity, JobActivityStore jobActivityStore) {
        tagsActivity.jobActivityStore = jobActivityStore;
    }

    /**
     * The LocationDao is stored in the field named jobStore.
     */
    public static void injectJobStore(TagsActivity tagsActivity, LocationDao locationDao) {
        tagsActivity.jobStore = locationDao;
    }

    public static void injectTagStore(TagsActivity tagsActivity, TagDao tagDao) {
        tagsActivity.tagStore = tagDao;
    }

    public static void injectEasyHoursDatabase(TagsActivity tagsActivity, HoursDatabase hoursDatabase) {
        tagsActivity.easyHoursDatabase = hoursDatabase;
    }
}
