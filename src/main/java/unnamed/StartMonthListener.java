package unnamed;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the start month wheel. The base class turns the position into a start date in that
 * month, with the day cut to the month's length, and clamps the end. This class then rebuilds the
 * start day list, because month lengths differ.
 */
public final class StartMonthListener extends DateRangePopup.StartPickerListener {
   final DateRangePopup popup;

   @Override
   protected final Date dateFor(int month) {
      return DateRangePopup.access$dateWithMonth(this.popup.startDate, month);
   }

   @Override
   public final void onWheelSelected(int index) {
      super.onWheelSelected(index);
      WheelPicker dayView = (WheelPicker)this.popup.getContentView().findViewById(R.id.startDayView);
      Intrinsics.checkExpressionValueIsNotNull(dayView, "contentView.startDayView");
      // This runs after super, so startDate already holds the new month and the list gets that
      // month's day count, such as 30 for April.
      dayView.setData(DateRangePopup.access$getDayItems(this.popup, this.popup.startDate));
   }

   StartMonthListener(DateRangePopup popup) {
      popup.super();
      this.popup = popup;
   }
}
