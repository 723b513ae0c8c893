/*
 * RecyclerView adapter that shows a list of Uris, one row per entry, with the last path segment as
 * the title and a delete icon. The list is a public mutable field that callers change directly,
 * and binding reads it by position. Tapping a delete icon hands that row's Uri to the onRemove
 * callback given at construction, which reaches each holder through onCreateViewHolder. The
 * adapter never changes uris itself, so any removal and notify call is left to the callback's
 * owner.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnenex.handsfreetime.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class UriListAdapter extends RecyclerView.Adapter {
    public final List<Uri> uris;
    private final Function1<Uri, Unit> onRemove;

    public UriListAdapter(Function1 onRemove) {
        // Starts with an empty ArrayList that callers fill through the uris field.
        this((List)(new ArrayList()), onRemove);
    }

    private UriListAdapter(List<Uri> uris, Function1<? super Uri, Unit> onRemove) {
        this.uris = uris;
        this.onRemove = (Function1)onRemove;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UriListAdapter.UriViewHolder h = (UriListAdapter.UriViewHolder)holder;
        // position must be within uris; the list is read live, so it must match what the adapter
        // was last notified about.
        final Uri uri = this.uris.get(position);
        View itemView = h.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        ((TextView)itemView.findViewById(R.id.titleView)).setText((CharSequence)uri.getLastPathSegment());
        itemView = h.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        ImageView deleteView = (ImageView)itemView.findViewById(R.id.deleteView);
        ThemeUtils themeUtils = ThemeUtils.INSTANCE;
        itemView = h.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
        // The delete icon's drawable is rebuilt on every bind, using the row's own context.
        deleteView.setImageDrawable(ThemeUtils.getActionTintedDrawable(context, R.drawable.plus_circle));
        itemView = h.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        ((View)itemView.findViewById(R.id.deleteView)).setOnClickListener((View.OnClickListener) new RemoveClickListener(uri, h));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uri_list_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(itemView, "LayoutInflater.from(pare…list_item, parent, false)");
        Function1<Uri, Unit> onRemove = this.onRemove;
        // Every holder gets the adapter's single callback.
        return (RecyclerView.ViewHolder)(new UriListAdapter.UriViewHolder(itemView, onRemove));
    }

    @Override
    public int getItemCount() {
        return this.uris.size();
    }

    public static final class UriViewHolder extends RecyclerView.ViewHolder {
        final Function1<Uri, Unit> onRemove;

        public UriViewHolder(View itemView, Function1<? super Uri, Unit> onRemove) {
            super(itemView);
            this.onRemove = (Function1)onRemove;
        }
    }
}
