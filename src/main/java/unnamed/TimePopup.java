/*
 * Shows a popup of wheel pickers for choosing a time of day and keeps the choice in the public
 * field selectedTime. The hour wheel lists 00–23 when the device uses 24-hour format; otherwise it
 * lists 01–12 and an AM/PM wheel is shown. The constructor fills the wheels and positions them
 * from the incoming time, split by DurationUtils.splitDuration. Each wheel's listener rebuilds
 * selectedTime from its own new row plus the other wheels' current rows, read back through
 * findViewById.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

public final class TimePopup extends NotchedPopup {

    /**
     * Starts as the constructor's time argument and is rewritten through
     * DurationUtils.toTotalMinutes on every wheel selection, so it stays unchanged if no wheel is
     * touched.
     */
    public int selectedTime;


    /**
     * Reads the system setting on each call, so the constructor and every listener re-check it.
     */
    protected final boolean is24Hour() {
        return DateFormat.is24HourFormat(context);
    }


    public TimePopup(final Context context, int time) {
        super(context, R.layout.content_popup_time,
                context.getResources().getDimensionPixelOffset(R.dimen.date_popup_width),
                context.getResources().getDimensionPixelOffset(R.dimen.date_popup_height));

        this.selectedTime = time;


        // hours

        WheelPicker hourPicker = (WheelPicker) getContentView().findViewById(R.id.hourWheelView);
        // The range sets the row-to-hour mapping: in 24-hour mode the row equals the hour, while
        // in 12-hour mode row 0 is "01" and row 11 is "12".
        Iterable<Integer> hourRange = (Iterable<Integer>) new IntRange(is24Hour() ? 0 : 1, is24Hour() ? 23 : 12);
        List<String> hourLabels = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(hourRange, 10));
        Iterator<Integer> hourIterator = hourRange.iterator();
        while (hourIterator.hasNext()) {
            hourLabels.add(String.format("%02d", ((IntIterator) hourIterator).nextInt()));
        }
        hourPicker.setData(hourLabels);
        // The alignment value is swapped according to the content view's layout direction.
        hourPicker.setItemAlign(ViewCompat.getLayoutDirection(getContentView()) == ViewCompat.LAYOUT_DIRECTION_LTR ? 2 : 1);

        // The pair's first value is used as the hour (0–23) and its second as the minute. For
        // example, hour 13 in 12-hour mode selects row (13 - 1 + 12) % 12 = 0, the "01" row, and
        // PM is set further down.
        Pair hours = DurationUtils.splitDuration(selectedTime);
        // 12-hour wheel lists 1..12, so hour 0 maps to the "12" row
        hourPicker.setSelectedItemPosition(!is24Hour() ? ((int) ((Number) hours.getFirst()).longValue() - 1 + 12) % 12 : (int) ((Number) hours.getFirst()).longValue(), false);
        // In 24-hour mode the row is the hour; in 12-hour mode the row converts back as (i + 1) %
        // 12, plus 12 when the AM/PM wheel is on its second row.
        hourPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(int i) {
                if (is24Hour()) {
                    selectedTime = (int) DurationUtils.toTotalMinutes(i, ((WheelPicker) getContentView().findViewById(R.id.minuteWheelView)).getSelectedItemPosition());
                }
                else {
                    // Row 11 ("12") with AM gives (11 + 1) % 12 + 0 = 0, midnight, and with PM it
                    // gives 12, noon; row 0 ("01") with PM gives 13.
                    long hours = (((i + 1) % 12) + (12 * ((WheelPicker) getContentView().findViewById(R.id.ampmWheelView)).getSelectedItemPosition()));
                    selectedTime = (int) DurationUtils.toTotalMinutes(hours, ((WheelPicker) getContentView().findViewById(R.id.minuteWheelView)).getSelectedItemPosition());
                }
            }

            @Override
            public void onWheelScrollStateChanged(int i) {
            }
        });

        // minutes
        WheelPicker minutePicker = (WheelPicker) getContentView().findViewById(R.id.minuteWheelView);
        minutePicker.setItemAlign(is24Hour() ? (ViewCompat.getLayoutDirection(getContentView()) == ViewCompat.LAYOUT_DIRECTION_LTR ? 1 : 2) : 0);
        Iterable<Integer> minuteRange = (Iterable<Integer>) new IntRange(0, 59);
        List<String> minuteLabels = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(minuteRange, 10));
        Iterator<Integer> minuteIterator = minuteRange.iterator();
        while (minuteIterator.hasNext()) {
            int minute = ((IntIterator) minuteIterator).nextInt();
            // Each label formats the minute 0–59 with the durationPickerMinutesFormat string
            // resource, so the row equals the minute.
            minuteLabels.add(String.format(context.getString(R.string.durationPickerMinutesFormat), minute));
        }
        minutePicker.setData(minuteLabels);
        minutePicker.setCyclic(true);

        minutePicker.setSelectedItemPosition((int) ((Number) hours.getSecond()).longValue(), false);
        minutePicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(int i) {
                if (is24Hour()) {
                    selectedTime = (int) DurationUtils.toTotalMinutes(((WheelPicker) getContentView().findViewById(R.id.hourWheelView)).getSelectedItemPosition(), i);
                }
                else {
                    int offset = ((WheelPicker) getContentView().findViewById(R.id.ampmWheelView)).getSelectedItemPosition() * 12;
                    // This uses the same conversion as the hour listener, so row 2 ("03") with PM
                    // gives 12 + 3 = 15.
                    int currentHour = (((WheelPicker) getContentView().findViewById(R.id.hourWheelView)).getSelectedItemPosition() + 1) % 12;
                    selectedTime = (int) DurationUtils.toTotalMinutes(offset + currentHour, i);
                }
            }

            @Override
            public void onWheelScrollStateChanged(int i) {
            }
        });

        // The layout's weight sum is 3 when the AM/PM wheel is visible and 2 when it is gone,
        // matching the number of shown wheels.
        if (!is24Hour()) {
            // am/pm
            WheelPicker ampmPicker = (WheelPicker) getContentView().findViewById(R.id.ampmWheelView);
            ampmPicker.setItemAlign(ViewCompat.getLayoutDirection(getContentView()) == ViewCompat.LAYOUT_DIRECTION_LTR ? 1 : 2);
            // Rows follow the locale's AM/PM strings, so row 0 is AM and row 1 is PM, which
            // matches the hour < 12 test below.
            ampmPicker.setData(ArraysKt.toList((Object[]) DateFormatSymbols.getInstance().getAmPmStrings()));
            ampmPicker.setSelectedItemPosition((int) ((Number) hours.getFirst()).longValue() < 12 ? 0 : 1, false);
            ampmPicker.setVisibility(View.VISIBLE);

            LinearLayout layout = (LinearLayout) getContentView().findViewById(R.id.pickersView);
            layout.setWeightSum(3);
        }
        else {
            WheelPicker ampmPicker = (WheelPicker) getContentView().findViewById(R.id.ampmWheelView);
            ampmPicker.setVisibility(View.GONE);
            LinearLayout layout = (LinearLayout) getContentView().findViewById(R.id.pickersView);
            layout.setWeightSum(2);
        }

        ((WheelPicker) getContentView().findViewById(R.id.ampmWheelView)).setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            // This listener is attached in both modes; while the wheel is hidden, its 24-hour
            // branch only recomputes from the hour and minute wheels.
            @Override
            public void onWheelSelected(int i) {
                if (is24Hour()) {
                    long hour = ((WheelPicker) getContentView().findViewById(R.id.hourWheelView)).getSelectedItemPosition();
                    selectedTime = (int) DurationUtils.toTotalMinutes(hour, ((WheelPicker) getContentView().findViewById(R.id.minuteWheelView)).getSelectedItemPosition());
                }
                else {
                    // Switching row 11 ("12") from AM to PM moves the hour from 0 to 12.
                    long hour = (i * 12) + ((((WheelPicker) getContentView().findViewById(R.id.hourWheelView)).getSelectedItemPosition() + 1) % 12);
                    selectedTime = (int) DurationUtils.toTotalMinutes(hour, ((WheelPicker) getContentView().findViewById(R.id.minuteWheelView)).getSelectedItemPosition());
                }
            }

            @Override
            public void onWheelScrollStateChanged(int i) {
            }
        });

        ((ImageButton) getContentView().findViewById(R.id.positiveButton)).setImageDrawable(ThemeUtils.getActionTintedDrawable(context, R.drawable.popup_checkmark));
        ((ImageButton) getContentView().findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; selectedTime already holds the latest choice.
                dismiss();
            }
        });
    }
}
