package com.ralnenex.handsfreetime.job

import android.view.View
import android.widget.TextView

import com.ralnenex.handsfreetime.ApplicationActivity
import com.ralnenex.handsfreetime.R

import unnamed.DurationPickerPopup

/**
 * Listens for when the user selects [R.id.weeklyReminderValueView]. When the selection occurs:
 * - if a picker popup is showing, it is dismissed via [JobEditActivity.restoreContentView]
 * - when no popup is showing, a [DurationPickerPopup] is shown with listener
 *   [WeeklyDurationDismissListener] and [ApplicationActivity.showPopup].
 */
internal class WeeklyValueClickListener internal constructor(
        internal val activity: JobEditActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        ApplicationActivity.hideKeyboardFor(activity)
        if (activity.popupWindow?.isShowing == true) {
            activity.restoreContentView()
        } else {
            // Requires a weekly reminder, or the !! throws. Seeded with its duration, so a dismiss
            // without a change alters nothing.
            val popup = DurationPickerPopup(activity,
                    activity.weeklyReminder!!.durationInMinutes, 167, 59, 0)
            // Passing this lets the dismiss listener reach the activity through listener.activity.
            popup.setOnDismissListener(WeeklyDurationDismissListener(this, popup))
            ApplicationActivity.showPopup(activity,
                    popup, activity.findViewById<TextView>(R.id.weeklyReminderValueView),
                    activity.resources.getDimensionPixelOffset(R.dimen.time_popup_x))
        }
    }
}
