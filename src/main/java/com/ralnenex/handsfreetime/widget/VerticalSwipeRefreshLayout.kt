package com.ralnenex.handsfreetime.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * A SwipeRefreshLayout that reacts to vertical pulls only and asks the target view, set with
 * setTargetView, whether it can still scroll up. Its direct child may be a container (a
 * ViewSwitcher) that cannot tell that itself.
 */
class VerticalSwipeRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var targetView: View? = null
    private var downX = 0f
    private var horizontalDrag = false

    fun setTargetView(view: View?) {
        targetView = view
    }

    override fun canChildScrollUp(): Boolean = targetView?.canScrollVertically(-1) ?: super.canChildScrollUp()

    /** Once a drag has moved sideways past the touch slop, the rest of it is left to the children. */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                horizontalDrag = false
            }
            MotionEvent.ACTION_MOVE -> if (horizontalDrag || Math.abs(event.x - downX) > touchSlop) {
                horizontalDrag = true
                return false
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
