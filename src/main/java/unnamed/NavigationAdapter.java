/*
 * Feeds the drawer's RecyclerView. Row 0 is a header inflated from a text layout, and each later
 * row shows one navigation item with a tinted icon and its title. Item rows map to items at
 * position minus one, the same shift used for view types, ids, binding and the count. Clicks on
 * item rows reach the constructor's callback through a listener set at bind time.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import kotlin.jvm.internal.Intrinsics;

public final class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<NavigationItem> items;
    private final Function2<NavigationItem, View, Unit> clickCallback;

    @Override
    public final int getItemViewType(int position) {
    	// Position 0 is always the header; for example, position 3 shows items.get(2).
    	return position == 0 ? NavigationAdapter.ViewType.TEXT.ordinal() : NavigationAdapter.ViewType.ITEM.ordinal();
    }

    /**
     * The header takes id 0 and each item row takes its item's id; stable ids let the list match
     * rows to items across changes.
     */
    @Override
    public final long getItemId(int position) {
    	// position 0 is the header text
    	return position == 0 ? 0L : (long)this.items.get(position - 1).id;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
    	// Item rows carry the click callback in their holder; any other view type gets the header
    	// layout.
    	if (viewType == NavigationAdapter.ViewType.ITEM.ordinal()) {
       		// attachToRoot is false because the RecyclerView attaches the row itself.
       		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_item, parent, false);
       		Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare\u2026tion_item, parent, false)");
       		holder = (RecyclerView.ViewHolder)(new ItemViewHolder(view, this.clickCallback));
			return holder;
		}

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_text_item, parent, false);
      	Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare\u2026text_item, parent, false)");
       	holder = (RecyclerView.ViewHolder)(new TextViewHolder(view));
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
     	// The header row binds nothing.
     	if (position != 0) {
        	View itemView;
        	ImageView iconView;
        	Drawable icon;
           	NavigationItem item = this.items.get(position - 1);
       	
       		NavigationAdapter.ItemViewHolder itemHolder = (NavigationAdapter.ItemViewHolder)holder;
        	// A fresh listener on every bind makes a recycled row report the item it now shows.
        	itemHolder.itemView.setOnClickListener((View.OnClickListener)(new NavigationItemClickListener(item, itemHolder)));
           	itemView = itemHolder.itemView;
           	Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
           	iconView = (ImageView)itemView.findViewById(R.id.iconView);
          	ThemeUtils colorUtils = ThemeUtils.INSTANCE;
           	View contextView = itemHolder.itemView;
       	Intrinsics.checkExpressionValueIsNotNull(contextView, "itemView");
       	Context context = contextView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
          	icon = ThemeUtils.tintWithAttr(context, item.iconRes, R.attr.navDrawerColorAccent, R.color.actionColor);
        	iconView.setImageDrawable(icon);
        	itemView = itemHolder.itemView;
           	Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        	TextView titleView = (TextView)itemView.findViewById(R.id.titleView);
     		// A missing title view is skipped, and a null title shows as empty text.
     		if (titleView != null) {
        		String title = item.title;
              	CharSequence titleText;
               	if (title != null) {
                  	titleText = (CharSequence)title;
             	} else {
                  	titleText = (CharSequence)"";
                 }

                 titleView.setText(titleText);
              }

              itemView = itemHolder.itemView;
              Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
             	// The icon's content description is also set to the title, so accessibility
             	// services announce it by name.
             	ImageView describedIcon = (ImageView)itemView.findViewById(R.id.iconView);
             	Intrinsics.checkExpressionValueIsNotNull(describedIcon, "itemView.iconView");
              String description = item.title;
              CharSequence descriptionText;
              if (description != null) {
                 descriptionText = (CharSequence)description;
              } else {
                descriptionText = (CharSequence)"";
          		}

              describedIcon.setContentDescription(descriptionText);
           }

    }

    @Override
    public final int getItemCount() {
    	// One more than the item count for the header, so an empty list still yields one row.
    	return this.items.size() + 1;
    }

    public NavigationAdapter(List<NavigationItem> items,
                             Function2<? super NavigationItem, ? super View, Unit> clickCallback) {
    	this.items = items;
      	this.clickCallback = (Function2<NavigationItem, View, Unit>) clickCallback;
    	this.setHasStableIds(true);
    }

    /**
     * Only the ordinals are used as view type codes: TEXT is 0 and ITEM is 1.
     */
    public static enum ViewType {
       TEXT,
       ITEM
    }

    /**
     * Keeps the click callback so NavigationItemClickListener can reach it from the bound row.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
    	final Function2<NavigationItem, View, Unit>
		clickCallback;

       	public ItemViewHolder(View itemView,
                             	Function2<? super NavigationItem, ? super View, Unit> clickCallback) {
        	super(itemView);
            this.clickCallback = (Function2<NavigationItem, View, Unit>) clickCallback;
        }
    }

    /**
     * Header holder; it holds no fields and the adapter never binds it.
     */
    public static final class TextViewHolder extends RecyclerView.ViewHolder {
       	public TextViewHolder(View itemView) {
     		super(itemView);
       	}
   }
}
