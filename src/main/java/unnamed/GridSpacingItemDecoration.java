/*
 * Adds spacing around RecyclerView grid items by working out each item's offsets from its column.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    private int spacing;
    private boolean includeEdge;

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example with includeEdge, spanCount 3 and spacing 30: the columns get left/right of
        // 30/10, 20/20 and 10/30, so every gap, outer edges included, totals 30.
        int column = position % spanCount;

        if (includeEdge) {
            outRect.left = spacing - ((spacing * column) / spanCount);
            outRect.right = ((column + 1) * spacing) / spanCount;

            // Only the first row gets top spacing here; every row gets bottom spacing, so rows are
            // separated exactly once.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = (spacing * column) / spanCount;
            outRect.right = spacing - (((column + 1) * spacing) / spanCount);
            // Without edges, all rows after the first get top spacing only.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }

    public GridSpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        // includeEdge is set true in this constructor and never changed later.
        this.includeEdge = true;
    }

    public GridSpacingItemDecoration(int spanCount, int spacing, byte defaultsMarker) {
        this(spanCount, spacing);
    }
}
