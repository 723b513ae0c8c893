/*
 * Month wheel listener that sets the month of selectedDate through DatePopup.setMonth, clamping
 * the day, and then rebuilds the day wheel's labels.
 */
package unnamed;

import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

import java.util.Date;

public final class MonthWheelListener extends DatePopup.DateWheelListener {
  final DatePopup popup;

  MonthWheelListener(DatePopup popup) {
    popup.super();
    this.popup = popup;
  }

  @Override
  protected final Date computeDate(int position) {
    return DatePopup.setMonth(this.popup.selectedDate, position);
  }

  @Override
  public final void onWheelSelected(int position) {
    super.onWheelSelected(position);

    // The number of days depends on the selected month.
    View contentView = this.popup.getContentView();
    WheelPicker dayView = (WheelPicker)contentView.findViewById(R.id.dayView);
    // Reads selectedDate after super stored the new date. For example, moving 31 January 2021 to
    // February leaves the date on the 28th and the day wheel with 28 labels.
    dayView.setData(DatePopup.dayLabelsFor(this.popup, this.popup.selectedDate));
  }
}
