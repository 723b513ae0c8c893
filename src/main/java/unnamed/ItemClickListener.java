/*
 * Click handler for a tag row's surface that passes the row's tag to the holder's onTagClick
 * callback, if there is one.
 */
package unnamed;

import android.view.View;

import com.ralnenex.handsfreetime.model.Tag;

import kotlin.jvm.functions.Function1;

final class ItemClickListener implements View.OnClickListener {
    final Tag tag;
    final TagAdapter.TagViewHolder holder;
    final boolean selected;

    ItemClickListener(Tag tag, TagAdapter.TagViewHolder tagViewHolder, boolean z) {
        this.tag = tag;
        this.holder = tagViewHolder;
        this.selected = z;
    }

    @Override
    public final void onClick(View view) {
        Function1 function1 = this.holder.onTagClick;
        // The callback is optional: TagAdapter's no-argument constructor leaves it null, and then
        // the click does nothing.
        if (function1 != null) {
            function1.invoke(this.tag);
        }
    }
}
