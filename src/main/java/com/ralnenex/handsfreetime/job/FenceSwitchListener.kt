package com.ralnenex.handsfreetime.job

import android.support.v7.widget.SwitchCompat
import android.widget.CompoundButton

import unnamed.ThemeUtils

/**
 * Listens for when the fence [SwitchCompat] value changes. When it changes, the color
 * of the [SwitchCompat] is synced to [JobEditActivity.resolveJobColor], and then the fence section
 * is updated by calling [JobEditActivity.toggleFenceViews].
 */
internal class FenceSwitchListener internal constructor(
        private val activity: JobEditActivity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // The cast throws if this listener is attached to a non-SwitchCompat button. The tint
        // follows the job color, on or off, before the section refresh.
        ThemeUtils.tintSwitch(button as SwitchCompat,
                activity.resolveJobColor())
        activity.toggleFenceViews()
    }
}
