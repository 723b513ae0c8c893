/*
 * Stand-in for bottomsheetpickers' BottomSheetPickerDialog (com.philliphsu.bottomsheetpickers):
 * the support-library DialogFragment base of the stand-in date and time pickers. It keeps the
 * dark-theme switch and the header and accent colors in the fragment's arguments, picks a light or
 * dark platform dialog theme from them and tints the dialog's buttons with the accent color; not
 * the library.
 */
package com.philliphsu.bottomsheetpickers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

public abstract class BottomSheetPickerDialog extends DialogFragment {
    private static final String KEY_THEME_DARK = "bottomsheetpickers.themeDark";
    private static final String KEY_HEADER_COLOR = "bottomsheetpickers.headerColor";
    private static final String KEY_ACCENT_COLOR = "bottomsheetpickers.accentColor";

    /** The fragment's arguments, made on first use. */
    protected final Bundle args() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    protected final void setThemeDark(boolean dark) {
        args().putBoolean(KEY_THEME_DARK, dark);
    }

    /** Kept; the platform pickers the stand-in shows have no header color of their own. */
    protected final void setHeaderColor(int color) {
        args().putInt(KEY_HEADER_COLOR, color);
    }

    protected final void setAccentColor(int color) {
        args().putInt(KEY_ACCENT_COLOR, color);
    }

    /** The platform dialog theme that matches the dark-theme switch. */
    protected final int dialogTheme() {
        return args().getBoolean(KEY_THEME_DARK)
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog && args().containsKey(KEY_ACCENT_COLOR)) {
            int accent = args().getInt(KEY_ACCENT_COLOR);
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null) {
                    button.setTextColor(accent);
                }
            }
        }
    }
}
