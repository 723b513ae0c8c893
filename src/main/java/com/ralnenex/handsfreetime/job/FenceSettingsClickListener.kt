package com.ralnenex.handsfreetime.job

import android.view.View

/**
 * Opens the location picker by calling [JobEditActivity.startLocationPicker].
 */
internal class FenceSettingsClickListener internal constructor(
        private val activity: JobEditActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Opens the same picker the fence toggle opens when no location is set.
        activity.startLocationPicker()
    }
}
