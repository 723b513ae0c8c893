package com.ralnenex.handsfreetime.job

import android.view.ViewTreeObserver
import android.widget.LinearLayout

import com.ralnenex.handsfreetime.R

/**
 * Listens for when [R.id.fenceEnabledSection] is first laid out. When it is
 * laid out, this listener removes itself and then calls
 * [JobEditActivity.toggleFenceViews].
 */
class FenceLayoutListener internal constructor(
        private val activity: JobEditActivity) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val layout = activity.findViewById<LinearLayout>(R.id.fenceEnabledSection)
        // Removed before the update, so later layout passes, including any the update causes,
        // never reach updateFenceSection through this listener again.
        layout.viewTreeObserver
                .removeOnGlobalLayoutListener(this)

        activity.toggleFenceViews()
    }
}
