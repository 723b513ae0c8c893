/*
 * Lazily builds the navigation list adapter from the controller's injected items.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class AdapterFactory extends Lambda implements Function0 {
	final NavigationDrawerController controller;

	@Override
	public final Object invoke() {
		// Row clicks go to a select handler that holds this factory, so it can reach the
		// controller.
		return new NavigationAdapter(controller.getNavigationItems(), (Function2)(new AdapterItemSelectHandler(this)));
	}

	AdapterFactory(NavigationDrawerController controller) {
		super(0);
		this.controller = controller;
	}
}
