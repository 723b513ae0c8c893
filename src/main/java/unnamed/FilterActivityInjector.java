/*
 * Static setters that place a BusRegistrar, a LocationDao and a TagDao into FilterActivity fields.
 * The method names do not follow the field they set, so go by the parameter type.
 */
package unnamed;

import com.ralnenex.handsfreetime.dashboard.FilterActivity;

public final class FilterActivityInjector {
    public static void setFilterSource(FilterActivity activity, BusRegistrar busRegistrar) {
        activity.busRegistrar = busRegistrar;
    }

    public static void setFilterSelection(FilterActivity activity, LocationDao jobStore) {
        activity.jobStore = jobStore;
    }

    public static void setFilterSort(FilterActivity activity, TagDao tagStore) {
        activity.tagStore = tagStore;
    }
}
