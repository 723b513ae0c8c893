package com.ralnenex.handsfreetime.job

import android.widget.PopupWindow

import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.Reminder

import unnamed.DurationPickerPopup
import unnamed.playResource

/**
 * Fires when a duration picker is dismissed when the daily reminder type is not
 * [Reminder.ReminderType.DailyAt]. If the duration has not changed, nothing happens,
 * otherwise, once the popup is dismissed, sync the selected duration to the reminder.
 *
 * Once the reminder time is updated, [JobEditActivity.updateDailyReminderValue] is used to update
 * all controls.
 *
 * The changed value is then persisted with [JobEditActivity.saveReminder].
 */
internal class DailyDurationDismissListener internal constructor(
        private val listener: DailyValueClickListener,
        private val popup: DurationPickerPopup) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        // Runs on every dismiss, whether or not the duration changed.
        listener.activity.restoreContentView()

        // The popup opens with the reminder's duration, so a dismiss without a change skips the
        // sound, event, refresh and save.
        if (listener.activity.dailyReminder?.durationInMinutes != popup.duration) {
            listener.activity.dailyReminder?.durationInMinutes = popup.duration
            listener.activity.playResource(R.raw.crystal_clear)
            listener.activity.trackEvent("onReminderDurationChange",
                    "type", "daily")
            // The refresh reads the updated duration, and then the reminder is saved.
            listener.activity.updateDailyReminderValue()

            listener.activity.saveReminder(listener.activity.dailyReminder!!)
        }
    }
}
