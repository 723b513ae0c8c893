/*
 * Day wheel listener that replaces the day of selectedDate's month with the chosen position,
 * through DatePopup.addDays.
 */
package unnamed;

import java.util.Date;

public final class DayWheelListener extends DatePopup.DateWheelListener {
    final DatePopup popup;

    DayWheelListener(DatePopup popup) {
        // DateWheelListener is an inner class, so its constructor needs the enclosing DatePopup.
        popup.super();
        this.popup = popup;
    }

    @Override
    protected final Date computeDate(int position) {
        return DatePopup.addDays(this.popup.selectedDate, position);
    }
}
