/*
 * Paints a divider drawable along RecyclerView rows, either below each item or to its right, and
 * can reserve room for it. Init resolves the drawable and builds one draw closure and one offset
 * closure for the orientation. onDrawOver and getItemOffsets then apply the same position rule, so
 * space goes exactly where a line is drawn.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

class DividerItemDecoration(
        context: Context, orientation: Int = HORIZONTAL,
        private var divider: Drawable? = null,
        private val childId: Int? = null,
        private var insets: Pair<Int?, Int?>? = null,
        overlay: Boolean = false,
        private var drawFirst: Boolean = true,
        private var drawLast: Boolean = true
) : RecyclerView.ItemDecoration() {
    /**
     * Built once in init for the chosen orientation, so drawing each frame does no orientation
     * check.
     */
    private val drawOver: (Canvas, RecyclerView) -> Unit
    /**
     * Null when overlay is true, so no space is reserved and dividers are painted over the rows.
     */
    private val insetOffset: ((Rect) -> Unit)?

    init {
        // Only the two companion constants are accepted; any other value fails construction.
        if (orientation != VERTICAL && orientation != HORIZONTAL) {
            throw IllegalArgumentException("invalid orientation")
        }
        // Without a supplied drawable, the theme's platform divider attribute for this orientation
        // is used, and the attribute array is recycled even if reading fails.
        if (divider == null) {
            val a = context.obtainStyledAttributes(intArrayOf(
                    if (orientation == HORIZONTAL) android.R.attr.dividerHorizontal
                    else android.R.attr.dividerVertical))
            try {
                divider = a.getDrawable(0)
            } finally {
                a.recycle()
            }
        }

        if (orientation == HORIZONTAL) {
            val height = divider?.intrinsicHeight ?: 0
            drawOver = { canvas, parent ->
                val left = parent.paddingLeft
                val right = parent.width - parent.paddingRight
                val count = parent.adapter!!.itemCount
                ViewGroupUtils.children(parent)
                        .filter { it.visibility != View.GONE }
                        .forEach {
                            val position = parent.getChildAdapterPosition(it)
                            // Middle rows always get a line, while the first and last get one only
                            // by flag and only when there are at least two items. With 4 items,
                            // rows 1 and 2 always draw and rows 0 and 3 by flag. With 1 item
                            // nothing draws, and a view with no adapter position (-1) is skipped.
                            if (position in 1..(count - 2) ||
                                    drawFirst && position == 0 && count > 1 ||
                                    drawLast && position == count - 1 && count > 1) {
                                val params = it.layoutParams as RecyclerView.LayoutParams
                                // Adds the bottom margin and the current translation so the line
                                // tracks rows while they animate.
                                val top = it.bottom + params.bottomMargin +
                                        Math.round(ViewCompat.getTranslationY(it))
                                // With a child id, the line spans that inner view's left and right
                                // instead of the list's padded width, and each inset is then added
                                // to its edge.
                                val child = childId?.let { id -> (it as ViewGroup?)?.findViewById<View>(id) }
                                divider!!.setBounds(
                                        (child?.left ?: left) + (insets?.first ?: 0),
                                        top,
                                        (child?.right ?: right) + (insets?.second ?: 0),
                                        top + height)
                                divider!!.draw(canvas)
                            }
                        }
            }
            insetOffset = if (overlay) null else ({ outRect ->
                outRect.set(0, 0, 0, height)
            })
        } else {
            val width = divider?.intrinsicWidth ?: 0
            drawOver = { canvas, parent ->
                val top = parent.paddingTop
                val bottom = parent.height - parent.paddingBottom
                val count = parent.adapter!!.itemCount
                ViewGroupUtils.children(parent)
                        .filter { it.visibility != View.GONE }
                        .forEach {
                            val position = parent.getChildAdapterPosition(it)
                            if (position in 1..(count - 2) ||
                                    drawFirst && position == 0 && count > 1 ||
                                    drawLast && position == count - 1 && count > 1) {
                                val params = it.layoutParams as RecyclerView.LayoutParams
                                // Same rule as the horizontal case, turned sideways: the line
                                // starts at the row's right edge plus its margin and translation.
                                val left = it.right + params.rightMargin +
                                        Math.round(ViewCompat.getTranslationX(it))
                                val child = childId?.let { id -> (it as ViewGroup?)?.findViewById<View>(id) }
                                divider!!.setBounds(
                                        left,
                                        (child?.top ?: top) + (insets?.first ?: 0),
                                        left + width,
                                        (child?.bottom ?: bottom) + (insets?.second ?: 0))
                                divider!!.draw(canvas)
                            }
                        }
            }
            insetOffset = if (overlay) null else ({ outRect ->
                outRect.set(0, 0, width, 0)
            })
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (divider != null) drawOver.invoke(canvas, parent)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (divider != null) {
            val position = parent.getChildAdapterPosition(view)
            val count = parent.adapter!!.itemCount
            // Matches the drawing rule, so the gap is reserved only for rows that get a line.
            if (position in 1..(count - 2) ||
                    drawFirst && position == 0 && count > 1 ||
                    drawLast && position == count - 1 && count > 1) {
                insetOffset?.invoke(outRect)
            }
        }
    }

    companion object {
        private val VERTICAL = 0
        private var HORIZONTAL = 1
    }
}
