package com.ralnenex.handsfreetime.job

import android.support.v7.widget.SwitchCompat
import android.view.View

import com.ralnenex.handsfreetime.R

/**
 * Toggles [R.id.weeklyReminderEnabledView], stores the new state on the weekly reminder,
 * saves the reminder and tracks the change.
 */
internal class WeeklyReminderToggleListener internal constructor(
        private val activity: JobEditActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val reminder = activity.weeklyReminder
        // With no weekly reminder the click does nothing.
        if (reminder != null) { // set switch checked to the opposite of current value
            // Changing isChecked notifies the switch's OnCheckedChangeListener before enabled is
            // set below.
            activity.findViewById<SwitchCompat>(
                    R.id.weeklyReminderEnabledView).isChecked = !activity
                    .findViewById<SwitchCompat>(
                            R.id.weeklyReminderEnabledView).isChecked
            // The model takes its value from the switch, so the two agree. The reminder is saved
            // before the event is tracked.
            activity.weeklyReminder!!.isEnabled = activity
                    .findViewById<SwitchCompat>(
                            R.id.weeklyReminderEnabledView).isChecked
            activity.saveReminder(activity.weeklyReminder!!)
            activity.trackEvent("onReminderChange", "status",
                    if (activity.weeklyReminder!!.isEnabled)
                        "on"
                    else
                        "off")
        }
    }
}
