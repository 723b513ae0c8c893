/*
 * Stand-in for SwipeLayout's SwipeItemRecyclerMangerImpl (com.daimajia.swipe.implments): the
 * item manager of a RecyclerSwipeAdapter. bind(view, position) takes the row's SwipeLayout (the
 * view itself or the first one inside it), remembers its position and opens or closes it as that
 * position was left, so a recycled row does not keep another row's state. In Single mode a row
 * that starts opening closes the other rows; not the library.
 */
package com.daimajia.swipe.implments;

import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl {
    private Attributes.Mode mode = Attributes.Mode.Single;
    private final Set<Integer> openPositions = new HashSet<>();
    /** The rows bound so far, with the position each was last bound to. */
    private final Map<SwipeLayout, Integer> shownLayouts = new HashMap<>();
    private final SwipeLayout.SwipeListener listener = new SwipeLayout.SwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                closeAllExcept(layout);
            }
            Integer position = shownLayouts.get(layout);
            if (position != null) {
                openPositions.add(position);
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            Integer position = shownLayouts.get(layout);
            if (position != null) {
                openPositions.remove(position);
            }
        }
    };

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
    }

    public void bind(View view, int position) {
        SwipeLayout layout = findSwipeLayout(view);
        if (layout == null) {
            return;
        }
        if (!shownLayouts.containsKey(layout)) {
            layout.addSwipeListener(listener);
        }
        shownLayouts.put(layout, position);
        if (openPositions.contains(position)) {
            layout.open();
        } else {
            layout.close();
        }
    }

    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : shownLayouts.keySet()) {
            layout.close();
        }
    }

    private void closeAllExcept(SwipeLayout keep) {
        openPositions.clear();
        for (SwipeLayout layout : shownLayouts.keySet()) {
            if (layout != keep) {
                layout.close();
            }
        }
    }

    private static SwipeLayout findSwipeLayout(View view) {
        if (view instanceof SwipeLayout) {
            return (SwipeLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeLayout layout = findSwipeLayout(group.getChildAt(i));
                if (layout != null) {
                    return layout;
                }
            }
        }
        return null;
    }
}
