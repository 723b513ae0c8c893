package com.ralnenex.handsfreetime.job

import android.support.v7.widget.SwitchCompat
import android.widget.CompoundButton

import unnamed.ThemeUtils

/**
 * Listens for when the daily [SwitchCompat] value changes. When it changes, the color
 * of the [SwitchCompat] is synced to [JobEditActivity.resolveJobColor], and then the daily
 * reminder section is updated by calling [JobEditActivity.toggleDailyReminderViews].
 */
internal class DailyReminderSwitchListener internal constructor(
        private val activity: JobEditActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // The cast throws if this listener is set on a button that is not a SwitchCompat. The tint
        // is applied on every change, on or off, before the section update.
        ThemeUtils.tintSwitch(button as SwitchCompat,
                activity.resolveJobColor())
        activity.toggleDailyReminderViews()
    }
}
