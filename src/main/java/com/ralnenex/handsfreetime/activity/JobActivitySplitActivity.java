/*
 * Lets the user pick a start and an end time for a break inside a recorded job activity, then
 * splits that activity at those two times. Each side has a tappable group, a time label, four
 * wheels (date, hour, minute, am/pm) and two rows of preset tabs. All of them read and write the
 * shared fields startBreakTime and endBreakTime. Tapping a group opens or closes its wheels. Wheel
 * selections flow back through timeFromPickers and are redisplayed by setupPickers. The save item
 * checks the wheel times against the activity's own range before handing them to jobActivityStore.
 * The activity comes from saved state, or from the numeric last path segment of the launching
 * intent's data URI.
 */
package com.ralnenex.handsfreetime.activity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.TextViewCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.ApplicationActivity;
import com.ralnenex.handsfreetime.FlavorActivity;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import unnamed.BusRegistrar;
import unnamed.CalendarRanges;
import unnamed.ColorHelper;
import unnamed.ThemeUtils;
import unnamed.JobActivityStore;
import unnamed.RelativeDateFormatter;
import unnamed.DateList;
import unnamed.Label;
import unnamed.LifecycleCallbacks;
import unnamed.LongParser;
import unnamed.NotificationEvent;
import unnamed.ReminderSchema;
import unnamed.SoundUtilsKt;

public final class JobActivitySplitActivity extends FlavorActivity {

    /**
     * Bundle key for the parcelable JobActivity. The two break times are saved under their own
     * literal keys in onSaveInstanceState.
     */
    private static String stateKey = "locationActivity";
    /**
     * Hours of day applied by the morning, noon and evening preset tabs through the static getters
     * below. For example, evening on a break time of 14:37 yields the same day at hour 17.
     */
    private static int morningHour = 7;
    private static int noonHour = 12;
    private static int eveningHour = 17;
    public static final JobActivitySplitActivity.Companion companion = new JobActivitySplitActivity.Companion((byte) 0);
    /**
     * Map from view id to the view found for it. It is created on first use by findCachedView and
     * kept for the activity's lifetime.
     */
    private HashMap viewCache;

    public static final int getMorningHour() {
        return morningHour;
    }

    public static final int getNoonHour() {
        return noonHour;
    }

    public static final int getEveningHour() {
        return eveningHour;
    }

    /**
     * The static helpers from here down give the tab listener classes and the anonymous click and
     * wheel listeners access to one instance's private break times, job activity, labels and
     * picker logic.
     */
    public static final Long getStartBreakTime(JobActivitySplitActivity activity) {
        return activity.startBreakTime;
    }

    public static final Long timeFromPickers(JobActivitySplitActivity activity, Long time, WheelPicker datePicker,
            WheelPicker hourPicker, WheelPicker minutePicker, WheelPicker ampmPicker) {
        return activity.timeFromPickers(time, datePicker, hourPicker, minutePicker, ampmPicker);
    }

    public static final void hidePicker(JobActivitySplitActivity activity, TextView timeView, View pickersView) {
        activity.hidePicker(timeView, pickersView);
    }

    public static final void setStartBreakTime(JobActivitySplitActivity activity, Long startBreakTime) {
        activity.startBreakTime = startBreakTime;
    }

    public static final void setupPickers(JobActivitySplitActivity activity, Long time, LinearLayout breaksInputLayout,
            WheelPicker dateWheel, WheelPicker hourWheel, WheelPicker minuteWheel, WheelPicker ampmWheel) {
        activity.setupPickers(time, breaksInputLayout, dateWheel, hourWheel, minuteWheel, ampmWheel, false);
    }

    public static final JobActivity getJobActivity(JobActivitySplitActivity activity) {
        return activity.jobActivity;
    }

    /**
     * Counterpart of hidePicker: it shows the pickers view and puts the up arrow at the end of the
     * label. It therefore relies on arrowUpDrawable, which onCreate sets after tinting.
     */
    public static final void showPicker(JobActivitySplitActivity activity, TextView timeView, View pickersView) {
        pickersView.setVisibility(View.VISIBLE);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(timeView, null, null, activity.arrowUpDrawable, null);
    }

    public static final void setEndBreakTime(JobActivitySplitActivity activity, Long endBreakTime) {
        activity.endBreakTime = endBreakTime;
    }

    public static final void updateEndTimeText(JobActivitySplitActivity activity) {
        activity.updateEndTimeText();
    }

    public static final Long getEndBreakTime(JobActivitySplitActivity activity) {
        return activity.endBreakTime;
    }

    public static final WheelPicker.OnWheelChangeListener getEndWheelListener(JobActivitySplitActivity activity) {
        return activity.endWheelListener;
    }

    public static final void updateStartTimeText(JobActivitySplitActivity activity) {
        activity.updateStartTimeText();
    }

    public static final WheelPicker.OnWheelChangeListener getStartWheelListener(JobActivitySplitActivity activity) {
        return activity.startWheelListener;
    }

    /**
     * Formatter behind every date label on this screen, shared with the tab listener classes
     * through this helper.
     */
    public static final RelativeDateFormatter getTimeFormatter(JobActivitySplitActivity activity) {
        return activity.getFormats();
    }

