package com.ralnenex.handsfreetime.job

import android.support.v7.widget.SwitchCompat
import android.view.View

import com.ralnenex.handsfreetime.R

/**
 * Toggles [R.id.fenceEnabledView], stores the new state on the edited
 * [com.ralnenex.handsfreetime.model.Job], tracks the change and saves the job.
 *
 * When the fence was turned on:
 * - if a location is set, then [JobEditActivity.requestLocationPermission] is called
 * - if no location is set, then [JobEditActivity.startLocationPicker] allows the user to
 * select a location.
 */
internal class FenceToggleListener internal constructor(
        private val activity: JobEditActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Without a job the click does nothing.
        if (activity.job != null) { // set switch checked to the opposite of current value
            activity.findViewById<SwitchCompat>(
                    R.id.fenceEnabledView).isChecked = !activity
                    .findViewById<SwitchCompat>(
                            R.id.fenceEnabledView).isChecked
            // The job's flag is read back from the switch, so the view and the model agree.
            activity.job!!.fenceEnabled = activity
                    .findViewById<SwitchCompat>(
                            R.id.fenceEnabledView).isChecked

            activity.trackEvent("onFenceChange", "status",
                    if (activity.job!!.fenceEnabled)
                        "on"
                    else
                        "off")
            // Saved before any permission request or picker, so the new state is stored first.
            activity.saveJob()

            // Permission is requested only when the fence is on and a location is set. With no
            // location the picker opens instead. Turning the fence off ends here.
            if (activity.job!!.fenceEnabled && activity.job!!.hasCoordinates()) {
                activity.requestLocationPermission()
            } else if (activity.job!!.fenceEnabled) {
                activity.startLocationPicker()
            }
        }
    }
}
