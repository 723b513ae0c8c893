@file:JvmName("RevealAnimationKt")

package unnamed

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ScrollView

@Suppress("NOTHING_TO_INLINE")
inline fun View.reveal() {
    // A 200x100 view reveals from (100, 50) out to radius 100.
    val cx = width / 2
    val cy = height / 2
    val finalRadius = Math.max(width, height).toFloat() / 2
    visibility = View.VISIBLE
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Resets alpha and scale so earlier state does not hide the reveal.
        alpha = 1f
        scaleX = 1f
        scaleY = 1f
        val anim = ViewAnimationUtils.createCircularReveal(this, cx, cy, 0f, finalRadius)
        anim.duration = 1000
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.start()
    } else {
        // Before Lollipop, the view fades in while sliding from half its width.
        alpha = 0f
        translationX = cx.toFloat()
        animate().translationX(0f).alpha(1f).setDuration(1000).setInterpolator(AccelerateDecelerateInterpolator()).start()
    }
}

/**
 * A null view counts as left-to-right.
 */
inline val View?.isLeftToRight: Boolean get() = this == null || ViewCompat.getLayoutDirection(this) == 0

// Sums the child's offsets up to this view (or the nearest NestedScrollView) and scrolls there
// when asked to, or when the walk stopped at a view that does not show the hit rect.
fun View.scrollIntoViewOffset(view: View?, immediate: Boolean): Pair<Int, Int> {
    var current: View? = view
    var diffY = 0
    var diffX = 0
    // The walk stops at this view, at a NestedScrollView, or at a parent that is not a View.
    while (current != null && current != this && current !is NestedScrollView) {
        diffX += current.left
        diffY += current.top
        val parent = current.parent
        current = if (parent is View) parent else break
    }
    val originalX = view?.scrollX ?: 0
    val originalY = view?.scrollY ?: 0
    val rect = Rect()
    getHitRect(rect)
    // getLocalVisibleRect returns false when the stopping view has no visible part.
    if (immediate || current?.getLocalVisibleRect(rect) == false) {
        if (this is NestedScrollView) {
            smoothScrollTo(diffX, diffY)
        } else if (this is ScrollView) {
            // A ScrollView scrolls smoothly; other views jump straight to the offset.
            smoothScrollTo(diffX, diffY)
        } else scrollTo(diffX, diffY)

    }
    return diffX - originalY to diffY - originalX
}

inline fun View.makeDefaultBundle(): Bundle {
    // The default bundle spans the whole view from x 0.
    return makeBundle(0, width, height)
}

fun View.makeBundle(x: Int, width: Int, height: Int): Bundle {
    // From M on, the bundle is a clip reveal; earlier versions use a scale-up.
    return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        ActivityOptionsCompat.makeClipRevealAnimation(this, x, 0, width, height)
    } else ActivityOptionsCompat.makeScaleUpAnimation(this, x, 0, width, height)).toBundle()!!
}

/**
 * True when something covering the bottom of the window, such as the soft keyboard, hides more
 * than 15% of the root view's height. The status and navigation bars alone stay below that.
 */
fun View.isKeyboardVisible(): Boolean {
    val visibleFrame = Rect()
    getWindowVisibleDisplayFrame(visibleFrame)
    val rootHeight = rootView.height
    return rootHeight - visibleFrame.bottom > rootHeight * 0.15
}
