/*
 * Static setters that write an analytics tracker and a navigation item list straight into the
 * controller's injected fields.
 */
package unnamed;

import java.util.List;

public final class NavigationDrawerInjector {
	public static void setEventTracker(NavigationDrawerController controller, Analytics eventTracker) {
		controller.eventTracker = eventTracker;
	}

	public static void setNavigationItems(NavigationDrawerController controller, List<NavigationItem> navigationItems) {
		controller.navigationItems = navigationItems;
	}

}
