/*
 * Stand-in for bottomsheetpickers' BottomSheetTimePickerDialog
 * (com.philliphsu.bottomsheetpickers.time): the base of the stand-in time pickers; it keeps the
 * app's OnTimeSetListener and tells it the picked time; not the library.
 */
package com.philliphsu.bottomsheetpickers.time;

import android.view.ViewGroup;

import com.philliphsu.bottomsheetpickers.BottomSheetPickerDialog;

public abstract class BottomSheetTimePickerDialog extends BottomSheetPickerDialog {
    private OnTimeSetListener onTimeSetListener;

    protected final void setOnTimeSetListener(OnTimeSetListener listener) {
        onTimeSetListener = listener;
    }

    /** Passes the picked time on to the app's listener, if it has one. */
    protected final void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute) {
        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeSet(viewGroup, hourOfDay, minute);
        }
    }

    public interface OnTimeSetListener {
        /** hourOfDay runs from 0 to 23. */
        void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute);
    }
}
