/*
 * Handles a tapped drawer row by first cancelling any pending delayed navigation. While the drawer
 * is flagged open, it either navigates at once or closes the drawer and navigates 150 ms later,
 * depending on the item's deferNavigation flag.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class AdapterItemSelectHandler extends Lambda implements Function2 {
	final AdapterFactory adapterFactory;

	@Override
	public final Object invoke(Object itemArg, Object viewArg) {
		NavigationItem item = (NavigationItem)itemArg;
		View view = (View)viewArg;
		// Removing the earlier runnable means that two quick taps start only the later navigation.
		NavigationDrawerController.getDrawerLayout(this.adapterFactory.controller).removeCallbacks(this.adapterFactory.controller.pendingAction);
		// Taps while drawerOpen is false do nothing beyond the cancel above.
		if (this.adapterFactory.controller.drawerOpen) {
			if (item.deferNavigation) {
				// navigate once the drawer has had time to close
				this.adapterFactory.controller.closeDrawer();
				// The runnable is stored in the controller before it is posted, so the next tap
				// can remove it.
				NavigationDrawerController.setPendingAction(this.adapterFactory.controller, (Runnable)(new DelayedNavigationRunnable(this, item, view)));
				NavigationDrawerController.getDrawerLayout(this.adapterFactory.controller).postDelayed(this.adapterFactory.controller.pendingAction, 150L);
		   	} else {
		   		this.adapterFactory.controller.onNavigationItemSelected(item, view);
			}
		}

		return Unit.INSTANCE;
	}

	AdapterItemSelectHandler(AdapterFactory adapterFactory) {
		super(2);
		this.adapterFactory = adapterFactory;
	}
}
