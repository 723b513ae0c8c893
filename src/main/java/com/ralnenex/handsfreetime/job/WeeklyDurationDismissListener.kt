package com.ralnenex.handsfreetime.job

import android.widget.PopupWindow

import com.ralnenex.handsfreetime.R

import unnamed.DurationPickerPopup
import unnamed.playResource

/**
 * Fires when the weekly duration picker is dismissed. If the duration has not changed,
 * nothing happens, otherwise, once the popup is dismissed, sync the selected duration
 * to the reminder.
 *
 * Once the reminder time is updated, [JobEditActivity.updateWeeklyReminderValue] is used to
 * update all controls.
 *
 * The changed value is then persisted with [JobEditActivity.saveReminder].
 */
internal class WeeklyDurationDismissListener internal constructor(
        private val listener: WeeklyValueClickListener,
        private val popup: DurationPickerPopup) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        // Runs on every dismiss, whether or not the duration changed.
        listener.activity.restoreContentView()

        // The popup opens with the weekly reminder's duration, so a dismiss without a change skips
        // the sound, event, refresh and save.
        if (listener.activity.weeklyReminder?.durationInMinutes != popup.duration) {
            listener.activity.weeklyReminder?.durationInMinutes = popup.duration
            listener.activity.playResource(R.raw.crystal_clear)
            listener.activity.trackEvent("onReminderDurationChange",
                    "type", "weekly")
            // The refresh reads the updated duration, and then the reminder is saved.
            listener.activity.updateWeeklyReminderValue()

            listener.activity.saveReminder(
                    listener.activity.weeklyReminder!!)
        }
    }
}
