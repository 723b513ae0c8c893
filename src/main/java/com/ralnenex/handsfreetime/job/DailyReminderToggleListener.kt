package com.ralnenex.handsfreetime.job

import android.support.v7.widget.SwitchCompat
import android.view.View

import com.ralnenex.handsfreetime.R

/**
 * Toggles [R.id.dailyReminderEnabledView], stores the new state on the daily reminder,
 * saves the reminder and tracks the change.
 */
internal class DailyReminderToggleListener internal constructor(
        private val activity: JobEditActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val reminder = activity.dailyReminder
        // With no daily reminder the click does nothing.
        if (reminder != null) { // set switch checked to the opposite of current value
            // Changing isChecked notifies the switch's OnCheckedChangeListener before enabled is
            // set below.
            activity.findViewById<SwitchCompat>(
                    R.id.dailyReminderEnabledView).isChecked = !activity
                    .findViewById<SwitchCompat>(
                            R.id.dailyReminderEnabledView).isChecked
            // The model takes its value from the switch, so the two agree. The reminder is saved
            // before the event is tracked.
            activity.dailyReminder!!.isEnabled = activity
                    .findViewById<SwitchCompat>(
                            R.id.dailyReminderEnabledView).isChecked
            activity.saveReminder(activity.dailyReminder!!)
            activity.trackEvent("onReminderChange", "status",
                    if (activity.dailyReminder!!.isEnabled)
                        "on"
                    else
                        "off")
        }
    }
}
