/*
 * Long-press handler that opens the row's SwipeLayout to show what lies under the surface, without
 * a swipe gesture.
 */
package unnamed;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.R;

import kotlin.jvm.internal.Intrinsics;

final class ItemLongClickListener implements View.OnLongClickListener {
    final TagAdapter.TagViewHolder holder;
    final boolean selected;

    ItemLongClickListener(TagAdapter.TagViewHolder tagViewHolder, boolean z) {
        this.holder = tagViewHolder;
        this.selected = z;
    }

    @Override
    public final boolean onLongClick(View view) {
        View view2 = this.holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view2, "itemView");
        ((SwipeLayout) view2.findViewById(R.id.swipe)).open();
        // Returning true consumes the long press, so no click event follows it when the finger
        // lifts.
        return true;
    }
}
