package com.ralnenex.handsfreetime.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * Shows a drawable scaled to the view's height, repeated side by side, and once started slides it
 * slowly to the left without end.
 */
class ScrollingImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /** The image; a drawable that animates itself (a cross-fade) redraws the view. */
    var drawable: Drawable? = null
        set(value) {
            field?.callback = null
            field = value
            value?.callback = this
            invalidate()
        }

    /** How far the image has slid to the left, in pixels. */
    var scrollOffset = 0f

    private val speed = resources.displayMetrics.density / 2
    private var scrolling = false

    fun startScrolling() {
        if (!scrolling) {
            scrolling = true
            postInvalidateOnAnimation()
        }
    }

    override fun verifyDrawable(who: Drawable): Boolean = who === drawable || super.verifyDrawable(who)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val image = drawable ?: return
        if (width == 0 || height == 0) return
        val tileWidth = if (image.intrinsicWidth > 0 && image.intrinsicHeight > 0)
            image.intrinsicWidth * height / image.intrinsicHeight else width
        if (tileWidth <= 0) return
        image.setBounds(0, 0, tileWidth, height)
        var left = -(scrollOffset % tileWidth)
        while (left < width) {
            val saved = canvas.save()
            canvas.translate(left, 0f)
            image.draw(canvas)
            canvas.restoreToCount(saved)
            left += tileWidth
        }
        if (scrolling) {
            scrollOffset += speed
            postInvalidateOnAnimation()
        }
    }
}
