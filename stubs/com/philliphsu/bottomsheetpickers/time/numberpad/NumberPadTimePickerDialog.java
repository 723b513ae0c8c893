/*
 * Stand-in for bottomsheetpickers' NumberPadTimePickerDialog
 * (com.philliphsu.bottomsheetpickers.time.numberpad): a support-library DialogFragment that shows
 * Android's own android.app.TimePickerDialog (12- or 24-hour as the device is set) and hands the
 * picked time to the app's OnTimeSetListener. The picker starts at the time written in the hint
 * (for example "9:30 PM" or "21:30"), or at the current time when the hint holds none; not the
 * library.
 */
package com.philliphsu.bottomsheetpickers.time.numberpad;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberPadTimePickerDialog extends BottomSheetTimePickerDialog {
    private static final String KEY_HINT = "bottomsheetpickers.hint";
    private static final Pattern TIME = Pattern.compile("(\\d{1,2})\\D(\\d{2})");

    public NumberPadTimePickerDialog() {
    }

    public void setHint(String hint) {
        args().putString(KEY_HINT, hint);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        String hint = args().getString(KEY_HINT);
        Matcher matcher = hint == null ? null : TIME.matcher(hint);
        // The library only shows the hint as text in its empty time field, but this stub reads a
        // time from it. In an English locale, "9:30 PM" gives 9 and 30, and PM adds 12, so the
        // picker starts at 21:30. "12:05 AM" gives 0:05, and "25:00" is out of range, so the
        // picker starts at the current time.
        if (matcher != null && matcher.find()) {
            int hour = Integer.parseInt(matcher.group(1));
            int min = Integer.parseInt(matcher.group(2));
            if (hour < 24 && min < 60) {
                String[] amPm = DateFormatSymbols.getInstance().getAmPmStrings();
                String lower = hint.toLowerCase(Locale.getDefault());
                if (hour < 12 && lower.contains(amPm[1].toLowerCase(Locale.getDefault()))) {
                    hour += 12;
                } else if (hour == 12 && lower.contains(amPm[0].toLowerCase(Locale.getDefault()))) {
                    hour = 0;
                }
                hourOfDay = hour;
                minute = min;
            }
        }
        return new android.app.TimePickerDialog(getActivity(), dialogTheme(),
                new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        NumberPadTimePickerDialog.this.onTimeSet(view, hourOfDay, minute);
                    }
                }, hourOfDay, minute, DateFormat.is24HourFormat(getActivity()));
    }

    public static class Builder {
        private final NumberPadTimePickerDialog dialog = new NumberPadTimePickerDialog();

        public Builder(OnTimeSetListener listener) {
            dialog.setOnTimeSetListener(listener);
        }

        public Builder setHeaderColor(int color) {
            dialog.setHeaderColor(color);
            return this;
        }

        public Builder setAccentColor(int color) {
            dialog.setAccentColor(color);
            return this;
        }

        public NumberPadTimePickerDialog build() {
            return dialog;
        }
    }
}
