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
        val reminder = JobEditActivity.getWeeklyReminder(activity)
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
            JobEditActivity.getWeeklyReminder(activity)!!.enabled = activity
                    .findViewById<SwitchCompat>(
                            R.id.weeklyReminderEnabledView).isChecked
            JobEditActivity.saveReminder(activity, JobEditActivity.getWeeklyReminder(activity)!!)
            activity.trackEvent("onReminderChange", "status",
                    if (JobEditActivity.getWeeklyReminder(activity)!!.enabled)
                        "on"
                    else
                        "off")
        }
    }
}