    @Override
    public final View findCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * The activity being split. It stays null until restoreJobActivity finds it in saved state or
     * through jobActivityStore by id.
     */
    private JobActivity jobActivity;
    /**
     * Chosen break bounds in epoch milliseconds, or null while the user has not set that side. A
     * null value shows as empty label text, and setupPickers then places its wheels on the current
     * minute.
     */
    private Long startBreakTime;
    private Long endBreakTime;
    /**
     * Tinted arrows placed at the end of each time label: down while that side's pickers are
     * hidden, up while they are shown.
     */
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    /**
     * Attached to the four start wheels only while the start pickers are open, and detached when
     * they close. Each completed selection recomputes startBreakTime from all four wheels
     * together.
     */
    private final WheelPicker.OnWheelChangeListener startWheelListener = new WheelPicker.OnWheelChangeListener() {
        @Override
        public final void onWheelSelected(int selectedItemPosition) {
            JobActivitySplitActivity.this.updateStartBreakTime();
        }

        @Override
        public final void onWheelScrollStateChanged(int scrollState) {
            // A scroll state of 1 first seeds a null startBreakTime from the activity start or the
            // current time. That gives timeFromPickers a base before the first selection arrives.
            if (scrollState == 1) {
                JobActivitySplitActivity.this.initStartBreakTime();
            }

        }
    };
    /**
     * Same role as startWheelListener, but for the end wheels and endBreakTime.
     */
    private final WheelPicker.OnWheelChangeListener endWheelListener = new WheelPicker.OnWheelChangeListener() {
        @Override
        public final void onWheelSelected(int selectedItemPosition) {
            JobActivitySplitActivity.this.updateEndBreakTime();
        }

        @Override
        public final void onWheelScrollStateChanged(int scrollState) {
            if (scrollState == 1) {
                JobActivitySplitActivity.this.initEndBreakTime();
            }

        }
    };
    /**
     * Both fields are filled by injection at the start of onCreate. busRegistrar is also handed to
     * the base class as its lifecycle callbacks.
     */
    @Inject
    public JobActivityStore jobActivityStore;
    @Inject
    public BusRegistrar busRegistrar;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_job_activity_split;
    }

    @Override
    public final String getScreenName() {
        return "Add Break";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Injection has to run before super.onCreate, because the next line reads busRegistrar and
        // assigns it before the base class runs its own creation steps.
        getAppComponent().inject(this);
        super.lifecycleCallbacks = (LifecycleCallbacks) busRegistrar;
        super.onCreate(savedInstanceState);
        // If the base class has already begun finishing the activity, all of the view, tab and
        // state setup below is skipped.
        if (!isFinishing()) {
            ApplicationActivity.setupNavigation(this);
            // Today's date formatted in the timesheet pattern is given to both date wheels as
            // their widest text, so they are sized to fit a date in that format.
            DateFormat dateFormat = RelativeDateFormatter.DateFormats.getBestPattern(this, getString(R.string.timesheetDateFormatAlt1));
            String sample = dateFormat.format(getDateAdapter().today.getTime());
            WheelPicker wheel = (WheelPicker) findCachedView(R.id.startBreakDateWheelView);
            wheel.setMaximumWidthText(sample);
            wheel = (WheelPicker) findCachedView(R.id.startBreakDateWheelView);
            wheel.setItemAlign(2);
            wheel = (WheelPicker) findCachedView(R.id.startBreakDateWheelView);
            // The date wheel's items are a DateList. getDateAdapter rebuilds a new DateList each
            // time a position is converted to or from a time, so wheel positions and indexOfDate
            // must agree on the same ordering.
            wheel.setData((List) getDateAdapter());
            wheel = (WheelPicker) findCachedView(R.id.startBreakHourWheelView);
            // Hour items follow the 24-hour setting at this moment. setupPickers loads them again
            // on every call, so a changed setting is picked up later.
            wheel.setData(getHourItems());
            wheel = (WheelPicker) findCachedView(R.id.startBreakMinuteWheelView);
            wheel.setData(getMinuteItems());
            wheel = (WheelPicker) findCachedView(R.id.startBreakAmpmWheelView);
            wheel.setData(getAmPmItems());
            wheel = (WheelPicker) findCachedView(R.id.endBreakDateWheelView);
            wheel.setMaximumWidthText(sample);
            wheel = (WheelPicker) findCachedView(R.id.endBreakDateWheelView);
            wheel.setItemAlign(2);
            wheel = (WheelPicker) findCachedView(R.id.endBreakDateWheelView);
            wheel.setData((List) getDateAdapter());
            wheel = (WheelPicker) findCachedView(R.id.endBreakHourWheelView);
            wheel.setData(getHourItems());
            wheel = (WheelPicker) findCachedView(R.id.endBreakMinuteWheelView);
            wheel.setData(getMinuteItems());
            wheel = (WheelPicker) findCachedView(R.id.endBreakAmpmWheelView);
            wheel.setData(getAmPmItems());
            LinearLayout transitionLayout = (LinearLayout) findCachedView(R.id.transitionLayout);
            LayoutTransition timePickerTransition = transitionLayout.getLayoutTransition();
            // Scrolling waits for the layout transition to end, rather than happening when the
            // pickers view is made visible. That way the group's position is read once the picker
            // has finished appearing.
            timePickerTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public final void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                }

                @Override
                public final void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    // once a pickers view has appeared, scroll its group to the top
                    if (transitionType == LayoutTransition.APPEARING) {
                        if (view == (LinearLayout) JobActivitySplitActivity.this.findCachedView(R.id.startPickersView)) {
                            final NestedScrollView scrollView = (NestedScrollView) JobActivitySplitActivity.this.findCachedView(R.id.scrollView);
                            final LinearLayout startBreakGroup = (LinearLayout) JobActivitySplitActivity.this.findCachedView(R.id.startBreakGroup);
                            int x = 0;
                            scrollView.smoothScrollTo(x, startBreakGroup.getTop());
                        } else if (view == (LinearLayout) JobActivitySplitActivity.this.findCachedView(R.id.endPickersView)) {
                            final NestedScrollView scrollView = (NestedScrollView) JobActivitySplitActivity.this.findCachedView(R.id.scrollView);
                            final LinearLayout endBreakGroup = (LinearLayout) JobActivitySplitActivity.this.findCachedView(R.id.endBreakGroup);
                            int x = 0;
                            scrollView.smoothScrollTo(x, endBreakGroup.getTop());
                        }
                    }

                }
            });

            // Tapping the end group closes the start pickers and commits the start wheel values,
            // then opens or closes the end pickers. Only one side's wheels are open at a time.
            LinearLayout group = (LinearLayout) findCachedView(R.id.endBreakGroup);
            group.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    JobActivitySplitActivity activity = JobActivitySplitActivity.this;
                    TextView startTimeView = (TextView) activity.findCachedView(R.id.startBreakTimeView);
                    LinearLayout startPickersView = (LinearLayout) activity.findCachedView(R.id.startPickersView);
                    JobActivitySplitActivity.hidePicker(activity, startTimeView, startPickersView);
                    // Gives endBreakTime a base value before the end wheels are positioned from
                    // it. An existing value is left as it is.
                    activity.initEndBreakTime();
                    // The start wheels are read back only when a start time already exists, using
                    // the activity's start as the base. An untouched start side therefore stays
                    // null.
                    if (JobActivitySplitActivity.getStartBreakTime(activity) != null) {
                        JobActivity current = JobActivitySplitActivity.getJobActivity(activity);
                        Long startTime = current != null ? current.startTime : null;
                        WheelPicker dateWheel = (WheelPicker) activity.findCachedView(R.id.startBreakDateWheelView);
                        WheelPicker hourWheel = (WheelPicker) activity.findCachedView(R.id.startBreakHourWheelView);
                        WheelPicker minuteWheel = (WheelPicker) activity.findCachedView(R.id.startBreakMinuteWheelView);
                        WheelPicker ampmWheel = (WheelPicker) activity.findCachedView(R.id.startBreakAmpmWheelView);
                        JobActivitySplitActivity.setStartBreakTime(activity,
                                JobActivitySplitActivity.timeFromPickers(activity, startTime, dateWheel, hourWheel, minuteWheel, ampmWheel));
                    }

                    LinearLayout endPickersView = (LinearLayout) activity.findCachedView(R.id.endPickersView);
                    // A visibility of 8 is View.GONE, the state hidePicker sets, so this branch
                    // opens the end pickers.
                    if (endPickersView.getVisibility() == 8) {
                        JobActivitySplitActivity.updateEndTimeText(activity);
                        Long endTime = JobActivitySplitActivity.getEndBreakTime(activity);
                        LinearLayout endWheelsView = (LinearLayout) activity.findCachedView(R.id.endWheelsView);
                        WheelPicker dateWheel = (WheelPicker) activity.findCachedView(R.id.endBreakDateWheelView);
                        WheelPicker hourWheel = (WheelPicker) activity.findCachedView(R.id.endBreakHourWheelView);
                        WheelPicker minuteWheel = (WheelPicker) activity.findCachedView(R.id.endBreakMinuteWheelView);
                        WheelPicker ampmWheel = (WheelPicker) activity.findCachedView(R.id.endBreakAmpmWheelView);
                        // The wheels are positioned without animation before the view is shown.
                        // The wheel listener is attached only after that.
                        JobActivitySplitActivity.setupPickers(activity, endTime, endWheelsView, dateWheel, hourWheel, minuteWheel, ampmWheel);
                        TextView endTimeView = (TextView) activity.findCachedView(R.id.endBreakTimeView);
                        LinearLayout shownPickersView = (LinearLayout) activity.findCachedView(R.id.endPickersView);
                        JobActivitySplitActivity.showPicker(activity, endTimeView, shownPickersView);
                        WheelPicker[] pickers = new WheelPicker[]{(WheelPicker) activity.findCachedView(R.id.endBreakDateWheelView),
                                (WheelPicker) activity.findCachedView(R.id.endBreakHourWheelView),
                                (WheelPicker) activity.findCachedView(R.id.endBreakMinuteWheelView),
                                (WheelPicker) activity.findCachedView(R.id.endBreakAmpmWheelView)};

                        for (int i = 0; i < 4; i++) {
                            pickers[i].setOnWheelChangeListener(JobActivitySplitActivity.getEndWheelListener(activity));
                        }
                    } else {
                        // Closing detaches the listener from all four end wheels before hiding
                        // them, so endBreakTime no longer follows wheel changes while they are
                        // hidden.
                        WheelPicker[] pickers = new WheelPicker[]{(WheelPicker) activity.findCachedView(R.id.endBreakDateWheelView),
                                (WheelPicker) activity.findCachedView(R.id.endBreakHourWheelView),
                                (WheelPicker) activity.findCachedView(R.id.endBreakMinuteWheelView),
                                (WheelPicker) activity.findCachedView(R.id.endBreakAmpmWheelView)};

                        for (int i = 0; i < 4; i++) {
                            pickers[i].setOnWheelChangeListener(null);
                        }

                        TextView endTimeView = (TextView) activity.findCachedView(R.id.endBreakTimeView);
                        LinearLayout hiddenPickersView = (LinearLayout) activity.findCachedView(R.id.endPickersView);
                        JobActivitySplitActivity.hidePicker(activity, endTimeView, hiddenPickersView);
                    }

                }
            });
            // Mirror of the end group's handler with the sides swapped. It closes the end pickers
            // and commits the end wheel values, using the activity's end time as the base, then
            // opens or closes the start pickers.
            group = (LinearLayout) findCachedView(R.id.startBreakGroup);
            group.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    JobActivitySplitActivity activity = JobActivitySplitActivity.this;
                    TextView endTimeView = (TextView) activity.findCachedView(R.id.endBreakTimeView);
                    LinearLayout endPickersView = (LinearLayout) activity.findCachedView(R.id.endPickersView);
                    JobActivitySplitActivity.hidePicker(activity, endTimeView, endPickersView);
                    activity.initStartBreakTime();
                    if (JobActivitySplitActivity.getEndBreakTime(activity) != null) {
                        JobActivity current = JobActivitySplitActivity.getJobActivity(activity);
                        Long endTime = current != null ? current.endTime : null;
                        WheelPicker dateWheel = (WheelPicker) activity.findCachedView(R.id.endBreakDateWheelView);
                        WheelPicker hourWheel = (WheelPicker) activity.findCachedView(R.id.endBreakHourWheelView);
                        WheelPicker minuteWheel = (WheelPicker) activity.findCachedView(R.id.endBreakMinuteWheelView);
                        WheelPicker ampmWheel = (WheelPicker) activity.findCachedView(R.id.endBreakAmpmWheelView);
                        JobActivitySplitActivity.setEndBreakTime(activity,
                                JobActivitySplitActivity.timeFromPickers(activity, endTime, dateWheel, hourWheel, minuteWheel, ampmWheel));
                    }

                    LinearLayout startPickersView = (LinearLayout) activity.findCachedView(R.id.startPickersView);
                    if (startPickersView.getVisibility() == 8) {
                        JobActivitySplitActivity.updateStartTimeText(activity);
                        Long startTime = JobActivitySplitActivity.getStartBreakTime(activity);
                        LinearLayout startWheelsView = (LinearLayout) activity.findCachedView(R.id.startWheelsView);
                        WheelPicker dateWheel = (WheelPicker) activity.findCachedView(R.id.startBreakDateWheelView);
                        WheelPicker hourWheel = (WheelPicker) activity.findCachedView(R.id.startBreakHourWheelView);
                        WheelPicker minuteWheel = (WheelPicker) activity.findCachedView(R.id.startBreakMinuteWheelView);
                        WheelPicker ampmWheel = (WheelPicker) activity.findCachedView(R.id.startBreakAmpmWheelView);
                        JobActivitySplitActivity.setupPickers(activity, startTime, startWheelsView, dateWheel, hourWheel, minuteWheel, ampmWheel);
                        TextView startTimeView = (TextView) activity.findCachedView(R.id.startBreakTimeView);
                        LinearLayout shownPickersView = (LinearLayout) activity.findCachedView(R.id.startPickersView);
                        JobActivitySplitActivity.showPicker(activity, startTimeView, shownPickersView);
                        WheelPicker[] pickers = new WheelPicker[]{(WheelPicker) activity.findCachedView(R.id.startBreakDateWheelView),
                                (WheelPicker) activity.findCachedView(R.id.startBreakHourWheelView),
                                (WheelPicker) activity.findCachedView(R.id.startBreakMinuteWheelView),
                                (WheelPicker) activity.findCachedView(R.id.startBreakAmpmWheelView)};

                        for (int i = 0; i < 4; i++) {
                            pickers[i].setOnWheelChangeListener(JobActivitySplitActivity.getStartWheelListener(activity));
                        }
                    } else {
                        WheelPicker[] pickers = new WheelPicker[]{(WheelPicker) activity.findCachedView(R.id.startBreakDateWheelView),
                                (WheelPicker) activity.findCachedView(R.id.startBreakHourWheelView),
                                (WheelPicker) activity.findCachedView(R.id.startBreakMinuteWheelView),
                                (WheelPicker) activity.findCachedView(R.id.startBreakAmpmWheelView)};

                        for (int i = 0; i < 4; i++) {
                            pickers[i].setOnWheelChangeListener(null);
                        }

                        TextView startTimeView = (TextView) activity.findCachedView(R.id.startBreakTimeView);
                        LinearLayout hiddenPickersView = (LinearLayout) activity.findCachedView(R.id.startPickersView);
                        JobActivitySplitActivity.hidePicker(activity, startTimeView, hiddenPickersView);
                    }

                }
            });
            // One listener serves both of the start side's tab rows. The name passed in is the
            // event name tracked on every preset selection.
            StartBreakTabListener startTabListener = new StartBreakTabListener(this, "onStartBreakTimeChange");
            Pair[] startTabs = new Pair[]{
                    new Pair<>(
                            (TabLayout) findCachedView(R.id.startDateTimeTabLayout),
                            new Integer[]{R.string.now, R.string.morning, R.string.noon, R.string.evening}
                    ),
                    new Pair<>(
                            (TabLayout) findCachedView(R.id.startTimeTabLayout),
                            new Integer[]{R.string.time_00, R.string.time_15, R.string.time_30, R.string.time_45}
                    )
            };
            // Each tab is tagged with the string resource id that also supplies its text.
            // TimeTabListener.onTabSelected compares that tag to tell the presets apart, so text
            // and behavior stay paired.
            for (int tabIndex = 0; tabIndex < 2; tabIndex++) {
                Pair entry = startTabs[tabIndex];
                TabLayout tabLayout = (TabLayout) entry.getFirst();
                Object[] labels = (Object[]) entry.getSecond();

                for (Object label : labels) {
                    int labelRes = ((Number) label).intValue();
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText((CharSequence) getString(labelRes));
                    tab.setTag(Integer.valueOf(labelRes));
                    tabLayout.addTab(tab);
                }

                tabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) startTabListener);
            }

            EndBreakTabListener endTabListener = new EndBreakTabListener(this, "onEndBreakTimeChange");
            Pair[] endTabs = new Pair[]{
                    new Pair<>(
                            (TabLayout) findCachedView(R.id.endDateTimeTabLayout),
                            new Integer[]{R.string.now, R.string.morning, R.string.noon, R.string.evening}
                    ),
                    new Pair<>(
                            (TabLayout) findCachedView(R.id.endTimeTabLayout),
                            new Integer[]{R.string.time_00, R.string.time_15, R.string.time_30, R.string.time_45}
                    )
            };
            for (int tabIndex = 0; tabIndex < 2; tabIndex++) {
                Pair entry = endTabs[tabIndex];
                TabLayout tabLayout = (TabLayout) entry.getFirst();
                Object[] labels = (Object[]) entry.getSecond();

                for (Object label : labels) {
                    int labelRes = ((Number) label).intValue();
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText((CharSequence) getString(labelRes));
                    tab.setTag(Integer.valueOf(labelRes));
                    tabLayout.addTab(tab);
                }

                tabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) endTabListener);
            }

            // Runs only after the wheels have their data, because restoring positions them by
            // index. The intent is passed so that a launch URI can choose the activity.
            restoreJobActivity(savedInstanceState, getIntent());
            JobActivity current = this.jobActivity;
            Job job;
            String color;
            Integer parsedColor;
            int tintColor;
            // The tint is the job's parsed color when the activity, its job and a parseable color
            // string all exist. If any of them is missing, the theme's default color is used.
            if (current != null && (job = current.job) != null && (color = job.color) != null
                    && (parsedColor = ColorHelper.parseColor(color)) != null) {
                tintColor = parsedColor;
            } else {
                tintColor = ThemeUtils.getDefaultColor(this);
            }

            TabLayout[] tabLayouts = new TabLayout[]{
                    (TabLayout) findCachedView(R.id.startDateTimeTabLayout),
                    (TabLayout) findCachedView(R.id.startTimeTabLayout),
                    (TabLayout) findCachedView(R.id.endDateTimeTabLayout),
                    (TabLayout) findCachedView(R.id.endTimeTabLayout)
            };

            for (int i = 0; i < 4; i++) {
                TabLayout tabLayout = tabLayouts[i];
                tabLayout.setSelectedTabIndicatorColor(tintColor);
                tabLayout.setTabTextColors(tintColor, tintColor);
            }

            // Both arrow drawables must exist before the hidePicker calls just below, which put
            // the down arrow on each label.
            this.arrowDownDrawable = ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.arrow_down_toolbar_764), tintColor);
            this.arrowUpDrawable = ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.arrow_up_toolbar_763), tintColor);
            TextView timeView = (TextView) findCachedView(R.id.startBreakTimeView);
            LinearLayout pickersView = (LinearLayout) findCachedView(R.id.startPickersView);
            // Both sides start collapsed, with no wheel listeners attached until a group is
            // tapped.
            hidePicker(timeView, pickersView);
            timeView = (TextView) findCachedView(R.id.endBreakTimeView);
            pickersView = (LinearLayout) findCachedView(R.id.endPickersView);
            hidePicker(timeView, pickersView);
            // Result code 0 is Android's RESULT_CANCELED, so leaving without a successful save
            // reports a cancel. The intent carries the activity's URI when it has a positive id.
            setResult(0, createResultIntent());
        }
    }

    /**
     * Fills startBreakTime only while it is null. It takes the activity's start time when known,
     * else the current time. It runs from the start group's click and when a start wheel reports
     * scroll state 1.
     */
    protected final void initStartBreakTime() {
        if (this.startBreakTime == null) {
            JobActivity current = this.jobActivity;
            Long activityStart;
            long time;
            if (current != null && (activityStart = current.startTime) != null) {
                time = activityStart;
            } else {
                time = System.currentTimeMillis();
            }

            startBreakTime = time;
        }

    }

    /**
     * Reads the four start wheels relative to the current start. If that yields null, it falls
     * back first to endBreakTime and then to the activity's start time. It then refreshes the
     * label and snaps the wheels back, animated, to the stored value.
     */
    protected final void updateStartBreakTime() {
        Long currentStart = this.startBreakTime;
        WheelPicker dateWheel = (WheelPicker) findCachedView(R.id.startBreakDateWheelView);
        WheelPicker hourWheel = (WheelPicker) findCachedView(R.id.startBreakHourWheelView);
        WheelPicker minuteWheel = (WheelPicker) findCachedView(R.id.startBreakMinuteWheelView);
        WheelPicker ampmWheel = (WheelPicker) findCachedView(R.id.startBreakAmpmWheelView);
        this.startBreakTime = timeFromPickers(currentStart, dateWheel, hourWheel, minuteWheel, ampmWheel);
        if (this.startBreakTime == null && this.endBreakTime != null) {
            this.startBreakTime = this.endBreakTime;
        }

        if (this.startBreakTime == null) {
            this.startBreakTime = this.jobActivity.startTime;
        }

        TextView timeView = (TextView) findCachedView(R.id.startBreakTimeView);
        String text;
        if (this.startBreakTime == null) {
            text = "";
        } else {
            text = getFormats().formatDate(this.startBreakTime);
        }

        timeView.setText(text);
        Long startTime = this.startBreakTime;
        LinearLayout breaksInputLayout = (LinearLayout) findCachedView(R.id.startWheelsView);
        WheelPicker newDateWheel = (WheelPicker) findCachedView(R.id.startBreakDateWheelView);
        WheelPicker newHourWheel = (WheelPicker) findCachedView(R.id.startBreakHourWheelView);
        WheelPicker newMinuteWheel = (WheelPicker) findCachedView(R.id.startBreakMinuteWheelView);
        WheelPicker newAmpmWheel = (WheelPicker) findCachedView(R.id.startBreakAmpmWheelView);
        // Animation is on here because this runs from the wheel listener, which is attached only
        // while these wheels are visible.
        setupPickers(startTime, breaksInputLayout, newDateWheel, newHourWheel, newMinuteWheel, newAmpmWheel, true);
    }

    /**
     * Fills endBreakTime only while it is null. It takes the activity's end time when known, else
     * the current time. An ongoing activity with no end therefore starts its end break at now.
     */
    protected final void initEndBreakTime() {
        if (this.endBreakTime == null) {
            JobActivity current = this.jobActivity;
            Long activityEnd;
            long time;
            if (current != null && (activityEnd = current.endTime) != null) {
                time = activityEnd;
            } else {
                time = System.currentTimeMillis();
            }

            this.endBreakTime = time;
        }

    }

    /**
     * End-side twin of updateStartBreakTime. A null reading falls back first to startBreakTime and
     * then to the activity's end time, and the label and wheels are resynced.
     */
    protected final void updateEndBreakTime() {
        Long currentEnd = this.endBreakTime;
        WheelPicker dateWheel = (WheelPicker) findCachedView(R.id.endBreakDateWheelView);
        WheelPicker hourWheel = (WheelPicker) findCachedView(R.id.endBreakHourWheelView);
        WheelPicker minuteWheel = (WheelPicker) findCachedView(R.id.endBreakMinuteWheelView);
        WheelPicker ampmWheel = (WheelPicker) findCachedView(R.id.endBreakAmpmWheelView);
        this.endBreakTime = timeFromPickers(currentEnd, dateWheel, hourWheel, minuteWheel, ampmWheel);
        if (this.endBreakTime == null && this.startBreakTime != null) {
            this.endBreakTime = this.startBreakTime;
        }

        if (this.endBreakTime == null) {
            this.endBreakTime = this.jobActivity.endTime;
        }

        TextView timeView = (TextView) findCachedView(R.id.endBreakTimeView);
        String text;
        if (this.endBreakTime == null) {
            text = "";
        } else {
            text = getFormats().formatDate(this.endBreakTime);
        }

        timeView.setText(text);
        Long endTime = this.endBreakTime;
        LinearLayout breaksInputLayout = (LinearLayout) findCachedView(R.id.endWheelsView);
        WheelPicker newDateWheel = (WheelPicker) findCachedView(R.id.endBreakDateWheelView);
        WheelPicker newHourWheel = (WheelPicker) findCachedView(R.id.endBreakHourWheelView);
        WheelPicker newMinuteWheel = (WheelPicker) findCachedView(R.id.endBreakMinuteWheelView);
        WheelPicker newAmpmWheel = (WheelPicker) findCachedView(R.id.endBreakAmpmWheelView);
        setupPickers(endTime, breaksInputLayout, newDateWheel, newHourWheel, newMinuteWheel, newAmpmWheel, true);
    }

    /**
     * Collapses a pickers view to GONE, which the group click handlers test for, and shows the
     * down arrow on its label.
     */
    private final void hidePicker(TextView timeView, View pickersView) {
        pickersView.setVisibility(View.GONE);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(timeView, null, null, this.arrowDownDrawable, null);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.job_activity_break, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        restoreJobActivity(savedInstanceState, null);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        // Break times are written only when set. restoreJobActivity checks containsKey, so an
        // unset time comes back as null rather than 0.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putParcelable(stateKey, (Parcelable) jobActivity);
            if (startBreakTime != null) {
                outState.putLong("startBreakTime", startBreakTime);
            }
            if (endBreakTime != null) {
                outState.putLong("endBreakTime", endBreakTime);
            }
        }

    }

    /**
     * Takes the activity and both break times from the bundle first. A data URI on the intent then
     * replaces the activity, looked up by the id parsed from the URI's last path segment. For
     * example, a URI ending in "/42" loads activity 42 through findWithTags. When no activity
     * results, the wheels are left untouched.
     */
    private final void restoreJobActivity(Bundle savedInstanceState, Intent intent) {
        if (savedInstanceState != null) {
            jobActivity = (JobActivity) savedInstanceState.getParcelable(stateKey);
            if (savedInstanceState.containsKey("startBreakTime")) {
                startBreakTime = savedInstanceState.getLong("startBreakTime");
            }
            if (savedInstanceState.containsKey("endBreakTime")) {
                endBreakTime = savedInstanceState.getLong("endBreakTime");
            }
        }

        if ((intent != null ? intent.getData() : null) != null) {
            Uri data = intent.getData();
            List<String> pathSegments;
            String lastSegment;
            if (data != null && (pathSegments = data.getPathSegments()) != null) {
                lastSegment = CollectionsKt.lastOrNull(pathSegments);
            } else {
                lastSegment = null;
            }

            Long activityId = LongParser.parseLong(lastSegment);
            if (activityId != null) {
                this.jobActivity = this.jobActivityStore.findWithTags(activityId.longValue());
            }
        }

        // Here the wheels are positioned from the activity's own start and end times, not from the
        // restored break times. onResume later snaps them to the break times.
        if (this.jobActivity != null) {
            JobActivity current = this.jobActivity;
            Long startTime = current != null ? current.startTime : null;
            LinearLayout startWheelsView = (LinearLayout) findCachedView(R.id.startWheelsView);
            WheelPicker startDateWheel = (WheelPicker) findCachedView(R.id.startBreakDateWheelView);
            WheelPicker startHourWheel = (WheelPicker) findCachedView(R.id.startBreakHourWheelView);
            WheelPicker startMinuteWheel = (WheelPicker) findCachedView(R.id.startBreakMinuteWheelView);
            WheelPicker startAmpmWheel = (WheelPicker) findCachedView(R.id.startBreakAmpmWheelView);
            setupPickers(startTime, startWheelsView, startDateWheel, startHourWheel, startMinuteWheel, startAmpmWheel, false);
            JobActivity currentForEnd = this.jobActivity;
            Long endTime = currentForEnd != null ? currentForEnd.endTime : null;
            LinearLayout endWheelsView = (LinearLayout) findCachedView(R.id.endWheelsView);
            WheelPicker endDateWheel = (WheelPicker) findCachedView(R.id.endBreakDateWheelView);
            WheelPicker endHourWheel = (WheelPicker) findCachedView(R.id.endBreakHourWheelView);
            WheelPicker endMinuteWheel = (WheelPicker) findCachedView(R.id.endBreakMinuteWheelView);
            WheelPicker endAmpmWheel = (WheelPicker) findCachedView(R.id.endBreakAmpmWheelView);
            setupPickers(endTime, endWheelsView, endDateWheel, endHourWheel, endMinuteWheel, endAmpmWheel, false);
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        setToolbarTitleRes(R.string.splitTime);
        String date;
        if (this.jobActivity != null) {
            TextView timesView = (TextView) findCachedView(R.id.timesView);
            Object[] formatArgs = new Object[2];
            if (this.jobActivity.startTime == null) {
                date = "";
            } else {
                RelativeDateFormatter formats = getFormats();
                date = formats.formatDate(this.jobActivity.startTime);
            }

            formatArgs[0] = date;
            if (this.jobActivity.endTime == null) {
                date = "";
            } else {
                RelativeDateFormatter formats = getFormats();
                date = formats.formatDate(this.jobActivity.endTime);
            }

            formatArgs[1] = date;
            timesView.setText(getString(R.string.dateRangeFormat, formatArgs));
        }

        updateStartTimeText();
        updateEndTimeText();
        Long startBreak = this.startBreakTime;
        LinearLayout startWheelsView = (LinearLayout) findCachedView(R.id.startWheelsView);
        WheelPicker startDateWheel = (WheelPicker) findCachedView(R.id.startBreakDateWheelView);
        WheelPicker startHourWheel = (WheelPicker) findCachedView(R.id.startBreakHourWheelView);
        WheelPicker startMinuteWheel = (WheelPicker) findCachedView(R.id.startBreakMinuteWheelView);
        WheelPicker startAmpmWheel = (WheelPicker) findCachedView(R.id.startBreakAmpmWheelView);
        setupPickers(startBreak, startWheelsView, startDateWheel, startHourWheel, startMinuteWheel, startAmpmWheel, false);
        Long endBreak = this.endBreakTime;
        LinearLayout endWheelsView = (LinearLayout) findCachedView(R.id.endWheelsView);
        WheelPicker endDateWheel = (WheelPicker) findCachedView(R.id.endBreakDateWheelView);
        WheelPicker endHourWheel = (WheelPicker) findCachedView(R.id.endBreakHourWheelView);
        WheelPicker endMinuteWheel = (WheelPicker) findCachedView(R.id.endBreakMinuteWheelView);
        WheelPicker endAmpmWheel = (WheelPicker) findCachedView(R.id.endBreakAmpmWheelView);
        setupPickers(endBreak, endWheelsView, endDateWheel, endHourWheel, endMinuteWheel, endAmpmWheel, false);
    }

    /**
     * Shows the end break time through the shared formatter, or empty text while it is unset.
     * updateStartTimeText below does the same for the start side.
     */
    private final void updateEndTimeText() {
        TextView timeView = (TextView) findCachedView(R.id.endBreakTimeView);
        String text;
        if (this.endBreakTime == null) {
            text = "";
        } else {
            text = getFormats().formatDate(this.endBreakTime);
        }

        timeView.setText(text);
    }

    private final void updateStartTimeText() {
        TextView timeView = (TextView) findCachedView(R.id.startBreakTimeView);
        String text;
        if (this.startBreakTime == null) {
            text = "";
        } else {
            text = getFormats().formatDate(this.startBreakTime);
        }

        timeView.setText(text);
    }

    /**
     * Otto calls these for posted events of each type. Both handlers pass the event straight to
     * the base class's display methods.
     */
    @Subscribe
    public final void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }

    @Subscribe
    public final void snackAvailable(Label event) {
        super.showMessage(event);
    }

    /**
     * A new DateList is built on every call. Its positions are used both to select the date wheel
     * and to read it back.
     */
    private final DateList getDateAdapter() {
        return new DateList(this);
    }

    /**
     * A 24-hour device gets "00" to "23". Others get "01" to "12", where position 0 is "01" and
     * position 11 is "12"; setupPickers and timeFromPickers rely on that layout.
     */
    private final List<String> getHourItems() {
        int firstHour = android.text.format.DateFormat.is24HourFormat(this) ? 0 : 1;
        Iterable<Integer> hours = (Iterable<Integer>) new IntRange(firstHour,
                android.text.format.DateFormat.is24HourFormat(this) ? 23 : 12);
        Collection<String> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hours, 10));
        Iterator<Integer> iterator = hours.iterator();

        while (iterator.hasNext()) {
            int hour = ((IntIterator) iterator).nextInt();
            String item = String.format("%02d", hour);
            items.add(item);
        }

        return (List<String>) items;
    }

    /**
     * Sixty items, "00" to "59", so a minute wheel position always equals the minute value.
     */
    private static List<String> getMinuteItems() {
        Iterable<Integer> minutes = (Iterable<Integer>) new IntRange(0, 59);
        Collection<String> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(minutes, 10));
        Iterator<Integer> iterator = minutes.iterator();

        while (iterator.hasNext()) {
            int minute = ((IntIterator) iterator).nextInt();
            String item = String.format("%02d", minute);
            items.add(item);
        }

        return (List<String>) items;
    }

    /**
     * AM/PM labels of the default locale, in the order Calendar.AM_PM uses, so position 0 is AM
     * and position 1 is PM.
     */
    private static List<String> getAmPmItems() {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String[] amPmStrings = symbols.getAmPmStrings();
        return ArraysKt.asList(amPmStrings);
    }

    /**
     * Moves the four wheels to show the given time. A null time falls back to
     * CalendarRanges.CalendarUtil.truncateToMinute of the current date.
     */
    private final void setupPickers(Long time, LinearLayout breaksInputLayout, WheelPicker dateWheel, WheelPicker hourWheel, WheelPicker minuteWheel, WheelPicker ampmWheel, boolean animate) {
        // In 24-hour mode the am/pm wheel is hidden and the row's weight sum drops from 5 to 4,
        // matching one fewer visible wheel.
        if (android.text.format.DateFormat.is24HourFormat(this)) {
            ampmWheel.setVisibility(View.GONE);
            breaksInputLayout.setWeightSum(4.0F);
        } else {
            ampmWheel.setVisibility(View.VISIBLE);
            breaksInputLayout.setWeightSum(5.0F);
        }

        // Hour items are reloaded before computing a position, so the list and the 24-hour branch
        // below always follow the same setting.
        hourWheel.setData(getHourItems());
        Calendar calendar;
        if (time != null) {
            calendar = CalendarRanges.CalendarUtil.truncate(time, Calendar.MINUTE);
        } else {
            calendar = CalendarRanges.CalendarUtil.truncateToMinute(new Date());
        }

        int hourPosition;
        if (android.text.format.DateFormat.is24HourFormat(this)) {
            hourPosition = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            // the 12-hour wheel lists 01..12, so 0 and 12 both map to "12"
            hourPosition = calendar.get(Calendar.HOUR_OF_DAY);
            if (hourPosition == 0) {
                hourPosition = 12;
            } else if (hourPosition != 12) {
                hourPosition %= 12;
            }

            // Worked cases: 00:xx becomes 12 and then position 11; 13:xx becomes 1 and then
            // position 0; 12:xx stays 12 and then position 11. The am/pm wheel separately takes
            // Calendar.AM_PM.
            hourPosition--;
        }

        // The date position comes from indexOfDate on the truncated time. animate is passed
        // through to all four wheels.
        dateWheel.setSelectedItemPosition(getDateAdapter().indexOfDate(Long.valueOf(calendar.getTimeInMillis())), animate);
        hourWheel.setSelectedItemPosition(hourPosition, animate);
        minuteWheel.setSelectedItemPosition(calendar.get(Calendar.MINUTE), animate);
        ampmWheel.setSelectedItemPosition(calendar.get(Calendar.AM_PM), animate);
    }

    /**
     * Builds an INSERT intent on the activity's URI only when the activity has a positive id.
     * Otherwise the result carries no intent.
     */
    private final Intent createResultIntent() {
        JobActivity current = this.jobActivity;
        Intent result;
        if ((current != null ? current.id : 0L) > 0L) {
            Uri uri = ReminderSchema.JobActivitySchema.LocationActivityColumnsCompanion.forActivity(this.jobActivity.id);
            result = new Intent("android.intent.action.INSERT", uri);
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Both bounds are read from the wheels, using the activity's own start and end as
            // bases, then checked before splitting. If either comes back null, nothing is saved or
            // shown, yet the item still counts as handled.
            case R.id.action_save: {
                Long currentStart = this.jobActivity.startTime;
                WheelPicker dateWheel = (WheelPicker) findCachedView(R.id.startBreakDateWheelView);
                WheelPicker hourWheel = (WheelPicker) findCachedView(R.id.startBreakHourWheelView);
                WheelPicker minuteWheel = (WheelPicker) findCachedView(R.id.startBreakMinuteWheelView);
                WheelPicker ampmWheel = (WheelPicker) findCachedView(R.id.startBreakAmpmWheelView);
                Long startMillis = timeFromPickers(currentStart, dateWheel, hourWheel, minuteWheel, ampmWheel);
                Long currentEnd = this.jobActivity.endTime;
                dateWheel = (WheelPicker) findCachedView(R.id.endBreakDateWheelView);
                hourWheel = (WheelPicker) findCachedView(R.id.endBreakHourWheelView);
                minuteWheel = (WheelPicker) findCachedView(R.id.endBreakMinuteWheelView);
                ampmWheel = (WheelPicker) findCachedView(R.id.endBreakAmpmWheelView);
                Long endMillis = timeFromPickers(currentEnd, dateWheel, hourWheel, minuteWheel, ampmWheel);
                if (startMillis != null && endMillis != null) {
                    String error;
                    // For a finished activity the break must satisfy activity start ≤ break start
                    // ≤ break end ≤ activity end, with an unknown activity start counting as 0.
                    // For an activity from 09:00 to 17:00, a break from 12:00 to 12:30 passes, and
                    // one from 08:30 to 09:15 fails on its start.
                    if (this.jobActivity.endTime != null) {
                        Long activityStart = this.jobActivity.startTime;
                        if (startMillis >= (activityStart != null ? activityStart.longValue() : 0L)) {
                            Long activityEnd = this.jobActivity.endTime;
                            if (endMillis <= activityEnd && startMillis <= endMillis) {
                                error = null;
                            } else {
                                error = getString(R.string.invalidBreakError);
                            }
                        } else {
                            error = getString(R.string.invalidBreakError);
                        }
                    } else {
                        // For an activity with no end, the current time is the upper bound, and
                        // the error shown is invalidBreakNowError.
                        Long activityStart = this.jobActivity.startTime;
                        if (startMillis < (activityStart != null ? activityStart.longValue() : 0L)
                                || endMillis > System.currentTimeMillis()
                                || startMillis > endMillis) {
                            error = getString(R.string.invalidBreakNowError);
                        } else {
                            error = null;
                        }
                    }

                    // On failure it plays a sound, tracks onSaveError and shows a dialog, and the
                    // screen stays open. On success it splits through the store, reports RESULT_OK
                    // with the activity intent and navigates up.
                    if (error != null) {
                        SoundUtilsKt.playResource(this, R.raw.synth_chord);
                        ApplicationActivity.trackEventWithDefaults(this, "onSaveError", null, 6);
                        new MaterialDialog.Builder(this).content(error).positiveText(R.string.ok).show();
                    } else {
                        SoundUtilsKt.playResource(this, R.raw.crystal_clear);
                        ApplicationActivity.trackEventWithDefaults(this, "onSave", null, 6);
                        this.jobActivityStore.splitActivity(this.jobActivity, startMillis.longValue(), endMillis.longValue());
                        setResult(Activity.RESULT_OK, createResultIntent());
                        navigateUpToParent();
                    }
                }

                handled = true;
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Rebuilds a time from the wheels relative to a base time. The date wheel's position minus the
     * base's own indexOfDate position is added to the base as whole days; the hour and minute are
     * then set and seconds dropped. For example, a base at position 5 with the wheel at 7 moves
     * two days later.
     */
    private final Long timeFromPickers(Long time, WheelPicker datePicker, WheelPicker hourPicker, WheelPicker minutePicker, WheelPicker ampmPicker) {
        int daysFromToday = datePicker.getCurrentItemPosition() - getDateAdapter().indexOfDate(time);
        Calendar calendar = CalendarRanges.CalendarUtil.calendarOf(time);
        calendar.add(Calendar.DATE, daysFromToday);
        // 12-hour worked cases: PM (1) with hour position 2 ("03") gives 12 + 3 = 15; AM (0) with
        // position 11 ("12") gives 0 + 12 % 12 = 0, midnight; PM with position 11 gives 12, noon.
        if (android.text.format.DateFormat.is24HourFormat(this)) {
            calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getCurrentItemPosition());
        } else {
            // hour wheel position 11 is "12", which wraps to 0 within the half-day
            calendar.set(Calendar.HOUR_OF_DAY, ampmPicker.getCurrentItemPosition() * 12 + (hourPicker.getCurrentItemPosition() + 1) % 12);
        }

        // The minute wheel's position is the minute itself. The final truncation also clears any
        // seconds carried over from the base.
        calendar.set(Calendar.MINUTE, minutePicker.getCurrentItemPosition());
        return CalendarRanges.CalendarUtil.truncate(calendar.getTime(), Calendar.MINUTE).getTimeInMillis();
    }

    /**
     * Preset tab handler that keeps its own time by default. The start and end subclasses override
     * the getter and setter to work on the activity's break times instead, so each preset reads
     * and updates real screen state. Being an inner class, each instance is tied to one activity.
     */
    class TimeTabListener implements TabLayout.OnTabSelectedListener {

        private long timeMillis;
        private final String tabName;

        public TimeTabListener(String name) {
            tabName = name;
        }

        public long getTimeMillis() {
            return this.timeMillis;
        }

        public void setTimeMillis(long millis) {
            this.timeMillis = millis;
        }

        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
            onTabSelected(tab);
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
            ApplicationActivity.hideKeyboardFor(JobActivitySplitActivity.this);
            Object tag;
            // A missing tab or tag becomes 0, which matches no branch below because Android
            // resource ids are nonzero, so the time stays unchanged.
            if (tab == null || (tag = tab.getTag()) == null) {
                tag = 0;
            }

            Calendar calendar;
            if (tag.equals(Integer.valueOf(R.string.now))) {
                JobActivitySplitActivity.this.trackEvent(this.tabName, "name", "now");
                setTimeMillis(System.currentTimeMillis());
            } else if (tag.equals(Integer.valueOf(R.string.morning))) {
                JobActivitySplitActivity.this.trackEvent(this.tabName, "name", "morning");
                // Day presets start from getTimeMillis truncated with truncateToDay and set the
                // fixed hour, keeping the date of the current break time. With no break set, that
                // is today's date.
                calendar = CalendarRanges.CalendarUtil.truncateToDay(Long.valueOf(getTimeMillis()));
                calendar.set(Calendar.HOUR_OF_DAY, JobActivitySplitActivity.getMorningHour());
                setTimeMillis(calendar.getTimeInMillis());
            } else if (tag.equals(Integer.valueOf(R.string.noon))) {
                JobActivitySplitActivity.this.trackEvent(this.tabName, "name", "noon");
                calendar = CalendarRanges.CalendarUtil.truncateToDay(Long.valueOf(getTimeMillis()));
                calendar.set(Calendar.HOUR_OF_DAY, JobActivitySplitActivity.getNoonHour());
                setTimeMillis(calendar.getTimeInMillis());
            } else if (tag.equals(Integer.valueOf(R.string.evening))) {
                JobActivitySplitActivity.this.trackEvent(this.tabName, "name", "evening");
                calendar = CalendarRanges.CalendarUtil.truncateToDay(Long.valueOf(getTimeMillis()));
                calendar.set(Calendar.HOUR_OF_DAY, JobActivitySplitActivity.getEveningHour());
                setTimeMillis(calendar.getTimeInMillis());
            } else if (tag.equals(Integer.valueOf(R.string.time_00))) {
                JobActivitySplitActivity.this.trackEvent(this.tabName, "name", "00");
                // Minute presets keep the date and hour and replace only the minute. For example,
                // 14:37 with the 15 tab becomes 14:15, and with the 00 tab becomes 14:00.
                calendar = CalendarRanges.CalendarUtil.truncate(Long.valueOf(getTimeMillis()), Calendar.MINUTE);
                calendar.set(Calendar.MINUTE, 0);
                setTimeMillis(calendar.getTimeInMillis());
            } else if (tag.equals(Integer.valueOf(R.string.time_15))) {
                JobActivitySplitActivity.this.trackEvent(this.tabName, "name", "15");
                calendar = CalendarRanges.CalendarUtil.truncate(Long.valueOf(getTimeMillis()), Calendar.MINUTE);
                calendar.set(Calendar.MINUTE, 15);
                setTimeMillis(calendar.getTimeInMillis());
            } else if (tag.equals(Integer.valueOf(R.string.time_30))) {
                JobActivitySplitActivity.this.trackEvent(this.tabName, "name", "30");
                calendar = CalendarRanges.CalendarUtil.truncate(Long.valueOf(getTimeMillis()), Calendar.MINUTE);
                calendar.set(Calendar.MINUTE, 30);
                setTimeMillis(calendar.getTimeInMillis());
            } else if (tag.equals(Integer.valueOf(R.string.time_45))) {
                JobActivitySplitActivity.this.trackEvent(this.tabName, "name", "45");
                calendar = CalendarRanges.CalendarUtil.truncate(Long.valueOf(getTimeMillis()), Calendar.MINUTE);
                calendar.set(Calendar.MINUTE, 45);
                setTimeMillis(calendar.getTimeInMillis());
            }

        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

}
