/*
 * Adapts a four-argument Kotlin function to the bottom-sheet date picker's OnDateSetListener,
 * forwarding the dialog, year, month and day unchanged on each date selection.
 */
package unnamed;

import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;

import kotlin.jvm.functions.Function4;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
  private final Function4 callback;

  @Override
  public final void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
    this.callback.invoke(dialog, year, monthOfYear, dayOfMonth);
  }

  public DatePickerListener(Function4 callback) {
    this.callback = callback;
  }
}
