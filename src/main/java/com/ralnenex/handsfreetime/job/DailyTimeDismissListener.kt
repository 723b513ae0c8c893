package com.ralnenex.handsfreetime.job

import android.widget.PopupWindow

import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.Reminder

import unnamed.TimePopup
import unnamed.playResource

/**
 * Fires when a time picker popup is dismissed when [Reminder.ReminderType.DailyAt] is selected.
 * If the selected time has not changed, nothing happens, otherwise when the popup is
 * dismissed, sync the selected time to the reminder.
 *
 * Once the reminder time is updated, [JobEditActivity.updateDailyReminderValue] is used to update
 * all controls.
 *
 * The changed value is then persisted with [JobEditActivity.saveReminder].
 */
internal class DailyTimeDismissListener internal constructor(
        private val listener: DailyValueClickListener, private val popup: TimePopup)
    : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        // The picker is released on every dismiss, whether or not the time changed.
        listener.activity.restoreContentView()

        // The popup starts at the reminder's time, so closing it untouched skips the sound, event,
        // refresh and save.
        if (listener.activity.dailyReminder?.timeInMinutes != popup.selectedTime) {
            listener.activity.dailyReminder?.timeInMinutes = popup.selectedTime
            listener.activity.playResource(R.raw.crystal_clear)
            listener.activity.trackEvent("onReminderTimeChange", "type", "daily")
            // Controls are refreshed from the new time before the reminder is saved.
            listener.activity.updateDailyReminderValue()

            listener.activity.saveReminder(
                    listener.activity.dailyReminder!!)
        }
    }
}
