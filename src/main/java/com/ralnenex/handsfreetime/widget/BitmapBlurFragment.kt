package com.ralnenex.handsfreetime.widget

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment

/**
 * A fragment without a view that keeps the running BlurTask when the activity is re-created, and
 * hands the task's bitmaps to the activity it is attached to, which implements BlurListener.
 */
class BitmapBlurFragment : Fragment() {

    interface BlurListener {
        fun onBlurred(bitmaps: Array<Bitmap>?)
    }

    /**
     * Setting a task ties it to this fragment, so its result reaches whichever activity is
     * attached when it finishes.
     */
    var blurTask: BlurTask? = null
        set(value) {
            field = value
            value?.fragment = this
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    /**
     * A result that arrives while no listening activity is attached is dropped.
     */
    fun onBlurred(bitmaps: Array<Bitmap>?) {
        (activity as? BlurListener)?.onBlurred(bitmaps)
    }
}
