/*
 * Passes the bottom-sheet time picker's result to a three-argument callback: the picker's view
 * group, the hour of day and the minute, unchanged.
 */
package unnamed;

import android.view.ViewGroup;

import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class TimeChangeListener implements BottomSheetTimePickerDialog.OnTimeSetListener {
    private final Function3 callback;

    public TimeChangeListener(Function3 function1) {
        this.callback = function1;
    }

    @Override
    public final void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute) {
        // Hour and minute are boxed to Integer for the untyped callback. Its result is only
        // checked: a null result throws, and any other value is discarded.
        Intrinsics.checkExpressionValueIsNotNull(callback.invoke(viewGroup, Integer.valueOf(hourOfDay), Integer.valueOf(minute)), "invoke(...)");
    }
}
