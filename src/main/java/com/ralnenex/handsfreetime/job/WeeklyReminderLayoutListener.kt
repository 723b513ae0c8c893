package com.ralnenex.handsfreetime.job

import android.view.ViewTreeObserver
import android.widget.LinearLayout

import com.ralnenex.handsfreetime.R

/**
 * Listens for when [R.id.weeklyReminderEnabledSection] is first laid out. When it is
 * laid out, this listener removes itself and then calls
 * [JobEditActivity.toggleWeeklyReminderViews].
 */
class WeeklyReminderLayoutListener internal constructor(
        private val activity: JobEditActivity) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val layout = activity.findViewById<LinearLayout>(R.id.weeklyReminderEnabledSection)
        // Global layout fires on every layout pass, so the listener removes itself first. The
        // update then runs once, even if it triggers another layout.
        layout.viewTreeObserver
                .removeOnGlobalLayoutListener(this)

        activity.toggleWeeklyReminderViews()
    }
}
