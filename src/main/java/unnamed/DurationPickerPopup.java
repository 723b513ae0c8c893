/*
 * Lets the user pick a duration in minutes on an hour wheel and a minute wheel inside a notched
 * popup, keeping the result in the public duration field. The constructor fills the hour wheel
 * with zero-padded hours from 0 to the hour maximum and the minute wheel with formatted minutes
 * from 0 to the minute maximum. It then selects the positions for the initial duration through
 * DurationUtils. Each wheel's listener recomputes duration from both wheels, never below one
 * minute, and the check button only dismisses.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.widget.EnabledWheelPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class DurationPickerPopup extends NotchedPopup {

    // Each set bit in defaultsMask replaces the matching argument with its default value
    public DurationPickerPopup(Context context, int defaultDuration, int maxHours, int maxMinutes, int defaultsMask) {
        // Example: defaultsMask 6 sets bits 2 and 4, so the duration becomes 1 and maxHours 23,
        // while maxMinutes keeps the passed value.
        this(context,
                (defaultsMask & 2) != 0 ? 1 : defaultDuration,
                (defaultsMask & 4) != 0 ? 23 : maxHours,
                (defaultsMask & 8) != 0 ? 59 : maxMinutes
        );
    }

    /**
     * Total minutes, kept current by both wheel listeners, so it can be read after dismissal
     * without any extra step.
     */
    public int duration;

    /**
     * i is the initial duration, i2 the highest hour listed and i3 the highest minute listed.
     */
    private DurationPickerPopup(Context context, int i, int i2, int i3) {
        super(context, R.layout.content_popup_duration, context.getResources().getDimensionPixelOffset(R.dimen.duration_popup_width), context.getResources().getDimensionPixelOffset(R.dimen.duration_popup_height));
        this.duration = i;
        View contentView = getContentView();

        Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
        EnabledWheelPicker enabledWheelPicker = (EnabledWheelPicker) contentView.findViewById(R.id.hourTextWheelView);
        Intrinsics.checkExpressionValueIsNotNull(enabledWheelPicker, "contentView.hourTextWheelView");
        // The hour text wheel is disabled here and given its own alignment just below, separate
        // from the number wheels.
        enabledWheelPicker.setEnabled(false);
        View contentView2 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView2, "contentView");
        EnabledWheelPicker enabledWheelPicker2 = (EnabledWheelPicker) contentView2.findViewById(R.id.hourTextWheelView);
        Intrinsics.checkExpressionValueIsNotNull(enabledWheelPicker2, "contentView.hourTextWheelView");


        enabledWheelPicker2.setItemAlign(0);
        View contentView3 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView3, "contentView");
        EnabledWheelPicker enabledWheelPicker3 = (EnabledWheelPicker) contentView3.findViewById(R.id.minuteTextWheelView);
        Intrinsics.checkExpressionValueIsNotNull(enabledWheelPicker3, "contentView.minuteTextWheelView");
        enabledWheelPicker3.setEnabled(false);
        View contentView4 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView4, "contentView");
        EnabledWheelPicker enabledWheelPicker4 = (EnabledWheelPicker) contentView4.findViewById(R.id.minuteTextWheelView);
        Intrinsics.checkExpressionValueIsNotNull(enabledWheelPicker4, "contentView.minuteTextWheelView");


        // The alignment depends on RevealAnimationKt.isLeftToRight(contentView). The minute wheels
        // take one value and the hour wheel the opposite one.
        enabledWheelPicker4.setItemAlign(RevealAnimationKt.isLeftToRight(getContentView()) ? 1 : 2);

        View contentView5 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView5, "contentView");
        WheelPicker wheelPicker = (WheelPicker) contentView5.findViewById(R.id.hourWheelView);
        Intrinsics.checkExpressionValueIsNotNull(wheelPicker, "contentView.hourWheelView");


        // Mirrors the minute wheels' choice, so the hour numbers take the opposite alignment in
        // either direction.
        wheelPicker.setItemAlign(RevealAnimationKt.isLeftToRight(getContentView()) ? 2 : 1);

        View contentView6 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView6, "contentView");
        WheelPicker wheelPicker2 = (WheelPicker) contentView6.findViewById(R.id.hourWheelView);
        Intrinsics.checkExpressionValueIsNotNull(wheelPicker2, "contentView.hourWheelView");


        // IntRange is inclusive; with i2 of 23 the list holds 24 entries, "00" to "23", so a
        // position equals its hour.
        Iterable iterable = new IntRange(0, i2);
        // IntRange is not a Collection, so the initial capacity falls back to 10; this only
        // affects allocation.
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            int hour = ((IntIterator) it).nextInt();

            // Zero-pads to two digits, so 5 becomes "05"; String.format without a locale uses the
            // default locale.
            String str = "%02d";
            Object[] objArr = {Integer.valueOf(hour)};

            String format = String.format(str, Arrays.copyOf(objArr, objArr.length));
            Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");


            arrayList.add(format);
        }
        wheelPicker2.setData((List) arrayList);

        // Positions match values because the list starts at 0, so the hour count maps straight to
        // a position.
        View contentView7 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView7, "contentView");
        ((WheelPicker) contentView7.findViewById(R.id.hourWheelView)).setSelectedItemPosition((int) DurationUtils.hoursOf(duration), false);
        View contentView8 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView8, "contentView");
        ((WheelPicker) contentView8.findViewById(R.id.hourWheelView)).setOnWheelChangeListener((WheelPicker.OnWheelChangeListener) new WheelPicker.OnWheelChangeListener() {


            // i is the newly selected hour, paired with whatever minute position is current.
            @Override
            public final void onWheelSelected(int i) {
                View contentView = getContentView();

                Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
                WheelPicker wheelPicker = (WheelPicker) contentView.findViewById(R.id.minuteWheelView);
                Intrinsics.checkExpressionValueIsNotNull(wheelPicker, "contentView.minuteWheelView");

                // Read before any forced move; when 0 hours and 0 minutes give a total of 0, the
                // minute wheel jumps to position 1 and duration becomes max(1, 0) = 1, which
                // matches what the wheel now shows.
                int currentItemPosition = wheelPicker.getCurrentItemPosition();
                // A zero duration is not allowed, so the minute wheel moves to one minute
                if (DurationUtils.toTotalMinutes((long) i, (long) currentItemPosition) <= 0) {
                    View contentView2 = getContentView();
                    Intrinsics.checkExpressionValueIsNotNull(contentView2, "contentView");
                    WheelPicker wheelPicker2 = (WheelPicker) contentView2.findViewById(R.id.minuteWheelView);
                    Intrinsics.checkExpressionValueIsNotNull(wheelPicker2, "contentView.minuteWheelView");
                    wheelPicker2.setSelectedItemPosition(1);
                }

                // Any total of 0 or less is clamped to 1, so duration stays positive.
                duration = Math.max(1, (int) DurationUtils.toTotalMinutes((long) i, (long) currentItemPosition));
            }

            @Override
            public final void onWheelScrollStateChanged(int i) {
            }
        });
        View contentView9 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView9, "contentView");


        WheelPicker wheelPicker3 = (WheelPicker) contentView9.findViewById(R.id.minuteWheelView);
        Intrinsics.checkExpressionValueIsNotNull(wheelPicker3, "contentView.minuteWheelView");

        // Same direction-based alignment as the minute text wheel, keeping the minute number and
        // its label on the same side.
        wheelPicker3.setItemAlign(RevealAnimationKt.isLeftToRight(getContentView()) ? 1 : 2);
        View contentView10 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView10, "contentView");


        WheelPicker wheelPicker4 = (WheelPicker) contentView10.findViewById(R.id.minuteWheelView);
        Intrinsics.checkExpressionValueIsNotNull(wheelPicker4, "contentView.minuteWheelView");

        // Inclusive again: i3 of 59 gives 60 entries, position n showing n minutes.
        Iterable iterable2 = new IntRange(0, i3);
        Collection arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));

        Iterator it2 = iterable2.iterator();
        while (it2.hasNext()) {
            int minute = ((IntIterator) it2).nextInt();
            // The format resource is read on each iteration and filled with the single minute
            // value.
            String string = context.getString(R.string.durationPickerMinutesFormat);
            Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.stri…ationPickerMinutesFormat)");


            String format3 = String.format(string, Arrays.copyOf(new Object[]{Integer.valueOf(minute)}, 1));
            Intrinsics.checkExpressionValueIsNotNull(format3, "java.lang.String.format(format, *args)");
            arrayList2.add(format3);
        }
        wheelPicker4.setData((List) arrayList2);

        // Initial minute selection, paired with the hour selection made above.
        View contentView11 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView11, "contentView");
        ((WheelPicker) contentView11.findViewById(R.id.minuteWheelView)).setSelectedItemPosition((int) DurationUtils.minutesOf(duration), false);
        View contentView12 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView12, "contentView");
        ((WheelPicker) contentView12.findViewById(R.id.minuteWheelView)).setOnWheelChangeListener((WheelPicker.OnWheelChangeListener) new WheelPicker.OnWheelChangeListener() {


            // Mirror of the hour listener, with i as the minute and the hour read from the other
            // wheel.
            @Override
            public final void onWheelSelected(int i) {
                View contentView = getContentView();

                Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
                WheelPicker wheelPicker = (WheelPicker) contentView.findViewById(R.id.hourWheelView);
                Intrinsics.checkExpressionValueIsNotNull(wheelPicker, "contentView.hourWheelView");

                int currentItemPosition = wheelPicker.getCurrentItemPosition();
                // A zero total forces one minute, just as the hour listener does.
                if (DurationUtils.toTotalMinutes((long) currentItemPosition, (long) i) <= 0) {
                    View contentView2 = getContentView();
                    Intrinsics.checkExpressionValueIsNotNull(contentView2, "contentView");
                    WheelPicker wheelPicker2 = (WheelPicker) contentView2.findViewById(R.id.minuteWheelView);
                    Intrinsics.checkExpressionValueIsNotNull(wheelPicker2, "contentView.minuteWheelView");
                    wheelPicker2.setSelectedItemPosition(1);
                }
                duration = Math.max(1, (int) DurationUtils.toTotalMinutes((long) currentItemPosition, (long) i));
            }

            @Override
            public final void onWheelScrollStateChanged(int i) {
            }
        });
        View contentView13 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView13, "contentView");


        // Confirm button, shown with the action-tinted checkmark.
        ImageButton imageButton = (ImageButton) contentView13.findViewById(R.id.positiveButton);


        ThemeUtils themeUtils = ThemeUtils.INSTANCE;
        imageButton.setImageDrawable(ThemeUtils.getActionTintedDrawable(context, R.drawable.popup_checkmark));
        View contentView14 = getContentView();
        Intrinsics.checkExpressionValueIsNotNull(contentView14, "contentView");

        ((ImageButton) contentView14.findViewById(R.id.positiveButton)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {


            // Only closes the popup; duration already holds the latest wheel choice.
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });
    }
}
