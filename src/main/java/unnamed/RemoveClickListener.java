/*
 * Click handler for a list row's delete icon that passes that row's Uri to the removal callback
 * held by its view holder.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

final class RemoveClickListener implements View.OnClickListener {
    final Uri uri;
    final UriListAdapter.UriViewHolder viewHolder;

    @Override
    public final void onClick(View view) {
        // The Uri was captured when the row was bound, so the callback gets the item shown at that
        // time.
        this.viewHolder.onRemove.invoke(this.uri);
    }

    RemoveClickListener(Uri uri, UriListAdapter.UriViewHolder viewHolder) {
        this.uri = uri;
        this.viewHolder = viewHolder;
    }
}
