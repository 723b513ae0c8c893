package unnamed;

import android.view.ViewGroup;

import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

/**
 * Forwards each picked time to the callback given at construction, with the hour and minute boxed.
 */
public final class TimeChangeListener implements BottomSheetTimePickerDialog.b {
    private final TimePickedAction callback;

    public TimeChangeListener(TimePickedAction function1) {
        this.callback = function1;
    }

    @Override
    public final void a(ViewGroup viewGroup, int hourOfDay, int minute) {
        // The view group passes through unchanged, next to the hour and minute.
        Intrinsics.a(callback.invoke(viewGroup, Integer.valueOf(hourOfDay), Integer.valueOf(minute)), "invoke(...)");
    }
}
