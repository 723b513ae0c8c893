/*
 * Lazily creates the slide listener that the controller registers on its drawer layout at the end
 * of its constructor.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DrawerListenerFactory extends Lambda implements Function0 {
	final NavigationDrawerController controller;

	@Override
	public final Object invoke() {
		return new DrawerSlideListener(this);
	}

	DrawerListenerFactory(NavigationDrawerController controller) {
		super(0);
		this.controller = controller;
	}
}
