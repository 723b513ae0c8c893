/*
 * Binds a list of ShareTarget entries to RecyclerView rows that show an icon and a label, and
 * sends a row tap to a handler with the target and a bundle built from the tapped view. The
 * handler goes from the adapter into each view holder when the holder is created, and the click
 * listener set during binding reads it back from that holder. The row layout defaults to a list
 * item, but a caller can pass another one, as the sheet does with its grid layout.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenex.handsfreetime.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LauncherAdapter extends RecyclerView.Adapter {
    private final int layoutRes;
    /**
     * The list is held by reference, so getItemCount and each bind read its current contents.
     */
    private final List<ShareTarget> items;
    private Function2<? super ShareTarget, ? super Bundle, Unit> clickHandler;

    public LauncherAdapter(List<ShareTarget> items, int layoutRes, Function2<? super ShareTarget, ? super Bundle, Unit> clickHandler) {
        this.items = items;
        this.layoutRes = layoutRes;
        this.clickHandler = clickHandler;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ItemViewHolder instances reach here, because onCreateViewHolder creates no other
        // kind.
        final LauncherAdapter.ItemViewHolder itemHolder = (LauncherAdapter.ItemViewHolder)holder;
        final ShareTarget target = (ShareTarget)this.items.get(position);
        View itemView = itemHolder.itemView;
        ((ImageView)itemView.findViewById(R.id.iconView)).setImageDrawable(target.icon);
        itemView = itemHolder.itemView;
        TextView textView = (TextView)itemView.findViewById(R.id.textView);
        textView.setText(target.label);
        // The listener is replaced on every bind, so a recycled row launches the target it now
        // shows, not the one it showed before.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function2 handler = itemHolder.clickHandler;
                View clickedItem = itemHolder.itemView;
                // The bundle built from the tapped view goes out with the target; the sheet later
                // passes it as the activity start options.
                handler.invoke(target, RevealAnimationKt.makeDefaultBundle(clickedItem));
            }
        });
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the view itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false);
        Function2<? super ShareTarget, ? super Bundle, Unit> handler = this.clickHandler;
        return (RecyclerView.ViewHolder)(new ItemViewHolder(view, handler));
    }

    /**
     * Uses the list-item layout when no layout is given.
     */
    public LauncherAdapter(List items, Function2 clickHandler) {
        this(items, R.layout.launcher_item_list, clickHandler);
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        Function2<? super ShareTarget, ? super Bundle, Unit> clickHandler;

        public ItemViewHolder(View view, Function2<? super ShareTarget, ? super Bundle, Unit> clickHandler) {
            super(view);
            this.clickHandler = clickHandler;
        }
    }
}
