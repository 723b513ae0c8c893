package unnamed;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;

/**
 * Handles a long press on a row that has a delete handler.
 */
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
        Intrinsics.a(view2, "itemView");
        ((SwipeLayout) view2.findViewById(R2.ViewIdItems.swipe)).d();
        // Returning true consumes the long press, so no click on the same row follows.
        return true;
    }
}
