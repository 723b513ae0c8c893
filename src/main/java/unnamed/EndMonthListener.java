/*
 * Handles the end month wheel. The base class turns the position into an end date in that month,
 * with the day cut to the month's length, and clamps the range. This class then rebuilds the end
 * day list, because month lengths differ.
 */
package unnamed;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class EndMonthListener extends DateRangePopup.EndPickerListener {
   final DateRangePopup popup;

   @Override
   protected final Date dateFor(int month) {
      return DateRangePopup.access$dateWithMonth(this.popup.endDate, month);
   }

   @Override
   public final void onWheelSelected(int index) {
      super.onWheelSelected(index);
      WheelPicker dayView = (WheelPicker)this.popup.getContentView().findViewById(R.id.endDayView);
      Intrinsics.checkExpressionValueIsNotNull(dayView, "contentView.endDayView");
      // This runs after super, so the list is sized from the end date as already updated and
      // possibly clamped.
      dayView.setData(DateRangePopup.access$getDayItems(this.popup, this.popup.endDate));
   }

   EndMonthListener(DateRangePopup popup) {
      popup.super();
      this.popup = popup;
   }
}
