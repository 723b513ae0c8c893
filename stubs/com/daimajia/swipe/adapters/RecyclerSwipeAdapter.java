/*
 * Stand-in for SwipeLayout's RecyclerSwipeAdapter (com.daimajia.swipe.adapters): a RecyclerView
 * adapter base whose item manager keeps the swipe rows it has bound and which of their positions
 * are open; not the library.
 */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.util.Attributes;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl();

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }
}
