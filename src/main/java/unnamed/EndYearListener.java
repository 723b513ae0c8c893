/*
 * Handles the end year wheel. The base class maps the position to minYear plus that offset and
 * clamps the range. This class then rebuilds the end day list, whose length can change in
 * February.
 */
package unnamed;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class EndYearListener extends DateRangePopup.EndPickerListener {
   final DateRangePopup popup;

   @Override
   protected final Date dateFor(int year) {
      return DateRangePopup.access$dateWithYear(this.popup.endDate, year);
   }

   @Override
   public final void onWheelSelected(int index) {
      super.onWheelSelected(index);
      WheelPicker dayView = (WheelPicker)this.popup.getContentView().findViewById(R.id.endDayView);
      Intrinsics.checkExpressionValueIsNotNull(dayView, "contentView.endDayView");
      // For example, moving 29 Feb 2024 to 2023 shrinks the list from 29 days to 28, and the list
      // is built from the end date after any clamping.
      dayView.setData(DateRangePopup.access$getDayItems(this.popup, this.popup.endDate));
   }

   EndYearListener(DateRangePopup popup) {
      popup.super();
      this.popup = popup;
   }
}
