/*
 * Deferred navigation posted on the drawer layout by the row-tap handler; when it runs it forwards
 * the captured item and row view to the controller.
 */
package unnamed;

import android.view.View;

final class DelayedNavigationRunnable implements Runnable {
	final AdapterItemSelectHandler handler;
	final NavigationItem item;
	final View view;

	@Override
	public final void run() {
		 handler.adapterFactory.controller.onNavigationItemSelected(item, view);
	}

	DelayedNavigationRunnable(AdapterItemSelectHandler handler, NavigationItem item, View view) {
		this.handler = handler;
		this.item = item;
		this.view = view;
	}
}
