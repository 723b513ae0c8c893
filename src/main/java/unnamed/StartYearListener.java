package unnamed;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the start year wheel. The base class maps the position to minYear plus that offset and
 * clamps the end date. This class then rebuilds the start day list, whose length can change in
 * February.
 */
public final class StartYearListener extends DateRangePopup.StartPickerListener {
   final DateRangePopup popup;

   @Override
   protected final Date dateFor(int year) {
      return DateRangePopup.access$dateWithYear(this.popup.startDate, year);
   }

   @Override
   public final void onWheelSelected(int index) {
      super.onWheelSelected(index);
      WheelPicker dayView = (WheelPicker)this.popup.getContentView().findViewById(R.id.startDayView);
      Intrinsics.checkExpressionValueIsNotNull(dayView, "contentView.startDayView");
      // For example, moving the start from 29 Feb 2024 to 2023 gives 28 Feb 2023, and the day list
      // shrinks from 29 entries to 28.
      dayView.setData(DateRangePopup.access$getDayItems(this.popup, this.popup.startDate));
   }

   StartYearListener(DateRangePopup popup) {
      popup.super();
      this.popup = popup;
   }
}
