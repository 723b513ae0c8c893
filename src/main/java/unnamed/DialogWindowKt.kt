/*
 * Dialog window helpers: one colors the status bar behind a dialog from the theme on Lollipop and
 * later, and the other makes a view a bottom sheet's content, pins its container to the top center
 * and sets the peek height on show.
 */
@file:JvmName("DialogWindowKt")

package unnamed

import android.app.Dialog
import android.os.Build
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.CoordinatorLayout
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.ralnenex.handsfreetime.R

fun Dialog.applyStatusBarColor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ThemeUtils.resolveThemeColor(context, R.attr.colorPrimaryDark,
                R.color.colorPrimaryDark)
    }
}

fun BottomSheetDialog.setupBottomSheet(view: View) {
    setContentView(view)
    val params = (view.parent as View).layoutParams as CoordinatorLayout.LayoutParams
    params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
    val bottomSheetBehavior = BottomSheetBehavior.from(view.parent as View)
    setOnShowListener {
        // Deferred to show time, once the view has been laid out and measured.
        bottomSheetBehavior.setPeekHeight(view.measuredHeight)
    }
}
