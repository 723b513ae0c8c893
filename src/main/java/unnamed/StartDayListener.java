/*
 * Maps a position on the start day wheel to the start date with that day, keeping its month, year
 * and time of day.
 */
package unnamed;

import java.util.Date;

public final class StartDayListener extends DateRangePopup.StartPickerListener {
   final DateRangePopup popup;

   @Override
   protected final Date dateFor(int day) {
      return DateRangePopup.access$dateWithDay(this.popup.startDate, day);
   }

   StartDayListener(DateRangePopup popup) {
      popup.super();
      this.popup = popup;
   }
}
