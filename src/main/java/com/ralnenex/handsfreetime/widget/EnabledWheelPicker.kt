package com.ralnenex.handsfreetime.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.aigestudio.wheelpicker.WheelPicker

/**
 * A WheelPicker that honours setEnabled(false): while disabled it takes no touches, so it neither
 * scrolls nor changes its item. The duration popup uses such wheels as fixed column labels.
 */
class EnabledWheelPicker(context: Context, attrs: AttributeSet?) : WheelPicker(context, attrs) {
    override fun onTouchEvent(event: MotionEvent): Boolean = isEnabled && super.onTouchEvent(event)
}
