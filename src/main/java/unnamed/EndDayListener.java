/*
 * Maps a position on the end day wheel to the end date with that day, keeping its month, year and
 * time of day.
 */
package unnamed;

import java.util.Date;

public final class EndDayListener extends DateRangePopup.EndPickerListener {
   final DateRangePopup popup;

   @Override
   protected final Date dateFor(int day) {
      return DateRangePopup.access$dateWithDay(this.popup.endDate, day);
   }

   EndDayListener(DateRangePopup popup) {
      // A qualified super call, because the base listener is an inner class that needs this popup
      // as its enclosing instance.
      popup.super();
      this.popup = popup;
   }
}
