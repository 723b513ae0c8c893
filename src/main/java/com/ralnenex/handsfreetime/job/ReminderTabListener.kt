package com.ralnenex.handsfreetime.job

import android.support.design.widget.TabLayout

import com.ralnenex.handsfreetime.ApplicationActivity
import com.ralnenex.handsfreetime.model.Reminder

/**
 * Listens for when a tab is selected. The reminder type is taken from the selected tab
 * (or [Reminder.ReminderType.DailyAfter] when it has none).
 *
 * If the type differs from the daily reminder's type, the reminder is updated,
 * [JobEditActivity.updateDailyReminderValue] is used to update all controls and
 * [JobEditActivity.saveReminder] persists the change.
 */
class ReminderTabListener internal constructor(
        private val activity: JobEditActivity) : TabLayout.OnTabSelectedListener {

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // ignored
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        // ignored
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        ApplicationActivity.hideKeyboardFor(activity)

        // A null tab or a null value falls back to DailyAfter. A non-null value of any other type
        // makes the cast throw.
        val tabId = tab?.tag as Reminder.ReminderType? ?: Reminder.ReminderType.DailyAfter

        // Reselecting the current type refreshes and saves nothing.
        if (tabId != activity.dailyReminder?.reminderType) {
            activity.dailyReminder!!.reminderType = tabId
            // The refresh runs after the type is set, so the controls show the new type before it
            // is saved.
            activity.updateDailyReminderValue()

            activity.saveReminder(activity.dailyReminder!!)
        }
    }
}
