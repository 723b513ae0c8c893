/*
 * A row click listener created at each bind; it passes the bound item and the holder's row view to
 * the adapter's click callback, which the adapter factory wires to the row-tap handler.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

final class NavigationItemClickListener implements View.OnClickListener {
	final NavigationItem item;

	final NavigationAdapter.ItemViewHolder holder;

	@Override
	public final void onClick(View clicked) {
		Function2<NavigationItem, View, Unit> callback = this.holder.clickCallback;
		NavigationItem clickedItem = this.item;
		View itemView = this.holder.itemView;
		Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
		callback.invoke(clickedItem, itemView);
	}

	NavigationItemClickListener(NavigationItem item,  NavigationAdapter.ItemViewHolder holder) {
		this.item = item;
		this.holder = holder;
	}
}
