/*
 * Runs a popup for editing a date range, with one group of year, month and day wheels for the
 * start date and one for the end date. The constructor first sets both dates to whole days. It
 * then fills each group's wheels and orders them, selects positions that match the dates, and
 * clamps the end date. Each wheel listener turns a selected position back into a Date through the
 * access$dateWith helpers, writes startDate or endDate, updates the matching label and calls
 * clampEndDate, which may rewrite endDate and move the end wheels. Tapping a group's header
 * changes which group is expanded, and arrow icons on the labels show which one is open.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class DateRangePopup extends NotchedPopup {
   public DateRangePopup(Context context, Date startDate, Date endDate) {
      // The layout and the popup's width and height come from resources, with the dimensions
      // turned into whole pixel offsets before they are passed up.
      super(context, R.layout.content_popup_range,
            context.getResources().getDimensionPixelOffset(R.dimen.range_popup_width),
            context.getResources().getDimensionPixelOffset(R.dimen.range_popup_height));
      // The raw dates are stored first. They are set to whole days further down, after the
      // listeners and click handlers are attached.
      this.startDate = startDate;
      this.endDate = endDate;
      // This one short date format, chosen for the context, renders both labels here, in the
      // listeners and in clampEndDate.
      this.dateFormat = RelativeDateFormatter.DateFormats.getShortDateFormat(context);
      // arrowDown marks a collapsed group and arrowUp an expanded one. Each is set as the end-side
      // compound drawable of the group's label.
      this.arrowDown = ThemeUtils.getActionTintedDrawable(context, R.drawable.arrow_down_toolbar_764);
      this.arrowUp = ThemeUtils.getActionTintedDrawable(context, R.drawable.arrow_up_toolbar_763);
      TextView startView = (TextView)this.getContentView().findViewById(R.id.startView);
      Intrinsics.checkExpressionValueIsNotNull(startView, "contentView.startView");
      LinearLayout startPickersView = (LinearLayout)this.getContentView().findViewById(R.id.startPickersView);
      Intrinsics.checkExpressionValueIsNotNull(startPickersView, "contentView.startPickersView");
      // The start group is opened here. The end group's first visibility is whatever the layout
      // gives it.
      this.expandPicker(startView, (ViewGroup)startPickersView);
      // Each wheel gets its own listener. The start listeners write startDate and the end
      // listeners write endDate, and every listener ends by clamping the end date.
      StartDayListener startDayListener = new StartDayListener(this);
      WheelPicker startDayPicker = (WheelPicker)this.getContentView().findViewById(R.id.startDayView);
      startDayPicker.setOnWheelChangeListener((WheelPicker.OnWheelChangeListener)startDayListener);
      StartYearListener startYearListener = new StartYearListener(this);
      WheelPicker startYearPicker = (WheelPicker)this.getContentView().findViewById(R.id.startYearView);
      startYearPicker.setOnWheelChangeListener((WheelPicker.OnWheelChangeListener)startYearListener);
      StartMonthListener startMonthListener = new StartMonthListener(this);
      WheelPicker startMonthPicker = (WheelPicker)this.getContentView().findViewById(R.id.startMonthView);
      startMonthPicker.setOnWheelChangeListener((WheelPicker.OnWheelChangeListener)startMonthListener);
      EndDayListener endDayListener = new EndDayListener(this);
      WheelPicker endDayPicker = (WheelPicker)this.getContentView().findViewById(R.id.endDayView);
      endDayPicker.setOnWheelChangeListener((WheelPicker.OnWheelChangeListener)endDayListener);
      EndYearListener endYearListener = new EndYearListener(this);
      WheelPicker endYearPicker = (WheelPicker)this.getContentView().findViewById(R.id.endYearView);
      endYearPicker.setOnWheelChangeListener((WheelPicker.OnWheelChangeListener)endYearListener);
      EndMonthListener endMonthListener = new EndMonthListener(this);
      WheelPicker endMonthPicker = (WheelPicker)this.getContentView().findViewById(R.id.endMonthView);
      endMonthPicker.setOnWheelChangeListener((WheelPicker.OnWheelChangeListener)endMonthListener);
      LinearLayout startGroup = (LinearLayout)this.getContentView().findViewById(R.id.startGroup);
      startGroup.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            LinearLayout pickersView = (LinearLayout)DateRangePopup.this.getContentView().findViewById(R.id.startPickersView);
            Intrinsics.checkExpressionValueIsNotNull(pickersView, "contentView.startPickersView");
            // 0 is View.VISIBLE. If the start wheels are hidden, a tap opens them and closes the
            // end wheels. If they are already shown, the tap switches to the end wheels rather
            // than only closing, so each tap leaves one group open and the other collapsed.
            if (pickersView.getVisibility() != 0) {
               DateRangePopup popup = DateRangePopup.this;
               TextView textView = (TextView)DateRangePopup.this.getContentView().findViewById(R.id.endView);
               Intrinsics.checkExpressionValueIsNotNull(textView, "contentView.endView");
               LinearLayout layout = (LinearLayout)DateRangePopup.this.getContentView().findViewById(R.id.endPickersView);
               Intrinsics.checkExpressionValueIsNotNull(layout, "contentView.endPickersView");
               DateRangePopup.access$collapsePicker(popup, textView, (ViewGroup)layout);
               popup = DateRangePopup.this;
               textView = (TextView)DateRangePopup.this.getContentView().findViewById(R.id.startView);
               Intrinsics.checkExpressionValueIsNotNull(textView, "contentView.startView");
               layout = (LinearLayout)DateRangePopup.this.getContentView().findViewById(R.id.startPickersView);
               Intrinsics.checkExpressionValueIsNotNull(layout, "contentView.startPickersView");
               DateRangePopup.access$expandPickerFor(popup, textView, (ViewGroup)layout);
            } else {
               DateRangePopup popup = DateRangePopup.this;
               TextView textView = (TextView)DateRangePopup.this.getContentView().findViewById(R.id.endView);
               Intrinsics.checkExpressionValueIsNotNull(textView, "contentView.endView");
               LinearLayout layout = (LinearLayout)DateRangePopup.this.getContentView().findViewById(R.id.endPickersView);
               Intrinsics.checkExpressionValueIsNotNull(layout, "contentView.endPickersView");
               DateRangePopup.access$expandPickerFor(popup, textView, (ViewGroup)layout);
               popup = DateRangePopup.this;
               textView = (TextView)DateRangePopup.this.getContentView().findViewById(R.id.startView);
               Intrinsics.checkExpressionValueIsNotNull(textView, "contentView.startView");
               layout = (LinearLayout)DateRangePopup.this.getContentView().findViewById(R.id.startPickersView);
               Intrinsics.checkExpressionValueIsNotNull(layout, "contentView.startPickersView");
               DateRangePopup.access$collapsePicker(popup, textView, (ViewGroup)layout);
            }

         }
      }));
      LinearLayout endGroup = (LinearLayout)this.getContentView().findViewById(R.id.endGroup);
      endGroup.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            LinearLayout pickersView = (LinearLayout)DateRangePopup.this.getContentView().findViewById(R.id.endPickersView);
            Intrinsics.checkExpressionValueIsNotNull(pickersView, "contentView.endPickersView");
            // This mirrors the start header. A hidden end group is opened and the start group
            // closed; otherwise the open end group hands over to the start group.
            if (pickersView.getVisibility() != 0) {
               DateRangePopup popup = DateRangePopup.this;
               TextView textView = (TextView)DateRangePopup.this.getContentView().findViewById(R.id.startView);
               Intrinsics.checkExpressionValueIsNotNull(textView, "contentView.startView");
               LinearLayout layout = (LinearLayout)DateRangePopup.this.getContentView().findViewById(R.id.startPickersView);
               Intrinsics.checkExpressionValueIsNotNull(layout, "contentView.startPickersView");
               DateRangePopup.access$collapsePicker(popup, textView, (ViewGroup)layout);
               popup = DateRangePopup.this;
               textView = (TextView)DateRangePopup.this.getContentView().findViewById(R.id.endView);
               Intrinsics.checkExpressionValueIsNotNull(textView, "contentView.endView");
               layout = (LinearLayout)DateRangePopup.this.getContentView().findViewById(R.id.endPickersView);
               Intrinsics.checkExpressionValueIsNotNull(layout, "contentView.endPickersView");
               DateRangePopup.access$expandPickerFor(popup, textView, (ViewGroup)layout);
            } else {
               DateRangePopup popup = DateRangePopup.this;
               TextView textView = (TextView)DateRangePopup.this.getContentView().findViewById(R.id.startView);
               Intrinsics.checkExpressionValueIsNotNull(textView, "contentView.startView");
               LinearLayout layout = (LinearLayout)DateRangePopup.this.getContentView().findViewById(R.id.startPickersView);
               Intrinsics.checkExpressionValueIsNotNull(layout, "contentView.startPickersView");
               DateRangePopup.access$expandPickerFor(popup, textView, (ViewGroup)layout);
               popup = DateRangePopup.this;
               textView = (TextView)DateRangePopup.this.getContentView().findViewById(R.id.endView);
               Intrinsics.checkExpressionValueIsNotNull(textView, "contentView.endView");
               layout = (LinearLayout)DateRangePopup.this.getContentView().findViewById(R.id.endPickersView);
               Intrinsics.checkExpressionValueIsNotNull(layout, "contentView.endPickersView");
               DateRangePopup.access$collapsePicker(popup, textView, (ViewGroup)layout);
            }

         }
      }));
      // The wheel listeners change only year, month or day, so the time of day set here carries
      // through later edits.
      this.startDate = CalendarRanges.CalendarUtil.truncate(this.startDate, Calendar.DATE).getTime();
      this.endDate = CalendarRanges.CalendarUtil.endOfDay(this.endDate).getTime();
      TextView startText = (TextView)this.getContentView().findViewById(R.id.startView);
      Intrinsics.checkExpressionValueIsNotNull(startText, "contentView.startView");
      // The labels show the whole-day dates before any clamping. If clampEndDate moves the end, it
      // rewrites the end label itself.
      startText.setText((CharSequence)this.dateFormat.format(this.startDate));
      TextView endText = (TextView)this.getContentView().findViewById(R.id.endView);
      Intrinsics.checkExpressionValueIsNotNull(endText, "contentView.endView");
      endText.setText((CharSequence)this.dateFormat.format(this.endDate));
      LinearLayout startPickers = (LinearLayout)this.getContentView().findViewById(R.id.startPickersView);
      Intrinsics.checkExpressionValueIsNotNull(startPickers, "contentView.startPickersView");
      WheelPicker startDayView = (WheelPicker)this.getContentView().findViewById(R.id.startDayView);
      Intrinsics.checkExpressionValueIsNotNull(startDayView, "contentView.startDayView");
      WheelPicker startMonthView = (WheelPicker)this.getContentView().findViewById(R.id.startMonthView);
      Intrinsics.checkExpressionValueIsNotNull(startMonthView, "contentView.startMonthView");
      WheelPicker startYearView = (WheelPicker)this.getContentView().findViewById(R.id.startYearView);
      Intrinsics.checkExpressionValueIsNotNull(startYearView, "contentView.startYearView");
      Date start = this.startDate;
      // Intrinsics.throwNpe raises a NullPointerException when the field is null, so setupPickers
      // is never called with a null date.
      if (start == null) {
         Intrinsics.throwNpe();
      }

      // The start group's day list is sized to the start date's month. The end group below uses
      // the end date's month.
      this.setupPickers((ViewGroup)startPickers, startDayView, startMonthView, startYearView, start);
      LinearLayout endPickers = (LinearLayout)this.getContentView().findViewById(R.id.endPickersView);
      Intrinsics.checkExpressionValueIsNotNull(endPickers, "contentView.endPickersView");
      WheelPicker endDayView = (WheelPicker)this.getContentView().findViewById(R.id.endDayView);
      Intrinsics.checkExpressionValueIsNotNull(endDayView, "contentView.endDayView");
      WheelPicker endMonthView = (WheelPicker)this.getContentView().findViewById(R.id.endMonthView);
      Intrinsics.checkExpressionValueIsNotNull(endMonthView, "contentView.endMonthView");
      WheelPicker endYearView = (WheelPicker)this.getContentView().findViewById(R.id.endYearView);
      Intrinsics.checkExpressionValueIsNotNull(endYearView, "contentView.endYearView");
      Date end = this.endDate;
      if (end == null) {
         Intrinsics.throwNpe();
      }

      this.setupPickers((ViewGroup)endPickers, endDayView, endMonthView, endYearView, end);
      Calendar calendar = Calendar.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
      // Wheel positions are zero-based indexes. The year is an offset from minYear, MONTH is
      // already zero-based, and the day is shifted by the month's first day. For example, 15 Mar
      // 2024 selects year 124, month 2 and day 14.
      calendar.setTime(this.startDate);
      ((WheelPicker)this.getContentView().findViewById(R.id.startYearView)).setSelectedItemPosition(calendar.get(Calendar.YEAR) - minYear, false);
      ((WheelPicker)this.getContentView().findViewById(R.id.startMonthView)).setSelectedItemPosition(calendar.get(Calendar.MONTH), false);
      ((WheelPicker)this.getContentView().findViewById(R.id.startDayView)).setSelectedItemPosition(calendar.get(Calendar.DATE) - calendar.getActualMinimum(Calendar.DAY_OF_MONTH), false);
      // The same calendar is reused: setTime swaps in the end date before the end wheels are
      // positioned.
      calendar.setTime(this.endDate);
      ((WheelPicker)this.getContentView().findViewById(R.id.endYearView)).setSelectedItemPosition(calendar.get(Calendar.YEAR) - minYear, false);
      ((WheelPicker)this.getContentView().findViewById(R.id.endMonthView)).setSelectedItemPosition(calendar.get(Calendar.MONTH), false);
      ((WheelPicker)this.getContentView().findViewById(R.id.endDayView)).setSelectedItemPosition(calendar.get(Calendar.DATE) - calendar.getActualMinimum(Calendar.DAY_OF_MONTH), false);
      // Clamping runs last, after every wheel has data and a position, because it may reset the
      // end wheels' month and day lists and select new positions.
      this.clampEndDate();
   }

   /**
    * Shows the wheel group and puts the up arrow on the end side of the label.
    * access$collapsePicker does the reverse, with the down arrow.
    */
   private final void expandPicker(TextView view, ViewGroup picker) {
      picker.setVisibility(View.VISIBLE);
      TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds((TextView)view, (Drawable)null, (Drawable)null, this.arrowUp, (Drawable)null);
   }

   // Orders the day, month and year pickers as the locale's date format does.
   private final void setupPickers(ViewGroup parent, WheelPicker dayPicker, WheelPicker monthPicker, WheelPicker yearPicker, Date startDate) {
      // A TreeMap keyed by position in the format order, so the views are added back in ascending
      // position whatever order the cases are met in.
      Map pickers = (Map)(new TreeMap());
      char[] order = android.text.format.DateFormat.getDateFormatOrder((Context)this.context);
      // Each char names one field. Only 'M', 'd' and 'y' are handled and any other char is
      // skipped. If the order is null, no wheels are placed and the parent is left empty.
      if (order != null) {
         int idx = 0;
         for (char field : order) {
            int position = idx++;
            // hidden is true when the content view lays out left to right.
            boolean hidden = RevealAnimationKt.isLeftToRight(this.getContentView());
            // The edges use the parent's child count as it is before removeAllViews below. Left to
            // right with three children, position 0 gets align 2, position 2 gets align 1 and
            // position 1 gets 0. Right to left, rightEdge is 0, so the second test never matches,
            // and the first matches only a position equal to the child count.
            int leftEdge = hidden ? 0 : parent.getChildCount();
            int rightEdge = hidden ? parent.getChildCount() : 0;
            int align;
            if (position == leftEdge) {
               align = 2;
            } else if (position + 1 == rightEdge) {
               align = 1;
            } else {
               align = 0;
            }

            switch (field) {
               case 'M':
                  monthPicker.setData(buildMonthItems());
                  monthPicker.setItemAlign(align);
                  // The month wheel has weight 2 against 1 for day and year, so with all three
                  // wheels present it takes half the row's width.
                  pickers.put(position, new Pair(monthPicker, 2.0F));
                  break;
               case 'd':
                  // The day list comes from the date passed in, so its length follows that date's
                  // month.
                  dayPicker.setData(this.buildDayItems(startDate));
                  dayPicker.setItemAlign(align);
                  pickers.put(position, new Pair(dayPicker, 1.0F));
                  break;
               case 'y':
                  yearPicker.setData(this.buildYearItems());
                  yearPicker.setItemAlign(align);
                  pickers.put(position, new Pair(yearPicker, 1.0F));
                  break;
               default:
                  break;
            }
         }
      }

      // The old children are removed so that each wheel is added only once, in the new order.
      parent.removeAllViews();
      Iterator entries = pickers.entrySet().iterator();

      while(entries.hasNext()) {
         Map.Entry entry = (Map.Entry)entries.next();
         // Width 0 with a weight and height -1 (match parent), so the weights alone split the row.
         parent.addView((View)((Pair)entry.getValue()).getFirst(), (ViewGroup.LayoutParams)(new LinearLayout.LayoutParams(0, -1, ((Number)((Pair)entry.getValue()).getSecond()).floatValue())));
      }

   }

   private final List<String> buildYearItems() {
      // There is one entry per year from minYear to maxYear inclusive, 201 with the static values,
      // so a year's wheel position is the year minus minYear. Each label is built from a string
      // resource format.
      IntRange years = new IntRange(minYear, maxYear);
      Collection items = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable)years, 10)));
      Iterator iterator = years.iterator();

      while(iterator.hasNext()) {
         int year = ((IntIterator)iterator).nextInt();
         Object format = this.context.getString(R.string.datePickerYearFormat);
         Intrinsics.checkExpressionValueIsNotNull(format, "context.getString(R.string.datePickerYearFormat)");
         String item = String.format((String)format, Arrays.copyOf(new Object[]{year}, 1));
         Intrinsics.checkExpressionValueIsNotNull(item, "java.lang.String.format(format, *args)");
         items.add(item);
      }

      return (List)items;
   }

   private final List<String> buildDayItems(Date date) {
      Calendar calendar = Calendar.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
      calendar.setTime(date);
      // Labels cover every day of the given date's month, from its actual minimum to its actual
      // maximum: 28 entries for Feb 2023 and 29 for Feb 2024. Position 0 is the first day, which
      // matches access$dateWithDay.
      int firstDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
      int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      IntRange days = new IntRange(firstDay, lastDay);
      Collection items = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable)days, 10)));
      Iterator iterator = days.iterator();

      while(iterator.hasNext()) {
         int day = ((IntIterator)iterator).nextInt();
         Object format = this.context.getString(R.string.datePickerDayFormat);
         Intrinsics.checkExpressionValueIsNotNull(format, "context.getString(R.string.datePickerDayFormat)");
         String item = String.format((String)format, Arrays.copyOf(new Object[]{day}, 1));
         Intrinsics.checkExpressionValueIsNotNull(item, "java.lang.String.format(format, *args)");
         items.add(item);
      }

      return (List)items;
   }

   private static List<String> buildMonthItems() {
      // Month names come from the default locale's DateFormatSymbols, so list index i is the month
      // that Calendar.MONTH numbers i.
      DateFormatSymbols symbols = DateFormatSymbols.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(symbols, "DateFormatSymbols.getInstance()");
      String[] months = symbols.getMonths();
      Intrinsics.checkExpressionValueIsNotNull(months, "DateFormatSymbols.getInstance().months");
      return ArraysKt.toList(months);
   }

   // Keeps the end date after the start date and less than a year past it.
   private final void clampEndDate() {
      Date end = this.endDate;
      if (end == null) {
         Intrinsics.throwNpe();
      }

      long endTime = end.getTime();
      Date start = this.startDate;
      if (start == null) {
         Intrinsics.throwNpe();
      }

      Calendar calendar;
      // An end at or before the start becomes the end of the start's day. For example, a start of
      // 10 May 09:00 with an end of 8 May gives the end of 10 May.
      if (endTime <= start.getTime()) {
         calendar = CalendarRanges.CalendarUtil.endOfDay(this.startDate);
      } else {
         TimeUnit unit = TimeUnit.MILLISECONDS;
         Date currentEnd = this.endDate;
         if (currentEnd == null) {
            Intrinsics.throwNpe();
         }

         long currentEndTime = currentEnd.getTime();
         Date currentStart = this.startDate;
         if (currentStart == null) {
            Intrinsics.throwNpe();
         }

         // Field 6 is Calendar.DAY_OF_YEAR, whose maximum is 366 for a Gregorian calendar. toDays
         // truncates, so a gap of 365 days and 23 hours is kept, while a gap of 366 full days or
         // more triggers the reset below.
         if (unit.toDays(currentEndTime - currentStart.getTime()) >= Calendar.getInstance().getMaximum(6)) {
            Calendar origin = CalendarRanges.CalendarUtil.calendarOf(this.startDate);
            // For a start of 1 Jan 2023, adding one year gives 1 Jan 2024, and the end moves to
            // the end of that day.
            origin.add(Calendar.YEAR, 1);
            calendar = CalendarRanges.CalendarUtil.endOfDay(origin);
         } else {
            // Null means the range already passes both checks, and nothing below runs.
            calendar = null;
         }
      }

      if (calendar != null) {
         // Only the end moves; startDate is never changed here.
         this.endDate = calendar.getTime();
         WheelPicker endYearView = (WheelPicker)this.getContentView().findViewById(R.id.endYearView);
         Intrinsics.checkExpressionValueIsNotNull(endYearView, "contentView.endYearView");
         // These use the same zero-based mapping as the constructor. The month and day lists are
         // reset before their positions are set.
         endYearView.setSelectedItemPosition(calendar.get(Calendar.YEAR) - minYear);
         WheelPicker endMonthView = (WheelPicker)this.getContentView().findViewById(R.id.endMonthView);
         Intrinsics.checkExpressionValueIsNotNull(endMonthView, "contentView.endMonthView");
         endMonthView.setData(buildMonthItems());
         endMonthView = (WheelPicker)this.getContentView().findViewById(R.id.endMonthView);
         Intrinsics.checkExpressionValueIsNotNull(endMonthView, "contentView.endMonthView");
         endMonthView.setSelectedItemPosition(calendar.get(Calendar.MONTH));
         WheelPicker endDayView = (WheelPicker)this.getContentView().findViewById(R.id.endDayView);
         Intrinsics.checkExpressionValueIsNotNull(endDayView, "contentView.endDayView");
         // The day list is rebuilt from the new end date's month, so the day position chosen next
         // points into a list of the right length.
         endDayView.setData(this.buildDayItems(this.endDate));
         endDayView = (WheelPicker)this.getContentView().findViewById(R.id.endDayView);
         Intrinsics.checkExpressionValueIsNotNull(endDayView, "contentView.endDayView");
         endDayView.setSelectedItemPosition(calendar.get(Calendar.DATE) - calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
         TextView endView = (TextView)this.getContentView().findViewById(R.id.endView);
         Intrinsics.checkExpressionValueIsNotNull(endView, "contentView.endView");
         // The label is rewritten only when the end actually changed.
         endView.setText((CharSequence)this.dateFormat.format(this.endDate));
      }

   }

   /**
    * Gives the listener classes read access to the private format.
    */
   public static final DateFormat access$getDateFormat$p(DateRangePopup popup) {
      return popup.dateFormat;
   }

   /**
    * Turns a day wheel position into a date in the same month, year and time of day. Position 0 is
    * the first day, so position 14 in March gives 15 March.
    */
   public static final Date access$dateWithDay(Date date, int day) {
      Calendar calendar = Calendar.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
      calendar.setTime(date);
      calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH) + day);
      Date time = calendar.getTime();
      Intrinsics.checkExpressionValueIsNotNull(time, "calendar.time");
      return time;
   }

   /**
    * month uses Calendar.MONTH numbering (0 is January) and keeps time. A day past the month's end
    * becomes its last day: 31 Jan 2023 moved to month 1 becomes 28 Feb 2023.
    */
   public static final Date access$dateWithMonth(Date date, int month) {
      Calendar calendar = Calendar.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
      calendar.setTime(date);
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      // Setting the day to 1 first keeps the month change from overflowing. Left at 31, a move to
      // month 1 would roll into March before getActualMaximum is read.
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      calendar.set(Calendar.MONTH, month);
      calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
      Date time = calendar.getTime();
      Intrinsics.checkExpressionValueIsNotNull(time, "calendar.time");
      return time;
   }

   /**
    * year is a wheel position, so 124 gives minYear + 124 = 2024. Moving 29 Feb 2024 to 2023 gives
    * 28 Feb 2023.
    */
   public static final Date access$dateWithYear(Date date, int year) {
      Calendar calendar = Calendar.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(calendar, "calendar");
      calendar.setTime(date);
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      // Same order as in dateWithMonth. With the day left at 29, moving 29 Feb to a non-leap year
      // would roll into March first.
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      calendar.set(Calendar.YEAR, minYear + year);
      calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
      Date time = calendar.getTime();
      Intrinsics.checkExpressionValueIsNotNull(time, "calendar.time");
      return time;
   }

   /**
    * Both listener base classes call this after every wheel change.
    */
   public static final void access$refreshEndDate(DateRangePopup popup) {
      popup.clampEndDate();
   }

   /**
    * The month and year listeners use this to rebuild a day list after the month's length may have
    * changed.
    */
   public static final List access$getDayItems(DateRangePopup popup, Date date) {
      return popup.buildDayItems(date);
   }

   public static final void access$expandPickerFor(DateRangePopup popup, TextView view, ViewGroup picker) {
      popup.expandPicker(view, picker);
   }

   /**
    * GONE hides the wheel group and frees its space. The down arrow goes on the end side of the
    * label.
    */
   public static final void access$collapsePicker(DateRangePopup popup, TextView view, ViewGroup picker) {
      picker.setVisibility(View.GONE);
      TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds((TextView)view, (Drawable)null, (Drawable)null, popup.arrowDown, (Drawable)null);
   }

   private DateFormat dateFormat;
   private final Drawable arrowDown;
   private final Drawable arrowUp;
   /**
    * Both dates are shared with the listener classes, which read them directly and pass them to
    * the access$dateWith helpers.
    */
   public Date startDate;
   public Date endDate;
   /**
    * The year wheel's bounds. Year positions are offsets from minYear in the constructor,
    * clampEndDate and access$dateWithYear alike.
    */
   private static int minYear;
   private static int maxYear;
   public static final DateRangePopup.Companion Companion;

   static {
      minYear = 1900;
      maxYear = 2100;
      Companion = new DateRangePopup.Companion((byte)0);
      minYear = 1900;
      maxYear = 2100;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte marker) {
         this();
      }
   }

   /**
    * Base for the end wheels. dateFor maps a wheel position to a new end date, and onWheelSelected
    * stores it, updates the label and clamps.
    */
   abstract class EndPickerListener implements WheelPicker.OnWheelChangeListener {
      public EndPickerListener() {
      }

      protected abstract Date dateFor(int position);

      @Override
      public void onWheelSelected(int position) {
         DateRangePopup.this.endDate = this.dateFor(position);
         TextView endView = (TextView)DateRangePopup.this.getContentView().findViewById(R.id.endView);
         Intrinsics.checkExpressionValueIsNotNull(endView, "contentView.endView");
         endView.setText((CharSequence)DateRangePopup.access$getDateFormat$p(DateRangePopup.this).format(DateRangePopup.this.endDate));
         // Clamping after the write can replace the date just chosen. For example, picking an end
         // day before the start snaps the end to the end of the start's day and selects new end
         // wheel positions.
         DateRangePopup.access$refreshEndDate(DateRangePopup.this);
      }

      @Override
      public final void onWheelScrollStateChanged(int position) {
      }
   }

   /**
    * Base for the start wheels. The start itself is never limited; instead the end is clamped
    * after each change, so moving the start past the end drags the end along.
    */
   abstract class StartPickerListener implements WheelPicker.OnWheelChangeListener {
      public StartPickerListener() {
      }

      protected abstract Date dateFor(int position);

      @Override
      public void onWheelSelected(int position) {
         DateRangePopup.this.startDate = this.dateFor(position);
         TextView startView = (TextView)DateRangePopup.this.getContentView().findViewById(R.id.startView);
         Intrinsics.checkExpressionValueIsNotNull(startView, "contentView.startView");
         startView.setText((CharSequence)DateRangePopup.access$getDateFormat$p(DateRangePopup.this).format(DateRangePopup.this.startDate));
         DateRangePopup.access$refreshEndDate(DateRangePopup.this);
      }

      @Override
      public final void onWheelScrollStateChanged(int position) {
      }
   }
}
