package unnamed;

import android.view.ViewGroup;

import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

import kotlin.jvm.functions.Function3;

/**
 * Adapts a three-argument function to the time picker listener, passing the view and time values
 * unchanged.
 */
public final class TimeSetAdapter implements BottomSheetTimePickerDialog.OnTimeSetListener {
  private final Function3 callback;

  @Override
  public final void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute) {
    this.callback.invoke(viewGroup, hourOfDay, minute);
  }

  public TimeSetAdapter(Function3 callback) {
    this.callback = callback;
  }
}
