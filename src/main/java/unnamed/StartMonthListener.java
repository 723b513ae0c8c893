package unnamed;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.Date;

/**
 * Turns a start month-wheel position into startDate moved to that month, keeping day and time
 * where the month allows it.
 */
public final class StartMonthListener extends DateRangePopup.StartPickerListener {
   final DateRangePopup popup;

   @Override
   protected final Date dateFor(int month) {
      return DateRangePopup.access$dateWithMonth(this.popup.startDate, month);
   }

   @Override
   public final void a(int index) {
      super.a(index);
      // The base handler has already set startDate and clamped the end. The start day list is
      // rebuilt so its length matches the new month, e.g. 30 entries for April.
      WheelPicker dayView = (WheelPicker)this.popup.getContentView().findViewById(ViewIds.Id.startDayView);
      Intrinsics.checkExpressionValueIsNotNull(dayView, "contentView.startDayView");
      dayView.setData(DateRangePopup.access$getDayItems(this.popup, this.popup.startDate));
   }

   StartMonthListener(DateRangePopup popup) {
      popup.super();
      this.popup = popup;
   }
}
