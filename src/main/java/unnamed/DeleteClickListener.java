/*
 * Click handler for a tag row's delete area that hands the row's tag to the holder's onTagDelete
 * callback.
 */
package unnamed;

import android.view.View;

import com.ralnenex.handsfreetime.model.Tag;

final class DeleteClickListener implements View.OnClickListener {
    final Tag tag;
    final TagAdapter.TagViewHolder holder;
    final boolean selected;

    DeleteClickListener(Tag tag, TagAdapter.TagViewHolder tagViewHolder, boolean z) {
        this.tag = tag;
        this.holder = tagViewHolder;
        this.selected = z;
    }

    @Override
    public final void onClick(View view) {
        // No null check is needed here because TagAdapter attaches this listener only when the
        // holder's onTagDelete is non-null.
        this.holder.onTagDelete.invoke(this.tag);
    }
}
