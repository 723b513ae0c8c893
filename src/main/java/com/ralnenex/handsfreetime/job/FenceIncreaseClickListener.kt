package com.ralnenex.handsfreetime.job

import android.view.View

/**
 * Increases the fence range of the job by 25. When this value would be above 1000,
 * the value is set back to 25.
 *
 * Once the new value is set, update the visible values by calling
 * [JobEditActivity.updateFenceRangeText], then save the job with [JobEditActivity.saveJob].
 */
internal class FenceIncreaseClickListener internal constructor(
        private val activity: JobEditActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (activity.job != null) {
            var value = activity.job!!.fenceRange + 25
            // The range cycles in steps of 25 up to 1000. For example, 975 becomes 1000, while
            // 1000 + 25 = 1025 wraps to 25.
            if (value > 1000) {
                value = 25
            }
            // The value is refreshed on screen before the job is saved.
            activity.job!!.setFenceRange(value)

            activity.updateFenceRangeText()
            activity.saveJob()
        }
    }
}
