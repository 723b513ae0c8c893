package com.ralnenex.handsfreetime.job

import android.view.View

/**
 * Decreases the fence range of the job by 25. When this value would be below 25,
 * the value is set back to 1000.
 *
 * Once the new value is set, update the visible values by calling
 * [JobEditActivity.updateFenceRangeText], then save the job with [JobEditActivity.saveJob].
 */
internal class FenceDecreaseClickListener internal constructor(
        private val activity: JobEditActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (activity.job != null) {
            var value = activity.job!!.fenceRange - 25
            // The lower end wraps around. For example, 50 becomes 25, while 25 − 25 = 0 is below
            // 25 and jumps to 1000.
            if (value < 25) {
                value = 1000
            }
            // The value is refreshed on screen before the job is saved.
            activity.job!!.setFenceRange(value)

            activity.updateFenceRangeText()
            activity.saveJob()
        }
    }
}
