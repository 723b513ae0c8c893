/*
 * Popup with day, month and year wheels that edit selectedDate and close on the checkmark button.
 * The constructor first attaches a listener to each wheel and passes the given date through
 * CalendarUtil.truncate at DAY_OF_MONTH. It then fills the wheels and orders them by the locale's
 * date format order, and finally scrolls each wheel to the current date. Each listener turns a
 * wheel position back into a Date through the static helpers, which all start from the latest
 * selectedDate. Year positions count from minYear, month positions are Calendar month indexes, and
 * day positions count from the month's first day.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;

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

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

public final class DatePopup extends NotchedPopup {
  public static final ConstructorMarker marker;

  /**
   * The year wheel covers minYear through maxYear inclusive, which is 201 labels, and position p
   * stands for year minYear + p.
   */
  private static int minYear = 1900;
  private static int maxYear = 2100;

  /**
   * Each wheel listener both reads and rewrites this field, so the result of each change builds on
   * the previous one. The field holds the chosen date once the popup is dismissed.
   */
  public Date selectedDate;

  /**
   * Turns a wheel position into a date and stores it in selectedDate. Only
   * onWheelSelected(position) does this; onWheelScrollStateChanged(state) is ignored.
   */
  abstract class DateWheelListener implements WheelPicker.OnWheelChangeListener {
    public DateWheelListener() {
    }

    @Override
    public final void onWheelScrollStateChanged(int position) {
    }

    @Override
    public void onWheelSelected(int position) {
      // Wheel positions are chosen by the subclass mapping, so any new wheel must use the same
      // position scheme as its labels.
      DatePopup.this.selectedDate = computeDate(position);
    }

    protected abstract Date computeDate(int position);
  }

  /**
   * The byte constructor only delegates to the private one, and the single instance is created in
   * the static initializer.
   */
  public static final class ConstructorMarker {
    private ConstructorMarker() {
    }

    public ConstructorMarker(byte unused) {
      this();
    }
  }

  // Moves the date to the given zero-based day of its month.
  public static final Date addDays(Date receiver, int days) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(receiver);

    // The day is set, not added, so the month, year and time of day stay as they were. With the
    // usual minimum of 1, position 0 gives the 1st and position 9 gives the 10th.
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH) + days);

    Date result = calendar.getTime();
    return result;
  }

  public static final List<String> dayLabelsFor(DatePopup popup, Date date) {
    return popup.dayLabels(date);
  }

  // Sets the year to the given offset from the first selectable year.
  public static final Date addYears(Date receiver, int years) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(receiver);

    int day = calendar.get(Calendar.DAY_OF_MONTH);
    // The day drops to 1 before the year changes so that a lenient Calendar cannot roll 29
    // February into March. The old day is then clamped to the new month length. For example, 29
    // Feb 2020 at position 121 becomes year 2021, min(29, 28) = 28, so the result is 28 Feb 2021.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.YEAR, minYear + years);
    calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

    Date result = calendar.getTime();
    return result;
  }

  public static final Date setMonth(Date receiver, int month) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(receiver);

    int day = calendar.get(Calendar.DAY_OF_MONTH);
    // The same day-1-then-clamp order applies here: 31 Jan 2021 with month 1 (February) becomes
    // day 1, then min(31, 28), giving 28 Feb 2021 instead of rolling over to 3 March.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

    Date result = calendar.getTime();
    return result;
  }

  private final List<String> dayLabels(Date receiver) {
    String format;
    Object[] args;

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(receiver);

    int minDays = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
    // The IntRange is inclusive, so April gives days 1..30 and 30 labels. Label index i matches
    // the day minDays + i, which is the mapping addDays and the initial day position use.
    Iterable<Integer> days = (Iterable<Integer>) new IntRange(minDays, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

    // collectionSizeOrDefault only sets the starting capacity, and the list grows as labels are
    // added.
    Collection<String> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(days, 10));
    Iterator<Integer> iterator = days.iterator();

    while (iterator.hasNext()) {
      // IntRange's iterator is an IntIterator, so nextInt reads the value without unboxing.
      int it = ((IntIterator) iterator).nextInt();
      // The format resource is read once per label and gets the day number as its only argument.
      format = context.getString(R.string.datePickerDayFormat);
      args = new Object[] {Integer.valueOf(it)};
      String formatted = String.format(format, Arrays.copyOf(args, args.length));
      result.add(formatted);
    }

    return (List<String>) result;
  }

  private final List<String> yearLabels() {
    String format;
    Object[] args;

    int minYears = minYear;
    // Labels run from minYear through maxYear in order, so label index p is year minYear + p. This
    // is the same offset that addYears and the initial year position use.
    Iterable<Integer> years = (Iterable<Integer>) new IntRange(minYears, maxYear);

    Collection<String> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(years, 10));
    Iterator<Integer> iterator = years.iterator();

    while (iterator.hasNext()) {
      int it = ((IntIterator) iterator).nextInt();
      format = context.getString(R.string.datePickerYearFormat);
      args = new Object[] {Integer.valueOf(it)};
      String formatted = String.format(format, Arrays.copyOf(args, args.length));
      result.add(formatted);
    }

    return (List<String>) result;
  }

  public DatePopup(Context context, Date date) {
    super(context, R.layout.content_popup_date,
        context.getResources().getDimensionPixelOffset(R.dimen.date_popup_width),
        context.getResources().getDimensionPixelOffset(R.dimen.date_popup_height));
    List<String> monthList;
    selectedDate = date;

    DayWheelListener l = new DayWheelListener(this);
    View view = getContentView();
    ((WheelPicker) view.findViewById(R.id.dayView)).setOnWheelChangeListener((WheelPicker.OnWheelChangeListener) l);
    YearWheelListener l2 = new YearWheelListener(this);
    view = getContentView();
    ((WheelPicker) view.findViewById(R.id.yearView)).setOnWheelChangeListener((WheelPicker.OnWheelChangeListener) l2);
    MonthWheelListener l3 = new MonthWheelListener(this);
    view = getContentView();
    ((WheelPicker) view.findViewById(R.id.monthView)).setOnWheelChangeListener((WheelPicker.OnWheelChangeListener) l3);

    view = getContentView();
    ImageButton imageButton = (ImageButton) view.findViewById(R.id.positiveButton);
    ThemeUtils themeUtils = ThemeUtils.INSTANCE;
    // The checkmark icon gets the action tint from ThemeUtils before it is shown.
    Drawable drawable = ThemeUtils.getActionTintedDrawable(context, R.drawable.popup_checkmark);
    imageButton.setImageDrawable(drawable);

    view = getContentView();
    ((ImageButton) view.findViewById(R.id.positiveButton)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        DatePopup.this.dismiss();
      }
    });

    // Truncation happens before the labels and initial positions are computed, so both derive from
    // the adjusted date.
    selectedDate = CalendarRanges.CalendarUtil.truncate(selectedDate, Calendar.DAY_OF_MONTH).getTime();

    // Pickers keyed by their position in the locale's date format order, with their layout weight.
    TreeMap<Integer, Pair<View, Float>> pickers = new TreeMap<>();

    // Each char marks a field position, such as 'd', 'M' or 'y', and i is its index. Other chars
    // only advance i, and a null array leaves pickers empty.
    char[] formatOrderArr = DateFormat.getDateFormatOrder(this.context);
    if (formatOrderArr != null) {
      int i = 0;
      for (char item : formatOrderArr) {
        int i2 = i + 1;
        boolean leftToRight = RevealAnimationKt.isLeftToRight(getContentView());
        View view2 = getContentView();
        int firstChild = leftToRight ? 0 : ((LinearLayout) view2.findViewById(R.id.pickersView)).getChildCount();
        view2 = getContentView();
        int count = leftToRight ? ((LinearLayout) view2.findViewById(R.id.pickersView)).getChildCount() : 0;
        // firstChild and count come from the layout's child count before removeAllViews. If the
        // layout holds three children and the direction is left to right, index 0 gets 2, index 2
        // gets 1 and index 1 gets 0. If the direction is right to left, firstChild is 3 and count
        // is 0, so every wheel gets 0.
        int align = i == firstChild ? 2 : i + 1 == count ? 1 : 0;
        if (item == 'd') {
          view = getContentView();
          ((WheelPicker) view.findViewById(R.id.dayView)).setItemAlign(align);
          view = getContentView();
          WheelPicker dayView = (WheelPicker) view.findViewById(R.id.dayView);
          Date date2 = selectedDate;
          dayView.setData(dayLabels(date2));
          Integer index = i;
          view = getContentView();
          pickers.put(index, new Pair<View, Float>((WheelPicker) view.findViewById(R.id.dayView), Float.valueOf(1.0f)));
        } else if (item == 'M') {
          view = getContentView();
          ((WheelPicker) view.findViewById(R.id.monthView)).setItemAlign(align);
          view = getContentView();
          WheelPicker monthView = (WheelPicker) view.findViewById(R.id.monthView);
          DateFormatSymbols dateFormatSymbols = DateFormatSymbols.getInstance();
          String[] monthNames = dateFormatSymbols.getMonths();
          monthList = ArraysKt.toList(monthNames);
          monthView.setData(monthList);
          Integer index2 = i;
          view = getContentView();
          // The month wheel gets weight 2 and the day and year wheels get 1, so the month takes
          // half of the shared width.
          pickers.put(index2, new Pair<View, Float>((WheelPicker) view.findViewById(R.id.monthView), Float.valueOf(2.0f)));
        } else if (item == 'y') {
          view = getContentView();
          ((WheelPicker) view.findViewById(R.id.yearView)).setItemAlign(align);
          view = getContentView();
          ((WheelPicker) view.findViewById(R.id.yearView)).setData(yearLabels());
          Integer index3 = i;
          view = getContentView();
          pickers.put(index3, new Pair<View, Float>((WheelPicker) view.findViewById(R.id.yearView), Float.valueOf(1.0f)));
        }
        i = i2;
      }
    }
    // All children are removed so that only the wheels found in the format order come back, in
    // that order.
    view = getContentView();
    ((LinearLayout) view.findViewById(R.id.pickersView)).removeAllViews();

    for (Map.Entry<Integer, Pair<View, Float>> element : pickers.entrySet()) {
      View view4 = getContentView();
      ((LinearLayout) view4.findViewById(R.id.pickersView)).addView(element.getValue().getFirst(), new LinearLayout.LayoutParams(0, -1, element.getValue().getSecond().floatValue()));
    }

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(selectedDate);
    view = getContentView();
    ((WheelPicker) view.findViewById(R.id.yearView)).setSelectedItemPosition(calendar.get(Calendar.YEAR) - minYear, false);
    view = getContentView();
    ((WheelPicker) view.findViewById(R.id.monthView)).setSelectedItemPosition(calendar.get(Calendar.MONTH), false);
    view = getContentView();
    ((WheelPicker) view.findViewById(R.id.dayView)).setSelectedItemPosition(calendar.get(Calendar.DATE) - calendar.getActualMinimum(Calendar.DAY_OF_MONTH), false);
  }

  static {
    marker = new ConstructorMarker((byte) 0);
  }
}
