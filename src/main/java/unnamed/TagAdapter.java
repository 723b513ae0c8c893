/*
 * RecyclerView adapter that shows tags as swipeable checkbox rows, with stable ids taken from each
 * tag's id. Selection is a sorted set of tag ids kept apart from the list, so it follows tags by
 * id across reorders and list replacement; onBindViewHolder checks each row against it. The click
 * and delete callbacks go from the adapter into each view holder when it is created, and from
 * there into per-row listeners at bind time. If a delete callback exists, rows can be swiped or
 * long-pressed open to reach the delete view; if not, swiping is blocked.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    /**
     * The list passed in is used directly, so setTags clears and refills the caller's own list in
     * place, and the list must be mutable.
     */
    public List<Tag> tags;
    private final Function1<Tag, Unit> onTagClick;
    private final Function1<Tag, Unit> onTagDelete;
    /**
     * The TreeSet keeps ids unique and in ascending order, so adding an id again changes nothing
     * and getSelectedIds comes out sorted.
     */
    public final Set<Long> selectedIds;

    /**
     * Carries the adapter's callbacks so that listeners created in onBindViewHolder can reach them
     * through the holder.
     */
    public static final class TagViewHolder extends RecyclerView.ViewHolder {
        final Function1<Tag, Unit> onTagClick;
        final Function1<Tag, Unit> onTagDelete;

        public TagViewHolder(View view, Function1<? super Tag, Unit> function1, Function1<? super Tag, Unit> function12) {
            super(view);
            this.onTagClick = (Function1<Tag, Unit>) function1;
            this.onTagDelete = (Function1<Tag, Unit>) function12;
        }
    }

    public TagAdapter(List<Tag> list, Function1<? super Tag, Unit> function1, Function1<? super Tag, Unit> function12) {
        this.tags = list;
        this.onTagClick = (Function1<Tag, Unit>) function1;
        this.onTagDelete = (Function1<Tag, Unit>) function12;
        this.selectedIds = new TreeSet();
        // Stable ids let RecyclerView match rows across notifyDataSetChanged. This holds only if
        // tag ids in the list are distinct.
        setHasStableIds(true);
    }

    /**
     * Bit mask choosing defaults: 1 swaps in a new ArrayList, 2 nulls the click callback, 4 nulls
     * the delete callback. For example, i = 5 gives a new empty list, keeps function1 and has no
     * delete callback; 7 applies all three.
     */
    public TagAdapter(List list, Function1 function1, Function1 function12, int i) {
        this((i & 1) != 0 ? new ArrayList() : list, (i & 2) != 0 ? null : function1, (i & 4) != 0 ? null : function12);
    }

    public TagAdapter() {
        this(null, null, null, 7);
    }

    @Override
    public final void onBindViewHolder(TagViewHolder holder, int i) {
        Tag tag = this.tags.get(i);
        // Selection is looked up by id rather than by position, so it stays with the tag after the
        // list is reordered.
        boolean selected = this.selectedIds.contains(Long.valueOf(getItemId(i)));
        View itemView = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        TextView titleView = (TextView) itemView.findViewById(R.id.titleView);
        Intrinsics.checkExpressionValueIsNotNull(titleView, "itemView.titleView");
        titleView.setText(tag.getName());
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkboxView);
        Intrinsics.checkExpressionValueIsNotNull(checkBox, "itemView.checkboxView");
        checkBox.setChecked(selected);
        SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
        Intrinsics.checkExpressionValueIsNotNull(swipeLayout, "itemView.swipe");
        // A new listener is made on each bind and captures this row's tag, so a recycled holder
        // never fires for the tag it showed before.
        swipeLayout.getSurfaceView().setOnClickListener(new ItemClickListener(tag, holder, selected));
        if (holder.onTagDelete != null) {
            View iconView = itemView.findViewById(R.id.iconView);
            Intrinsics.checkExpressionValueIsNotNull(iconView, "itemView.iconView");
            iconView.setVisibility(View.GONE);
            ((FrameLayout) itemView.findViewById(R.id.deleteView)).setOnClickListener(new DeleteClickListener(tag, holder, selected));
            // Clearing first on both branches stops the denier list from growing each time a
            // recycled holder is bound again.
            swipeLayout.removeAllSwipeDeniers();
            swipeLayout.getSurfaceView().setOnLongClickListener(new ItemLongClickListener(holder, selected));
        } else {
            swipeLayout.removeAllSwipeDeniers();
            swipeLayout.addSwipeDenier(SwipeAlwaysListener.INSTANCE);
        }
    }

    @Override
    public final TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tag_choice, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare\u2026ag_choice, parent, false)");
        TagViewHolder tagViewHolder = new TagViewHolder(inflate, this.onTagClick, this.onTagDelete);
        ThemeUtils themeUtils = ThemeUtils.INSTANCE;
        Context context = viewGroup.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "parent.context");
        Drawable actionTintedDrawable = themeUtils.getActionTintedDrawable(context, R.drawable.checkbox);
        // Gravity 17 is CENTER (16 | 1). ScaleDrawable draws nothing at level 0, so level 1 is
        // set. At level 1 it removes almost the full half: a 48 px drawable becomes 48 −
        // (int)(48·9999·0.5/10000) = 25 px.
        ScaleDrawable scaleDrawable = new ScaleDrawable(actionTintedDrawable, 17, 0.5f, 0.5f);
        scaleDrawable.setLevel(1);
        View view = tagViewHolder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "viewHolder.itemView");
        ((CheckBox) view.findViewById(R.id.checkboxView)).setButtonDrawable((Drawable) scaleDrawable);
        return tagViewHolder;
    }

    @Override
    public final long getItemId(int i) {
        return ((Tag) this.tags.get(i)).id;
    }

    @Override
    public final int getItemCount() {
        return this.tags.size();
    }

    /**
     * Adds the id when z is true and removes it when z is false; asking for the state the id
     * already has leaves the set unchanged, but the row is still notified.
     */
    public final void updateSelection(long j, boolean z) {
        boolean contains = this.selectedIds.contains(Long.valueOf(j));
        if (z) {
            if (!contains) {
                this.selectedIds.add(Long.valueOf(j));
            }
        } else if (contains) {
            this.selectedIds.remove(Long.valueOf(j));
        }
        // Linear scan for the row showing the id. For example, tags with ids [4, 9, 2] and j = 9
        // stop with i = 1.
        Iterator it = this.tags.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (((Tag) it.next()).id == j) {
                break;
            } else {
                i++;
            }
        }
        notifyItemChanged(i);
    }

    /**
     * Scans the whole tag list once for each selected id, so the cost is selection size times list
     * size. For example, selection {2, 7} with tags [7, 3] returns [7].
     */
    public final long[] getSelectedIds() {
        // Only ids of tags that are still in the list
        List<Long> existingIds = new ArrayList<>();
        for (Long selectedId : this.selectedIds) {
            long id = selectedId.longValue();
            Tag match = null;
            for (Tag tag : this.tags) {
                if (tag.id == id) {
                    match = tag;
                    break;
                }
            }
            if (match != null) {
                existingIds.add(selectedId);
            }
        }
        return CollectionsKt.toLongArray((Collection<Long>) existingIds);
    }

    /**
     * Replaces the whole selection, and null or empty input just clears it. Every row is then
     * notified, because any checkbox may have changed.
     */
    public final void setSelectedIds(long[] jArr) {
        boolean z;
        this.selectedIds.clear();
        if (jArr != null) {
            if (jArr.length == 0) {
                z = false;
            } else {
                z = true;
            }
        } else {
            z = false;
        }
        if (z) {
            CollectionsKt.addAll(this.selectedIds, ArraysKt.toList(jArr));
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Copies the elements into the existing list, so later changes to the given collection do not
     * reach the adapter. Selected ids of tags no longer present stay in the set, but
     * getSelectedIds leaves them out.
     */
    public final void setTags(Collection<Tag> collection) {
        this.tags.clear();
        this.tags.addAll(collection);
        notifyDataSetChanged();
    }
}
