/*
 * RecyclerView holder for a row backed by an EmptyDuration. It stores the callback that
 * EmptyItemClickListener invokes with the duration and a bundle.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class EmptyViewHolder extends RecyclerView.ViewHolder {
    final Function2<EmptyDuration, Bundle, Unit> listener;

    /**
     * Static accessor for the listener, used by EmptyItemClickListener.
     */
    public static final Function2 getListener(EmptyViewHolder holder) {
        return holder.listener;
    }

    @Override
    public final String toString() {
        // Builds a debug string from the item id, adapter position, old position and recyclable
        // flag.
        return "EmptyViewHolder:" + this.getItemId() + "@" + this.getAdapterPosition() + ",old:" + this.getOldPosition() + ",recycle:" + this.isRecyclable();
    }

    public EmptyViewHolder(View itemView, Function2<? super EmptyDuration, ? super Bundle, Unit> listener) {
        super(itemView);
        // The cast only narrows the wildcard type for storage. The stored object is the same
        // listener that was passed in.
        this.listener = (Function2<EmptyDuration, Bundle, Unit>) listener;
    }
}
