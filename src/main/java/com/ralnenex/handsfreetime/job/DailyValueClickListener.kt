package com.ralnenex.handsfreetime.job

import android.view.View
import android.widget.TextView

import com.ralnenex.handsfreetime.ApplicationActivity
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.Reminder

import unnamed.DurationPickerPopup
import unnamed.TimePopup

/**
 * Listens for when the user selects [R.id.dailyReminderValueView]. When the selection occurs:
 * - if a picker popup is showing, it is dismissed via [JobEditActivity.restoreContentView]
 * - when no popup is showing and the reminder type [Reminder.ReminderType.DailyAt] is selected,
 * a [TimePopup] is shown with [DailyTimeDismissListener] and [ApplicationActivity.showPopup].
 * - otherwise a [DurationPickerPopup] is shown with [DailyDurationDismissListener] and
 * [ApplicationActivity.showPopup].
 */
internal class DailyValueClickListener internal constructor(
        internal val activity: JobEditActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        ApplicationActivity.hideKeyboardFor(activity)
        // A second click while the picker shows closes it instead of stacking another popup.
        if (activity.popupWindow?.isShowing == true) {
            activity.restoreContentView()
        } else if (activity.dailyReminder?.reminderType == Reminder.ReminderType.DailyAt) {
            // Seeded with the current time, so the dismiss listener can tell whether it changed.
            // Requires a daily reminder, or the !! throws.
            val popup = TimePopup(activity, activity.dailyReminder!!.timeInMinutes)
            // Passing this lets the dismiss listener reach the activity through listener.activity.
            popup.setOnDismissListener(DailyTimeDismissListener(this, popup))
            ApplicationActivity.showPopup(activity,
                    popup, activity.findViewById<TextView>(R.id.dailyReminderValueView),
                    activity.resources.getDimensionPixelOffset(R.dimen.time_popup_x))
        } else {
            val popup = DurationPickerPopup(activity, activity.dailyReminder!!.durationInMinutes, 23, 59, 0)
            popup.setOnDismissListener(DailyDurationDismissListener(this, popup))
            ApplicationActivity.showPopup(activity,
                    popup, activity.findViewById<TextView>(R.id.dailyReminderValueView),
                    activity.resources.getDimensionPixelOffset(R.dimen.time_popup_x))
        }
    }
}
