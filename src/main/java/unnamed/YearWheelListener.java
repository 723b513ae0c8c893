/*
 * Year wheel listener that moves selectedDate to minYear plus the position through
 * DatePopup.addYears, keeping the month, and then rebuilds the day labels.
 */
package unnamed;

import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

import java.util.Date;

public final class YearWheelListener extends DatePopup.DateWheelListener {
    final DatePopup popup;

    YearWheelListener(DatePopup popup) {
        popup.super();
        this.popup = popup;
    }

    @Override
    protected final Date computeDate(int position) {
        return DatePopup.addYears(this.popup.selectedDate, position);
    }

    @Override
    public final void onWheelSelected(int position) {
        super.onWheelSelected(position);

        // The number of days depends on the selected year (leap years).
        View contentView = this.popup.getContentView();
        WheelPicker dayView = (WheelPicker)contentView.findViewById(R.id.dayView);
        // The rebuild uses the already updated date. For example, February 2020 has 29 labels,
        // while moving to 2021 clamps the 29th to the 28th and leaves 28 labels.
        dayView.setData(DatePopup.dayLabelsFor(this.popup, this.popup.selectedDate));
    }
}
