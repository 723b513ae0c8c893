/*
 * Stand-in for bottomsheetpickers' DatePickerDialog (com.philliphsu.bottomsheetpickers.date): a
 * support-library DialogFragment that shows Android's own android.app.DatePickerDialog at the date
 * it was built with and hands the picked date to the app's OnDateSetListener; not the library.
 */
package com.philliphsu.bottomsheetpickers.date;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.philliphsu.bottomsheetpickers.BottomSheetPickerDialog;

/**
 * Unlike the bottomsheetpickers library, which draws its own bottom-sheet calendar, this stub
 * shows the platform date dialog in a light or dark alert theme. The header color set through the
 * Builder is stored but never shown, and only the button text takes the accent color.
 */
public class DatePickerDialog extends BottomSheetPickerDialog {
    private static final String KEY_YEAR = "bottomsheetpickers.year";
    private static final String KEY_MONTH = "bottomsheetpickers.monthOfYear";
    private static final String KEY_DAY = "bottomsheetpickers.dayOfMonth";

    private OnDateSetListener onDateSetListener;

    public DatePickerDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = args();
        return new android.app.DatePickerDialog(getActivity(), dialogTheme(),
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (onDateSetListener != null) {
                            onDateSetListener.onDateSet(DatePickerDialog.this, year, monthOfYear, dayOfMonth);
                        }
                    }
                }, args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));
    }

    /** Told the picked date; monthOfYear counts from 0, as in java.util.Calendar. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public static class Builder {
        private final DatePickerDialog dialog = new DatePickerDialog();

        /** monthOfYear counts from 0, as in java.util.Calendar. */
        public Builder(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
            dialog.onDateSetListener = listener;
            Bundle args = dialog.args();
            args.putInt(KEY_YEAR, year);
            args.putInt(KEY_MONTH, monthOfYear);
            args.putInt(KEY_DAY, dayOfMonth);
        }

        public Builder setThemeDark(boolean dark) {
            dialog.setThemeDark(dark);
            return this;
        }

        public Builder setHeaderColor(int color) {
            dialog.setHeaderColor(color);
            return this;
        }

        public Builder setAccentColor(int color) {
            dialog.setAccentColor(color);
            return this;
        }

        public DatePickerDialog build() {
            return dialog;
        }
    }
}
