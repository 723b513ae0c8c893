/*
 * Edits one timed work entry (a JobActivity): its job, start and end times, duration, activity
 * type, tags and note, and saves it through JobActivityStore. loadState fills the shared
 * jobActivity field from a saved Bundle or from the launching Intent's content URI, onCreate wires
 * the wheels, tabs, text fields and long-press pickers, and onResume loads the active jobs and
 * pushes the entry's values into the views. Edits write into jobActivity, and the update helpers
 * mark the entry dirty and refresh the time labels, duration fields and running total. Saving
 * checks the start against the end, then looks up overlapping entries and either saves at once or
 * asks whether to replace or insert.
 */
package com.ralnenex.handsfreetime.activity;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.UriMatcher;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.philliphsu.bottomsheetpickers.time.numberpad.NumberPadTimePickerDialog;
import com.ralnenex.handsfreetime.ApplicationActivity;
import com.ralnenex.handsfreetime.FlavorActivity;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Tag;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import unnamed.ActivityDurations;
import unnamed.ActivityHelper;
import unnamed.BusRegistrar;
import unnamed.ColorHelper;
import unnamed.ReminderSchema;
import unnamed.RelativeDateFormatter;
import unnamed.DatePickerListener;
import unnamed.DateList;
import unnamed.DurationUtils;
import unnamed.RangeInputFilter;
import unnamed.Analytics;
import unnamed.IntParser;
import unnamed.Intents;
import unnamed.JobActivityStore;
import unnamed.JobEntry;
import unnamed.JobListAdapter3;
import unnamed.TimePeriodViewHolder;
import unnamed.LocationDao;
import unnamed.LongParser;
import unnamed.NotificationEvent;
import unnamed.ShareTarget;
import unnamed.LauncherAdapter;
import unnamed.DialogWindowKt;
import unnamed.TextWatcherAdapter;
import unnamed.Label;
import unnamed.SoundUtilsKt;
import unnamed.TextHelper;
import unnamed.TagDao;
import unnamed.ThemeUtils;
import unnamed.TimeSetAdapter;
import unnamed.CalendarRanges;
import unnamed.RevealAnimationKt;

/**
 * jobActivity is the one mutable record that every listener, dialog callback and refresh helper
 * reads and writes. jobs is the ordered set behind the job wheel, and its iteration order defines
 * the wheel positions. Nearly all view access goes through findCachedView, which memoizes
 * findViewById by id.
 */
public final class JobActivityActivity extends FlavorActivity {

    /**
     * The single Companion instance is built with the byte-marker constructor. It holds no state
     * of its own.
     */
    public static final Companion Companion = new Companion((byte) 0);

    /**
     * Request code for the split screen. When it returns RESULT_OK, onActivityResult reloads the
     * entry from the returned Intent through loadState.
     */
    private static int SPLIT_REQUEST_CODE = 1000;
    /**
     * Request code for the tag screen started from the tag group. Its OK result is reloaded the
     * same way as a split result.
     */
    private static int TAG_REQUEST_CODE = 1100;
    /**
     * Hours of day on the 24-hour clock that QuickTimeTabListener applies to the start of the
     * chosen day: 7 gives 07:00, NOON_HOUR 12 gives 12:00 and EVENING_HOUR 17 gives 17:00.
     */
    private static int MORNING_HOUR = 7;
    private static int NOON_HOUR = 12;
    private static int EVENING_HOUR = 17;
    /**
     * The same array instance is set on both the hours and the minutes EditText. LengthFilter caps
     * each field at 5 characters, and the RangeInputFilter is applied alongside it.
     */
    private static final InputFilter[] durationFilters = new InputFilter[]{new InputFilter.LengthFilter(5),
            new RangeInputFilter()};

    /**
     * The pending per-minute refresh posted on totalHourView. refreshTotalHour removes the
     * previous one before posting again, so at most one refresh is queued at a time.
     */
    private Runnable updateTotalRunnable;
    /**
     * The last delete-confirmation or save-error dialog. onPause dismisses it if it is showing and
     * then clears the reference.
     */
    private Dialog currentDialog;
    /**
     * Built as a TreeSet in onResume, so jobs follow Job's natural ordering. A wheel position is
     * an index into this set's iteration order, and both onWheelSelected and showJobPicker depend
     * on that.
     */
    private Collection<Job> jobs;
    /**
     * Both arrow drawables are tinted with the accent color in refreshColors. collapseSection and
     * toggleSection put them on the section labels, so refreshColors has to run before any section
     * is toggled.
     */
    private Drawable arrowDownIcon;
    private Drawable arrowUpIcon;
    /**
     * Map from view id to the view that findCachedView found for it. It is created lazily on first
     * use.
     */
    private HashMap viewCache11;

    /**
     * onCreate assigns this to lifecycleCallbacks before super.onCreate runs, which is why
     * injection happens first.
     */
    @Inject
    public BusRegistrar busRegistrar;

    @Inject
    public JobActivityStore jobActivityStore;

    @Inject
    public LocationDao jobStore;

    @Inject
    public TagDao tagStore;

    /**
     * The entry under edit. loadState creates it when it is absent and replaces it when the URI
     * names an existing activity id. Most readers here still null-check it.
     */
    JobActivity jobActivity;

    /**
     * -1 means no day was given. Otherwise it holds a millisecond time from the Intent query or
     * the saved state. loadState uses it as the default when both times are missing, and
     * buildResultIntent truncates it to a day.
     */
    private long date = -1L;
    /**
     * The save action does nothing unless this is true. Setting it to false through setDirty also
     * clears memoChanged.
     */
    private boolean dirty;
    /**
     * Set by the note watcher. It only decides whether saveAndFinish also reports an onMemoChange
     * event.
     */
    private boolean memoChanged;
    /**
     * Lazy, so the string resource is read on first use in onResume, after the activity has a
     * context; getResources() in the constructor would run before then.
     */
    private final Lazy tagPrefix;

    /**
     * The constructor only prepares the lazy tag prefix. All view and data setup waits for
     * onCreate.
     */
    public JobActivityActivity() {
        final class TagPrefixLambda extends Lambda implements Function0 {
            TagPrefixLambda() {
                super(0);
            }

            @Override
            public final Object invoke() {
                return JobActivityActivity.this.getResources().getString(R.string.tagPrefix);
            }
        }
        tagPrefix = LazyKt.lazy(new TagPrefixLambda());
    }

    /**
     * These static accessors let the listener objects and lambdas read the request code and the
     * quick-time hours without touching the private fields.
     */
    public static final int getTagRequestCode() {
        return TAG_REQUEST_CODE;
    }

    public static final int getMorningHour() {
        return MORNING_HOUR;
    }

    public static final int getNoonHour() {
        return NOON_HOUR;
    }

    public static final int getEveningHour() {
        return EVENING_HOUR;
    }

    /**
     * Truncates the picked time with Calendar.MINUTE, marks the entry dirty and rebuilds the start
     * wheels. The duration fields are refreshed only when an end exists, because they are derived
     * from both ends. The total is refreshed in every case.
     */
    public static final void updateStartTime(JobActivityActivity activity, long time) {
        activity.jobActivity.startTime = CalendarRanges.CalendarUtil.truncate(Long.valueOf(time), Calendar.MINUTE).getTimeInMillis();
        activity.setDirty(true);
        activity.refreshStartPickers();
        JobActivity current = activity.jobActivity;
        if ((current != null ? current.endTime : null) != null) {
            activity.refreshDurationFields();
        }
        activity.refreshTotalHour();
    }

    /**
     * Starts the split screen only when there is no record or the record has a non-zero id, so an
     * entry not yet saved (id 0) is not split. With no options Bundle, the default slide-in
     * animation is used, and the result returns under SPLIT_REQUEST_CODE.
     */
    public static final void startSplit(JobActivityActivity activity, Bundle options) {
        JobActivity current = activity.jobActivity;
        if (current == null || current.id != 0L) {
            ApplicationActivity.trackEventWithDefaults(activity, "onSplit", null, 6);
            ActivityCompat.startActivityForResult(activity, Intents.splitJob(activity, activity.jobActivity.id),
                    SPLIT_REQUEST_CODE,
                    options == null
                    ? ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_in_right,
                    R.anim.slide_out_left).toBundle() : options);
        }
    }

    /**
     * When the section is GONE it is shown, its label gets the up arrow, it is scrolled into view,
     * and every section in sections is collapsed. Otherwise the section itself is collapsed.
     * Opening through here therefore leaves at most one of the three sections open.
     */
    public static final void toggleSection(JobActivityActivity activity, TextView label, View section, List sections) {
        if (section.getVisibility() == 8) {
            section.setVisibility(View.VISIBLE);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(label, null, null, activity.arrowUpIcon, null);
            NestedScrollView scrollView = (NestedScrollView) activity.findCachedView(R.id.scrollView);
            RevealAnimationKt.scrollIntoViewOffset(scrollView, label, false);
            activity.applySections(sections);
        } else {
            activity.collapseSection(label, section);
        }
    }

    /**
     * Static bridge to setTimeLabels, so listener objects can format a date and time pair without
     * reaching the private method.
     */
    public static final void updateTimeLabels(JobActivityActivity activity, TextView dateView, TextView timeView,
            Long time) {
        activity.setTimeLabels(dateView, timeView, time);
    }

    /**
     * Runs when the user picks Insert in the overlap dialog. The store first splits the
     * overlapping entry around start and end, the dialog is dismissed, and only then does
     * saveAndFinish write this entry into the gap.
     */
    public static final void insertIntoOverlap(JobActivityActivity activity, JobActivity overlapping, long start,
            long end, MaterialDialog dialog) {
        activity.getEventTracker().track("Overlap", "onInsert", null);
        activity.jobActivityStore.splitActivity(overlapping, start, end);
        dialog.dismiss();
        activity.saveAndFinish();
    }

    /**
     * A second confirmation before overlapping entries are replaced. count is the already
     * formatted plural text placed into the warning. The positive listener receives the
     * overlapping set and the first dialog, and the negative one only dismisses.
     */
    public static final void confirmReplace(JobActivityActivity activity, MaterialDialog dialog, String count,
            Set overlapping) {
        SoundUtilsKt.playResource(activity, R.raw.synth_chord);
        new MaterialDialog.Builder(activity).title(R.string.areYouSure)
                .content((CharSequence) activity.getString(R.string.replaceWarning, count))
                .positiveText(R.string.replace).onPositive(new JobActivityActivity$OverlapConfirmListener(activity, overlapping, dialog))
                .negativeText(R.string.cancel).onNegative(JobActivityActivity$DismissListener.INSTANCE).show();
    }

    /**
     * Like updateStartTime, but the duration fields are always refreshed because an end now
     * exists. The end wheels are rebuilt without animation.
     */
    public static final void updateEndTime(JobActivityActivity activity, long time) {
        activity.jobActivity.endTime = CalendarRanges.CalendarUtil.truncate(Long.valueOf(time), Calendar.MINUTE).getTimeInMillis();
        activity.setDirty(true);
        activity.refreshEndPickers(false);
        activity.refreshDurationFields();
        activity.refreshTotalHour();
    }

    /**
     * This group of static bridges gives the listener objects, which get this activity as an
     * argument, access to private state and methods.
     */
    public static final JobActivity getJobActivity(JobActivityActivity activity) {
        return activity.jobActivity;
    }

    public static final void refreshDurationFieldsOf(JobActivityActivity activity) {
        activity.refreshDurationFields();
    }

    public static final void refreshTotalHourOf(JobActivityActivity activity) {
        activity.refreshTotalHour();
    }

    public static final void markDirty(JobActivityActivity activity) {
        activity.setDirty(true);
    }

    /**
     * Returns the live jobs set itself, which is null until the first onResume.
     */
    public static final Collection getJobs(JobActivityActivity activity) {
        return activity.jobs;
    }

    public static final boolean is24HourFormat(JobActivityActivity activity) {
        return DateFormat.is24HourFormat(activity.getApplicationContext());
    }

    public static final void refreshStartPickersOf(JobActivityActivity activity) {
        activity.refreshStartPickers();
    }

    public static final void refreshEndPickersHidden(JobActivityActivity activity) {
        activity.refreshEndPickers(false);
    }

    /**
     * Moves the job wheel to the current job's index in jobs without animating. It does nothing
     * when the entry has no job. CollectionsKt.indexOf gives -1 when the job is not in the set.
     */
    public static final void showJobPicker(JobActivityActivity activity) {
        JobActivity current = activity.jobActivity;
        if ((current != null ? current.job : null) != null) {
            WheelPicker picker = (WheelPicker) activity.findCachedView(R.id.jobWheelView);
            Iterable iterable = activity.jobs;
            picker.setSelectedItemPosition(CollectionsKt.indexOf(iterable, activity.jobActivity.job), false);
        }
    }

    public static final void markMemoChanged(JobActivityActivity activity) {
        activity.memoChanged = true;
    }

    public static final Intent getResultIntent(JobActivityActivity activity) {
        return activity.buildResultIntent();
    }

    /**
     * Returns whatever navigateUpToParent reports.
     */
    public static final boolean finishActivity(JobActivityActivity activity) {
        return activity.navigateUpToParent();
    }

    public static final Analytics getTracker(JobActivityActivity activity) {
        return activity.getEventTracker();
    }

    public static final void saveJob(JobActivityActivity activity) {
        activity.saveAndFinish();
    }

    protected final JobActivityStore getJobActivityStore() {
        return jobActivityStore;
    }

    /**
     * Layout resource inflated for this screen.
     */
    @Override
    public final int getLayoutResId() {
        return R.layout.activity_job_activity;
    }

    /**
     * An id of 0, or a missing record, marks an unsaved entry and yields "Add Time". Any other id
     * yields "Change My Time".
     */
    @Override
    public final String getScreenName() {
        JobActivity current = jobActivity;
        return (current != null ? current.id : 0L) != 0L ? "Change My Time" : "Add Time";
    }

    /**
     * Order matters here: injection fills busRegistrar before it is handed to lifecycleCallbacks,
     * and both happen before super.onCreate. All view wiring sits inside the !isFinishing() block,
     * while the shortcut event is tracked either way.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getAppComponent().inject(this);
        lifecycleCallbacks = busRegistrar;
        super.onCreate(savedInstanceState);
        // If super.onCreate already finished the activity, the state is not loaded and no views
        // are wired.
        if (!isFinishing()) {
            loadState(savedInstanceState, getIntent());
            ApplicationActivity.setupNavigation(this);
            // Formats DateList's maximum date in the alternate timesheet pattern and gives that
            // text to both date wheels as their maximum width text, so the wheels keep their width
            // as the visible dates change.
            java.text.DateFormat formatter = RelativeDateFormatter.DateFormats.getBestPattern(this,
                    getString(R.string.timesheetDateFormatAlt1));
            String text = formatter.format(DateList.getMaxDate().getTime());
            WheelPicker startDateWheelView = (WheelPicker) findCachedView(R.id.startDateWheelView);
            startDateWheelView.setMaximumWidthText(text);
            WheelPicker startDateWheelView2 = (WheelPicker) findCachedView(R.id.startDateWheelView);
            startDateWheelView2.setItemAlign(2);
            WheelPicker endDateWheelView = (WheelPicker) findCachedView(R.id.endDateWheelView);
            endDateWheelView.setMaximumWidthText(text);
            WheelPicker endDateWheelView2 = (WheelPicker) findCachedView(R.id.endDateWheelView);
            endDateWheelView2.setItemAlign(2);
            // Maps the wheel position back to a Job through elementAt on jobs. It acts only when
            // that job differs from the current one, then stores it and calls refreshColors,
            // because the accent color comes from the job's color.
            WheelPicker.OnWheelChangeListener jobListener = new WheelPicker.OnWheelChangeListener() {
                @Override
                public final void onWheelSelected(int position) {
                    Collection collection = getJobs(JobActivityActivity.this);
                    Job job;
                    if (collection != null) {
                        job = (Job) CollectionsKt.elementAt((Iterable) collection, position);
                    } else {
                        job = null;
                    }
                    if (job != null) {
                        JobActivity activity = getJobActivity(JobActivityActivity.this);
                        if (!Intrinsics.areEqual(job, activity != null ? activity.job : null)) {
                            JobActivity activity1 = getJobActivity(JobActivityActivity.this);
                            if (activity1 != null) {
                                activity1.job = job;
                            }
                            ApplicationActivity.trackEventWithDefaults(JobActivityActivity.this, "onJobChange", null, 6);
                            JobActivityActivity.this.refreshColors();
                        }
                    }
                }

                @Override
                public final void onWheelScrollStateChanged(int state) {
                    // Any scroll state other than 0 hides the soft keyboard, so it does not cover
                    // the wheel while it moves.
                    if (state != 0) {
                        ApplicationActivity.hideKeyboardFor(JobActivityActivity.this);
                    }
                }
            };
            ((WheelPicker) findCachedView(R.id.jobWheelView)).setOnWheelChangeListener(jobListener);
            // Each of the eight date, hour, minute and AM/PM wheels gets its own listener object,
            // constructed with this activity.
            JobActivityActivity$StartDatePicker startDateListener = new JobActivityActivity$StartDatePicker(this);
            ((WheelPicker) findCachedView(R.id.startDateWheelView)).setOnWheelChangeListener(startDateListener);
            JobActivityActivity$StartHourPicker startHourListener = new JobActivityActivity$StartHourPicker(this);
            ((WheelPicker) findCachedView(R.id.startHourWheelView)).setOnWheelChangeListener(startHourListener);
            JobActivityActivity$StartMinutePicker startMinuteListener = new JobActivityActivity$StartMinutePicker(this);
            ((WheelPicker) findCachedView(R.id.startMinuteWheelView)).setOnWheelChangeListener(startMinuteListener);
            JobActivityActivity$StartAmPmPicker startAmPmListener = new JobActivityActivity$StartAmPmPicker(this);
            ((WheelPicker) findCachedView(R.id.startAmpmWheelView)).setOnWheelChangeListener(startAmPmListener);
            JobActivityActivity$EndDatePicker endDateListener = new JobActivityActivity$EndDatePicker(this);
            ((WheelPicker) findCachedView(R.id.endDateWheelView)).setOnWheelChangeListener(endDateListener);
            JobActivityActivity$EndHourPicker endHourListener = new JobActivityActivity$EndHourPicker(this);
            ((WheelPicker) findCachedView(R.id.endHourWheelView)).setOnWheelChangeListener(endHourListener);
            JobActivityActivity$EndMinutePicker endMinuteListener = new JobActivityActivity$EndMinutePicker(this);
            ((WheelPicker) findCachedView(R.id.endMinuteWheelView)).setOnWheelChangeListener(endMinuteListener);
            JobActivityActivity$EndAmPmPicker endAmPmListener = new JobActivityActivity$EndAmPmPicker(this);
            ((WheelPicker) findCachedView(R.id.endAmpmWheelView)).setOnWheelChangeListener(endAmPmListener);
            LinearLayout transitionLayout = (LinearLayout) findCachedView(R.id.transitionLayout);
            // When the start or end pickers finish appearing (transition type 2,
            // LayoutTransition.APPEARING), the scroll view slides to the top of the matching group
            // so the opened wheels are visible. Other children and other transition types are
            // ignored.
            transitionLayout.getLayoutTransition().addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public final void startTransition(LayoutTransition transition, ViewGroup container, View child,
                        int transitionType) {
                }

                @Override
                public final void endTransition(LayoutTransition transition, ViewGroup container, View child,
                        int transitionType) {
                    if (transitionType == 2) {
                        if (Intrinsics.areEqual(child,
                                (LinearLayout) JobActivityActivity.this.findCachedView(R.id.startPickersView))) {
                            NestedScrollView scrollView =
                                    (NestedScrollView) JobActivityActivity.this.findCachedView(R.id.scrollView);
                            LinearLayout startGroup =
                                    (LinearLayout) JobActivityActivity.this.findCachedView(R.id.startGroup);
                            scrollView.smoothScrollTo(0, startGroup.getTop());
                        } else if (Intrinsics.areEqual(child,
                                (LinearLayout) JobActivityActivity.this.findCachedView(R.id.endPickersView))) {
                            NestedScrollView scrollView =
                                    (NestedScrollView) JobActivityActivity.this.findCachedView(R.id.scrollView);
                            LinearLayout endGroup =
                                    (LinearLayout) JobActivityActivity.this.findCachedView(R.id.endGroup);
                            scrollView.smoothScrollTo(0, endGroup.getTop());
                        }
                    }
                }
            });
            // Toggles the start section and is shared by the start group, the start time label and
            // the start date label. The wheels are rebuilt only when the section is GONE, that is,
            // about to open, so they show the current start. The job and end sections are passed
            // in so they get collapsed.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(JobActivityActivity.this);
                    LinearLayout startPickersView =
                            (LinearLayout) JobActivityActivity.this.findCachedView(R.id.startPickersView);
                    if (startPickersView.getVisibility() == 8) {
                        refreshStartPickersOf(JobActivityActivity.this);
                    }
                    TextView startTimeView = (TextView) JobActivityActivity.this.findCachedView(R.id.startTimeView);
                    LinearLayout startPickersView2 =
                            (LinearLayout) JobActivityActivity.this.findCachedView(R.id.startPickersView);
                    toggleSection(JobActivityActivity.this, startTimeView, startPickersView2,
                            CollectionsKt.listOf(new Pair[]{
                            new Pair((TextView) JobActivityActivity.this.findCachedView(R.id.jobView),
                            (WheelPicker) JobActivityActivity.this.findCachedView(R.id.jobWheelView)),
                            new Pair((TextView) JobActivityActivity.this.findCachedView(R.id.endTimeView),
                            (LinearLayout) JobActivityActivity.this.findCachedView(R.id.endPickersView))}));
                }
            };
            ((LinearLayout) findCachedView(R.id.startGroup)).setOnClickListener(onClickListener);
            // The same as the start toggle but for the end section, collapsing the job and start
            // sections when it opens.
            View.OnClickListener onClickListener2 = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(JobActivityActivity.this);
                    LinearLayout endPickersView =
                            (LinearLayout) JobActivityActivity.this.findCachedView(R.id.endPickersView);
                    if (endPickersView.getVisibility() == 8) {
                        refreshEndPickersHidden(JobActivityActivity.this);
                    }
                    TextView endTimeView = (TextView) JobActivityActivity.this.findCachedView(R.id.endTimeView);
                    LinearLayout endPickersView2 =
                            (LinearLayout) JobActivityActivity.this.findCachedView(R.id.endPickersView);
                    toggleSection(JobActivityActivity.this, endTimeView, endPickersView2,
                            CollectionsKt.listOf(new Pair[]{
                            new Pair((TextView) JobActivityActivity.this.findCachedView(R.id.jobView),
                            (WheelPicker) JobActivityActivity.this.findCachedView(R.id.jobWheelView)),
                            new Pair((TextView) JobActivityActivity.this.findCachedView(R.id.startTimeView),
                            (LinearLayout) JobActivityActivity.this.findCachedView(R.id.startPickersView))}));
                }
            };
            ((LinearLayout) findCachedView(R.id.endGroup)).setOnClickListener(onClickListener2);
            ((LinearLayout) findCachedView(R.id.jobGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(JobActivityActivity.this);
                    JobActivity activity = getJobActivity(JobActivityActivity.this);
                    Job job;
                    // The wheel opens only when there is no record, no job, or a job with a
                    // non-zero id, and the wheel holds at least one label. Otherwise, such as a
                    // job with id 0 or no active jobs, the add-job screen is launched with a
                    // reveal animation from the job group.
                    if (activity == null || (job = activity.job) == null || job.id != 0L) {
                        WheelPicker jobWheelView =
                                (WheelPicker) JobActivityActivity.this.findCachedView(R.id.jobWheelView);
                        if (jobWheelView.getData().size() != 0) {
                            WheelPicker jobWheelView2 =
                                    (WheelPicker) JobActivityActivity.this.findCachedView(R.id.jobWheelView);
                            if (jobWheelView2.getVisibility() == 8) {
                                showJobPicker(JobActivityActivity.this);
                            }
                            TextView jobView = (TextView) JobActivityActivity.this.findCachedView(R.id.jobView);
                            WheelPicker jobWheelView3 =
                                    (WheelPicker) JobActivityActivity.this.findCachedView(R.id.jobWheelView);
                            toggleSection(JobActivityActivity.this, jobView, jobWheelView3,
                                    CollectionsKt.listOf(new Pair[]{
                                    new Pair((TextView) JobActivityActivity.this.findCachedView(R.id.startTimeView),
                                    (LinearLayout) JobActivityActivity.this.findCachedView(R.id.startPickersView)),
                                    new Pair((TextView) JobActivityActivity.this.findCachedView(R.id.endTimeView),
                                    (LinearLayout) JobActivityActivity.this.findCachedView(R.id.endPickersView))}));
                            return;
                        }
                    }
                    LinearLayout jobGroup = (LinearLayout) JobActivityActivity.this.findCachedView(R.id.jobGroup);
                    JobActivityActivity.this.addJob(RevealAnimationKt.makeDefaultBundle(jobGroup));
                }
            });
            // Tapping any of the four start wheels while no start exists sets the start to the
            // current time through updateStartTime. Once a start exists, a tap only hides the
            // keyboard.
            View.OnClickListener onClickListener3 = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(JobActivityActivity.this);
                    JobActivity activity = getJobActivity(JobActivityActivity.this);
                    if ((activity != null ? activity.startTime : null) == null) {
                        updateStartTime(JobActivityActivity.this, System.currentTimeMillis());
                    }
                }
            };
            WheelPicker[] startPickers = {(WheelPicker) findCachedView(R.id.startDateWheelView),
                    (WheelPicker) findCachedView(R.id.startHourWheelView),
                    (WheelPicker) findCachedView(R.id.startMinuteWheelView),
                    (WheelPicker) findCachedView(R.id.startAmpmWheelView)};
            for (int i = 0; i < 4; i++) {
                startPickers[i].setOnClickListener(onClickListener3);
            }
            // The end wheels behave the same way: the first tap while no end exists sets the end
            // to now.
            View.OnClickListener onClickListener4 = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(JobActivityActivity.this);
                    JobActivity activity = getJobActivity(JobActivityActivity.this);
                    if ((activity != null ? activity.endTime : null) == null) {
                        updateEndTime(JobActivityActivity.this, System.currentTimeMillis());
                    }
                }
            };
            WheelPicker[] endPickers = {(WheelPicker) findCachedView(R.id.endDateWheelView),
                    (WheelPicker) findCachedView(R.id.endHourWheelView),
                    (WheelPicker) findCachedView(R.id.endMinuteWheelView),
                    (WheelPicker) findCachedView(R.id.endAmpmWheelView)};
            for (int i = 0; i < 4; i++) {
                endPickers[i].setOnClickListener(onClickListener4);
            }
            // One listener instance serves both start tab rows. The first row holds now, morning,
            // noon and evening, and the second holds the quarter-hour minutes. Each tab's tag is
            // its string resource id, so a listener identifies a tab by its tag and not by its
            // position.
            JobActivityActivity$StartTimeValue startTimeListener = new JobActivityActivity$StartTimeValue(this, "onStartTimeChange");
            Pair[] startTabs = new Pair[2];
            TabLayout startDateTimeTabLayout = (TabLayout) findCachedView(R.id.startDateTimeTabLayout);
            Integer[] startDateTimeLabels = {R.string.now, R.string.morning, R.string.noon, R.string.evening};
            startTabs[0] = new Pair<>(startDateTimeTabLayout, startDateTimeLabels);
            TabLayout startTimeTabLayout = (TabLayout) findCachedView(R.id.startTimeTabLayout);
            Integer[] startTimeLabels = {R.string.time_00, R.string.time_15, R.string.time_30, R.string.time_45};
            startTabs[1] = new Pair<>(startTimeTabLayout, startTimeLabels);
            // Builds each tab from its label resource, tags it with that same id and attaches the
            // shared listener after all tabs of the row have been added.
            for (int i = 0; i < 2; i++) {
                Pair pair = startTabs[i];
                TabLayout tabLayout = (TabLayout) pair.getFirst();
                Object[] labels = (Object[]) pair.getSecond();
                for (Object label : labels) {
                    int labelRes = ((Number) label).intValue();
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText((CharSequence) getString(labelRes));
                    tab.setTag(Integer.valueOf(labelRes));
                    tabLayout.addTab(tab);
                }
                tabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) startTimeListener);
            }
            // The end rows are built the same way, with their own listener instance and the
            // onEndTimeChange name.
            JobActivityActivity$EndTimeValue endTimeListener = new JobActivityActivity$EndTimeValue(this, "onEndTimeChange");
            Pair[] endTabs = new Pair[2];
            TabLayout endDateTimeTabLayout = (TabLayout) findCachedView(R.id.endDateTimeTabLayout);
            Integer[] endDateTimeLabels = {R.string.now, R.string.morning, R.string.noon, R.string.evening};
            endTabs[0] = new Pair<>(endDateTimeTabLayout, endDateTimeLabels);
            TabLayout endTimeTabLayout = (TabLayout) findCachedView(R.id.endTimeTabLayout);
            Integer[] endTimeLabels = {R.string.time_00, R.string.time_15, R.string.time_30, R.string.time_45};
            endTabs[1] = new Pair<>(endTimeTabLayout, endTimeLabels);
            for (int i = 0; i < 2; i++) {
                Pair pair = endTabs[i];
                TabLayout tabLayout = (TabLayout) pair.getFirst();
                Object[] labels = (Object[]) pair.getSecond();
                for (Object label : labels) {
                    int labelRes = ((Number) label).intValue();
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText((CharSequence) getString(labelRes));
                    tab.setTag(Integer.valueOf(labelRes));
                    tabLayout.addTab(tab);
                }
                tabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) endTimeListener);
            }
            // Adds one tab per ActivityType value in declaration order, tagged with the enum
            // value. onResume relies on this order when it picks the tab by ArraysKt.indexOf over
            // the values.
            Object[] types = JobActivity.ActivityType.values();
            int length = types.length;
            for (int i = 0; i < length; i++) {
                JobActivity.ActivityType type = (JobActivity.ActivityType) types[i];
                TabLayout.Tab tab = ((TabLayout) findCachedView(R.id.typeTabLayout)).newTab();
                tab.setText((CharSequence) type.name());
                tab.setTag(type);
                ((TabLayout) findCachedView(R.id.typeTabLayout)).addTab(tab);
            }
            ((TabLayout) findCachedView(R.id.typeTabLayout)).addOnTabSelectedListener((TabLayout.OnTabSelectedListener) new TypeTabListener());
            // Both the hours and the minutes field keep their existing text when setFilters is
            // called; the filters only affect later edits.
            EditText durationHoursView = (EditText) findCachedView(R.id.durationHoursView);
            durationHoursView.setFilters(durationFilters);
            ((EditText) findCachedView(R.id.durationHoursView)).setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    // On losing focus, the end is recomputed from the fields, except when there is
                    // no end and both fields are empty, since there is nothing to apply then. With
                    // an end set, clearing both fields parses to 0 and 0, so the end becomes equal
                    // to the start.
                    if (!hasFocus) {
                        JobActivity activity = getJobActivity(JobActivityActivity.this);
                        if ((activity != null ? activity.endTime : null) == null) {
                            EditText hoursView =
                                    (EditText) JobActivityActivity.this.findCachedView(R.id.durationHoursView);
                            Editable hoursText = hoursView.getText();
                            if (hoursText.length() == 0) {
                                EditText minutesView =
                                        (EditText) JobActivityActivity.this.findCachedView(R.id.durationMinutesView);
                                Editable minutesText = minutesView.getText();
                                if (minutesText.length() == 0) {
                                    return;
                                }
                            }
                        }
                        refreshDurationFieldsFromInput(JobActivityActivity.this);
                    }
                }
            });
            ((EditText) findCachedView(R.id.durationHoursView)).setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    boolean handled;
                    // Jumps to the minutes field on IME action Next (5) or Done (6), or on an
                    // unspecified action (0) caused by Enter (keycode 66) or the period key (56).
                    // Typing "2." therefore moves to the minutes after 2 hours. Any other action
                    // returns false and is left to the system.
                    if (actionId != 5 && actionId != 6 && (actionId != 0 || (event == null || event.getKeyCode() != 66)
                            && (event == null || event.getKeyCode() != 56))) {
                        handled = false;
                    } else {
                        ApplicationActivity.showSoftKeyboardNow(JobActivityActivity.this,
                                (EditText) JobActivityActivity.this.findCachedView(R.id.durationMinutesView));
                        handled = true;
                    }
                    return handled;
                }
            });
            ((LinearLayout) findCachedView(R.id.durationGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    collapseAllSections(JobActivityActivity.this);
                    ApplicationActivity.showSoftKeyboardNow(JobActivityActivity.this,
                            (View) (Intrinsics.areEqual(
                            (EditText) JobActivityActivity.this.findCachedView(R.id.durationHoursView),
                            JobActivityActivity.this.getCurrentFocus())
                            ? (EditText) JobActivityActivity.this.findCachedView(R.id.durationMinutesView)
                            : (EditText) JobActivityActivity.this.findCachedView(R.id.durationHoursView)));
                }
            });
            ((EditText) findCachedView(R.id.durationHoursView)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    collapseAllSections(JobActivityActivity.this);
                }
            });
            ((TextView) findCachedView(R.id.durationHoursLabel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    collapseAllSections(JobActivityActivity.this);
                    ApplicationActivity.showSoftKeyboardNow(JobActivityActivity.this,
                            (EditText) JobActivityActivity.this.findCachedView(R.id.durationHoursView));
                }
            });
            EditText durationMinutesView = (EditText) findCachedView(R.id.durationMinutesView);
            durationMinutesView.setFilters(durationFilters);
            ((EditText) findCachedView(R.id.durationMinutesView)).setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Going back (previous action or a period key) moves to the hours field
                    boolean previous;
                    if (actionId != 7 && (actionId != 0 || event == null || event.getKeyCode() != 56)) {
                        previous = false;
                    } else {
                        previous = true;
                    }
                    // Moving forward with Done (6) or an Enter key (66) goes to the note field. In
                    // every handled case the listener returns true to consume the event.
                    if (previous || actionId == 6 || actionId == 0 && event != null && event.getKeyCode() == 66) {
                        ApplicationActivity.showSoftKeyboardNow(JobActivityActivity.this,
                                (View) (previous
                                ? (EditText) JobActivityActivity.this.findCachedView(R.id.durationHoursView)
                                : (EditText) JobActivityActivity.this.findCachedView(R.id.noteView)));
                        handled = true;
                    }
                    return handled;
                }
            });
            ((EditText) findCachedView(R.id.durationMinutesView)).setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    // Uses the same rule as the hours field: nothing happens when there is no end
                    // and both fields are empty; otherwise the end is rebuilt from both fields.
                    if (!hasFocus) {
                        JobActivity activity = getJobActivity(JobActivityActivity.this);
                        if ((activity != null ? activity.endTime : null) == null) {
                            EditText hoursView =
                                    (EditText) JobActivityActivity.this.findCachedView(R.id.durationHoursView);
                            Editable hoursText = hoursView.getText();
                            if (hoursText.length() == 0) {
                                EditText minutesView =
                                        (EditText) JobActivityActivity.this.findCachedView(R.id.durationMinutesView);
                                Editable minutesText = minutesView.getText();
                                if (minutesText.length() == 0) {
                                    return;
                                }
                            }
                        }
                        refreshDurationFieldsFromInput(JobActivityActivity.this);
                    }
                }
            });
            ((EditText) findCachedView(R.id.durationMinutesView)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    collapseAllSections(JobActivityActivity.this);
                }
            });
            ((TextView) findCachedView(R.id.durationMinutesLabel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    collapseAllSections(JobActivityActivity.this);
                    ApplicationActivity.showSoftKeyboardNow(JobActivityActivity.this,
                            (EditText) JobActivityActivity.this.findCachedView(R.id.durationMinutesView));
                }
            });
            ((LinearLayout) findCachedView(R.id.tagGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    collapseAllSections(JobActivityActivity.this);
                    Intent intent = Intents.activityTags(JobActivityActivity.this,
                            getJobActivity(JobActivityActivity.this));
                    ActivityHelper.startActivityForResultWithSharedElement(JobActivityActivity.this, intent,
                            JobActivityActivity.getTagRequestCode(),
                            (TextView) JobActivityActivity.this.findCachedView(R.id.tagsView));
                }
            });
            ((EditText) findCachedView(R.id.noteView)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    collapseAllSections(JobActivityActivity.this);
                    ApplicationActivity.showSoftKeyboardNow(JobActivityActivity.this,
                            (EditText) JobActivityActivity.this.findCachedView(R.id.noteView));
                }
            });
            ((EditText) findCachedView(R.id.noteView)).addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public final void afterTextChanged(Editable editable) {
                    markMemoChanged(JobActivityActivity.this);
                    JobActivity activity = getJobActivity(JobActivityActivity.this);
                    if (activity != null) {
                        String text;
                        String note;
                        if (editable != null && (text = editable.toString()) != null) {
                            // Trim leading and trailing whitespace
                            CharSequence sequence = text;
                            int end = sequence.length() - 1;
                            boolean startFound = false;
                            int start = 0;
                            // start moves past leading characters at or below ' ', then end steps
                            // back over trailing ones. For "  ab " (length 5), start stops at 2
                            // and end stops at 3, giving "ab". For all-blank text, start passes
                            // end and the result is the empty string.
                            while (start <= end) {
                                boolean blank = sequence.charAt(!startFound ? start : end) <= ' ';
                                if (!startFound) {
                                    if (!blank) {
                                        startFound = true;
                                        continue;
                                    }
                                    start++;
                                    continue;
                                }
                                if (!blank) {
                                    break;
                                }
                                end--;
                            }
                            note = sequence.subSequence(start, end + 1).toString();
                        } else {
                            note = null;
                        }
                        activity.note = note;
                    }
                    markDirty(JobActivityActivity.this);
                }
            });
            ((TextView) findCachedView(R.id.startTimeView)).setOnClickListener(onClickListener);
            ((TextView) findCachedView(R.id.startTimeView)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    JobActivity activity = getJobActivity(JobActivityActivity.this);
                    // Sets the hour of day and the minute on the current start, or on the base
                    // that setField uses when the start is null, and applies the result through
                    // updateStartTime, which also marks the entry dirty.
                    final class StartTimePicked extends Lambda implements Function3 {
                        StartTimePicked() {
                            super(3);
                        }

                        @Override
                        public final Object invoke(Object picker, Object hour, Object minute) {
                            int hourValue = ((Number) hour).intValue();
                            int minuteValue = ((Number) minute).intValue();
                            JobActivity current = getJobActivity(JobActivityActivity.this);
                            Calendar calendar = CalendarRanges.CalendarUtil.setField(current != null ? current.startTime : null, Calendar.HOUR_OF_DAY,
                                    hourValue);
                            calendar.set(Calendar.MINUTE, minuteValue);
                            updateStartTime(JobActivityActivity.this, calendar.getTimeInMillis());
                            return Unit.INSTANCE;
                        }
                    }
                    // The long press returns true, so the click listener does not also fire.
                    JobActivityActivity.this.showTimePicker(activity != null ? activity.startTime : null,
                            new StartTimePicked());
                    return true;
                }
            });
            ((TextView) findCachedView(R.id.startDateView)).setOnClickListener(onClickListener);
            ((TextView) findCachedView(R.id.startDateView)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    // Applies the picked day, then month, then year to the current start, keeping
                    // its time of day, and stores it through updateStartTime.
                    final class StartDatePicked extends Lambda implements Function4 {
                        StartDatePicked() {
                            super(4);
                        }

                        @Override
                        public final Object invoke(Object picker, Object year, Object month, Object day) {
                            int yearValue = ((Number) year).intValue();
                            int monthValue = ((Number) month).intValue();
                            int dayValue = ((Number) day).intValue();
                            JobActivity current = getJobActivity(JobActivityActivity.this);
                            Calendar calendar = CalendarRanges.CalendarUtil.setField(current != null ? current.startTime : null, Calendar.DATE,
                                    dayValue);
                            calendar.set(Calendar.MONTH, monthValue);
                            calendar.set(Calendar.YEAR, yearValue);
                            updateStartTime(JobActivityActivity.this, calendar.getTimeInMillis());
                            return Unit.INSTANCE;
                        }
                    }
                    Function4<Object, Integer, Integer, Integer, Unit> onDateSet = new StartDatePicked();
                    JobActivity activity = getJobActivity(JobActivityActivity.this);
                    // The date picker opens on the current start's calendar, built by calendarOf
                    // from a possibly null start.
                    JobActivityActivity.this.showDatePicker(onDateSet,
                            CalendarRanges.CalendarUtil.calendarOf(activity != null ? activity.startTime : null));
                    return true;
                }
            });
            ((TextView) findCachedView(R.id.endTimeView)).setOnClickListener(onClickListener2);
            ((TextView) findCachedView(R.id.endTimeView)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    JobActivity activity = getJobActivity(JobActivityActivity.this);
                    // The end time callback mirrors the start one, but writes through
                    // updateEndTime, which always refreshes the duration fields.
                    final class EndTimePicked extends Lambda implements Function3 {
                        EndTimePicked() {
                            super(3);
                        }

                        @Override
                        public final Object invoke(Object picker, Object hour, Object minute) {
                            int hourValue = ((Number) hour).intValue();
                            int minuteValue = ((Number) minute).intValue();
                            JobActivity current = getJobActivity(JobActivityActivity.this);
                            Calendar calendar = CalendarRanges.CalendarUtil.setField(current != null ? current.endTime : null, Calendar.HOUR_OF_DAY,
                                    hourValue);
                            calendar.set(Calendar.MINUTE, minuteValue);
                            updateEndTime(JobActivityActivity.this, calendar.getTimeInMillis());
                            return Unit.INSTANCE;
                        }
                    }
                    JobActivityActivity.this.showTimePicker(activity != null ? activity.endTime : null,
                            new EndTimePicked());
                    return true;
                }
            });
            ((TextView) findCachedView(R.id.endDateView)).setOnClickListener(onClickListener2);
            ((TextView) findCachedView(R.id.endDateView)).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    // Applies day, month and year to the end time and stores it through
                    // updateEndTime.
                    final class EndDatePicked extends Lambda implements Function4 {
                        EndDatePicked() {
                            super(4);
                        }

                        @Override
                        public final Object invoke(Object picker, Object year, Object month, Object day) {
                            int yearValue = ((Number) year).intValue();
                            int monthValue = ((Number) month).intValue();
                            int dayValue = ((Number) day).intValue();
                            JobActivity current = getJobActivity(JobActivityActivity.this);
                            Calendar calendar = CalendarRanges.CalendarUtil.setField(current != null ? current.endTime : null, Calendar.DATE,
                                    dayValue);
                            calendar.set(Calendar.MONTH, monthValue);
                            calendar.set(Calendar.YEAR, yearValue);
                            updateEndTime(JobActivityActivity.this, calendar.getTimeInMillis());
                            return Unit.INSTANCE;
                        }
                    }
                    Function4<Object, Integer, Integer, Integer, Unit> onDateSet = new EndDatePicked();
                    JobActivity activity = getJobActivity(JobActivityActivity.this);
                    JobActivityActivity.this.showDatePicker(onDateSet,
                            CalendarRanges.CalendarUtil.calendarOf(activity != null ? activity.endTime : null));
                    return true;
                }
            });
            // Colors are applied last, once the tabs exist. This also tints the arrow icons that
            // the section toggles need.
            refreshColors();
        }
        // Launches from a launcher shortcut are tracked separately from the normal screen view.
        if (Intents.isShortcut(getIntent())) {
            getEventTracker().trackWithParam("Menu", "onShortcut", "name", "addTime");
        }
    }

    /**
     * The header and accent colors follow the job's color. The hint shows the given time in the
     * short time format, or the current time when the given time is null. TimeSetAdapter passes
     * the picked hour and minute to onTimeSet.
     */
    public final void showTimePicker(Long time, Function3<Object, ? super Integer, ? super Integer, Unit> onTimeSet) {
        NumberPadTimePickerDialog dialog = new NumberPadTimePickerDialog.Builder(new TimeSetAdapter(onTimeSet))
                .setHeaderColor(getAccentColor()).setAccentColor(getAccentColor()).build();
        dialog.setHint(RelativeDateFormatter.DateFormats.getShortTimeFormat(this)
                .format(time == null ? Long.valueOf(System.currentTimeMillis()) : time));
        dialog.show(getSupportFragmentManager(), "Picker");
    }

    /**
     * Opens on the given calendar's year, month and day of month. The theme follows the dark-theme
     * preference and the colors follow the job's accent.
     */
    public final void showDatePicker(Function4<Object, ? super Integer, ? super Integer, ? super Integer, Unit> onDateSet,
            Calendar calendar) {
        new DatePickerDialog.Builder(new DatePickerListener(onDateSet), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
                .setThemeDark(getPreferences().isDarkTheme()).setHeaderColor(getAccentColor()).setAccentColor(getAccentColor()).build()
                .show(getSupportFragmentManager(), "Picker");
    }

    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reapplies the saved Bundle to the existing record before super restores the view state.
        // The intent is passed as null so only the Bundle branch runs.
        loadState(savedInstanceState, null);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Parses both fields with 0 as the default, sets end = start + hours + minutes, updates the
     * end labels, animates the end wheels and rewrites the duration fields. For a start of 09:00
     * with "1" and "45", the end becomes 10:45. Any edit through here marks the entry dirty.
     */
    static void refreshDurationFieldsFromInput(JobActivityActivity activity) {
        EditText hoursView = (EditText) activity.findCachedView(R.id.durationHoursView);
        Editable hoursText = hoursView.getText();
        int hours = IntParser.parseIntOrDefault(hoursText != null ? hoursText.toString() : null, 0);
        EditText minutesView = (EditText) activity.findCachedView(R.id.durationMinutesView);
        Editable minutesText = minutesView.getText();
        int minutes = IntParser.parseIntOrDefault(minutesText != null ? minutesText.toString() : null, 0);
        ApplicationActivity.trackEventWithDefaults(activity, "onDurationChange", null, 6);
        activity.setDirty(true);
        // Calendar.add carries overflow into larger fields, so 0 hours and 90 minutes from 09:00
        // also lands at 10:30.
        Calendar calendar = CalendarRanges.CalendarUtil.addField(activity.jobActivity.startTime, Calendar.HOUR, hours);
        calendar.add(Calendar.MINUTE, minutes);
        activity.jobActivity.endTime = calendar.getTimeInMillis();
        TextView endDateView = (TextView) activity.findCachedView(R.id.endDateView);
        TextView endTimeView = (TextView) activity.findCachedView(R.id.endTimeView);
        activity.setTimeLabels(endDateView, endTimeView,
                Long.valueOf(CalendarRanges.CalendarUtil.truncate(calendar, Calendar.MINUTE).getTimeInMillis()));
        activity.refreshEndPickers(true);
        activity.refreshDurationFields();
        activity.refreshTotalHour();
    }

    /**
     * Rebuilds the start wheels around jobActivity.startTime without animation.
     */
    private final void refreshStartPickers() {
        TextView startDateView = (TextView) findCachedView(R.id.startDateView);
        TextView startTimeView = (TextView) findCachedView(R.id.startTimeView);
        LinearLayout startWheelsView = (LinearLayout) findCachedView(R.id.startWheelsView);
        WheelPicker startDateWheelView = (WheelPicker) findCachedView(R.id.startDateWheelView);
        WheelPicker startHourWheelView = (WheelPicker) findCachedView(R.id.startHourWheelView);
        WheelPicker startMinuteWheelView = (WheelPicker) findCachedView(R.id.startMinuteWheelView);
        WheelPicker startAmpmWheelView = (WheelPicker) findCachedView(R.id.startAmpmWheelView);
        setupPickers(startDateView, startTimeView, startWheelsView, startDateWheelView, startHourWheelView,
                startMinuteWheelView, startAmpmWheelView, jobActivity.startTime, false);
    }

    /**
     * animate is true only on the duration input path, so a typed duration visibly rolls the end
     * wheels while direct time edits jump.
     */
    private final void refreshEndPickers(boolean animate) {
        TextView endDateView = (TextView) findCachedView(R.id.endDateView);
        TextView endTimeView = (TextView) findCachedView(R.id.endTimeView);
        LinearLayout endWheelsView = (LinearLayout) findCachedView(R.id.endWheelsView);
        WheelPicker endDateWheelView = (WheelPicker) findCachedView(R.id.endDateWheelView);
        WheelPicker endHourWheelView = (WheelPicker) findCachedView(R.id.endHourWheelView);
        WheelPicker endMinuteWheelView = (WheelPicker) findCachedView(R.id.endMinuteWheelView);
        WheelPicker endAmpmWheelView = (WheelPicker) findCachedView(R.id.endAmpmWheelView);
        setupPickers(endDateView, endTimeView, endWheelsView, endDateWheelView, endHourWheelView,
                endMinuteWheelView, endAmpmWheelView, jobActivity.endTime, animate);
    }

    /**
     * Collapses the job wheel and both time sections together. It is used whenever focus moves to
     * a text field or the tags.
     */
    static void collapseAllSections(JobActivityActivity activity) {
        activity.applySections((List) CollectionsKt.listOf(new Pair[]{
                new Pair((TextView) activity.findCachedView(R.id.jobView),
                (WheelPicker) activity.findCachedView(R.id.jobWheelView)),
                new Pair((TextView) activity.findCachedView(R.id.startTimeView),
                (LinearLayout) activity.findCachedView(R.id.startPickersView)),
                new Pair((TextView) activity.findCachedView(R.id.endTimeView),
                (LinearLayout) activity.findCachedView(R.id.endPickersView))}));
    }

    /**
     * Collapses each section pair in turn. A null list does nothing.
     */
    private final void applySections(List<? extends Pair<? extends TextView, ? extends View>> sections) {
        if (sections != null) {
            for (Pair<? extends TextView, ? extends View> section : sections) {
                collapseSection(section.getFirst(), section.getSecond());
            }
        }
    }

    /**
     * Hides the section and switches its label to the down arrow.
     */
    private final void collapseSection(TextView label, View section) {
        section.setVisibility(View.GONE);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(label, null, null, arrowDownIcon, null);
    }

    /**
     * An id of 0 shows the add title. Any other id, and a missing record, shows the edit title.
     */
    private final void updateTitle() {
        JobActivity current = jobActivity;
        setTitle(getString(current != null && current.id == 0L
                ? R.string.addLocationActivity
                : R.string.editLocationActivity));
    }

    /**
     * The Bundle wins over the Intent. The URI branch runs only when there is no Bundle and the
     * Intent carries data. Whichever branch runs, the final step gives an entry with no times a
     * default start and end.
     */
    private final void loadState(Bundle savedInstanceState, Intent intent) {
        // Makes sure a record exists before the Bundle branch writes fields into it.
        if (jobActivity == null) {
            jobActivity = new JobActivity();
        }
        if (savedInstanceState != null) {
            // Each field is restored only when its key is present, so keys that
            // onSaveInstanceState skipped leave the record's current values in place.
            if (savedInstanceState.containsKey(ReminderSchema.JobActivitySchema.getIdColumn())) {
                JobActivity current = jobActivity;
                if (current != null) {
                    current.id = savedInstanceState.getLong(ReminderSchema.JobActivitySchema.getIdColumn());
                }
            }
            if (savedInstanceState.containsKey(ReminderSchema.JobActivitySchema.getStartTimeColumn())) {
                JobActivity current = jobActivity;
                if (current != null) {
                    current.startTime = savedInstanceState.getLong(ReminderSchema.JobActivitySchema.getStartTimeColumn());
                }
            }
            if (savedInstanceState.containsKey(ReminderSchema.JobActivitySchema.getStartTimeFenceTriggeredColumn())) {
                JobActivity current = jobActivity;
                if (current != null) {
                    current.isStartTimeFenceTriggered = savedInstanceState.getBoolean(ReminderSchema.JobActivitySchema.getStartTimeFenceTriggeredColumn());
                }
            }
            if (savedInstanceState.containsKey(ReminderSchema.JobActivitySchema.getEndTimeColumn())) {
                JobActivity current = jobActivity;
                if (current != null) {
                    current.endTime = savedInstanceState.getLong(ReminderSchema.JobActivitySchema.getEndTimeColumn());
                }
            }
            if (savedInstanceState.containsKey(ReminderSchema.JobActivitySchema.getEndTimeFenceTriggeredColumn())) {
                JobActivity current = jobActivity;
                if (current != null) {
                    current.isEndTimeFenceTriggered = savedInstanceState.getBoolean(ReminderSchema.JobActivitySchema.getEndTimeFenceTriggeredColumn());
                }
            }
            if (savedInstanceState.containsKey(ReminderSchema.JobActivitySchema.getNoteColumn())) {
                JobActivity current = jobActivity;
                if (current != null) {
                    current.note = savedInstanceState.getString(ReminderSchema.JobActivitySchema.getNoteColumn());
                }
            }
            // The Bundle branch always replaces the job with a placeholder Job. Its id is then set
            // from the location id key when that key exists, and onResume swaps the placeholder
            // for jobStore.getJob(id).
            JobActivity current = jobActivity;
            if (current != null) {
                current.job = new Job(0L, null, null, false, 0, null, 16383);
            }
            if (savedInstanceState.containsKey(ReminderSchema.JobActivitySchema.getLocationIdColumn())) {
                JobActivity withJob = jobActivity;
                if (withJob != null) {
                    Job job = withJob.job;
                    if (job != null) {
                        job.id = savedInstanceState.getLong(ReminderSchema.JobActivitySchema.getLocationIdColumn());
                    }
                }
            }
            // Every saved tag id is looked up in tagStore, and ids that no longer resolve are
            // dropped by filterNotNull. When no tag array was saved, tags becomes null.
            JobActivity withTags = jobActivity;
            if (withTags != null) {
                long[] tagIds = savedInstanceState.getLongArray(ReminderSchema.JobActivityTag.getTagIdColumn());
                Set tags;
                if (tagIds != null) {
                    Collection found = new ArrayList<>(tagIds.length);
                    for (long tagId : tagIds) {
                        found.add(tagStore.getById(tagId));
                    }
                    List list = CollectionsKt.filterNotNull((Iterable) (List) found);
                    if (list != null) {
                        tags = CollectionsKt.toSet((Iterable) list);
                    } else {
                        tags = null;
                    }
                } else {
                    tags = null;
                }
                withTags.tags = tags;
            }
            // A missing date key gives -1, meaning no day. The dirty flag is restored as it was
            // saved.
            date = savedInstanceState.getLong("easyhours.DATE", -1L);
            setDirty(savedInstanceState.getBoolean("dirty", false));
        } else if ((intent != null ? intent.getData() : null) != null) {
            Long jobId = null;
            Uri data = intent.getData();
            // Code 1 is a job's activity list, 2 a single activity, 3 the activity list. Code 3 and
            // no match both leave activityId null, which yields a new record.
            UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
            matcher.addURI(ReminderSchema.getAuthority(), "jobs/*/activities", 1);
            matcher.addURI(ReminderSchema.getAuthority(), "activities/*", 2);
            matcher.addURI(ReminderSchema.getAuthority(), "activities", 3);
            Long activityId;
            // Only codes 1 and 2 read the last path segment. Code 1 parses it as a job id and code
            // 2 as an activity id. An unparsable segment gives null from LongParser.
            switch (matcher.match(data)) {
                case 1: {
                    List<String> pathSegments;
                    String segment;
                    if (data != null && (pathSegments = data.getPathSegments()) != null) {
                        segment = CollectionsKt.last(pathSegments);
                    } else {
                        segment = null;
                    }
                    jobId = LongParser.parseLong(segment);
                    activityId = null;
                    break;
                }
                case 2: {
                    List<String> pathSegments;
                    String segment;
                    if (data != null && (pathSegments = data.getPathSegments()) != null) {
                        segment = CollectionsKt.last(pathSegments);
                    } else {
                        segment = null;
                    }
                    activityId = LongParser.parseLong(segment);
                    break;
                }
                default:
                    activityId = null;
                    break;
            }
            // An activity id triggers a lookup with tags. When nothing is found, or there was no
            // id, a fresh record is created.
            if (activityId != null) {
                jobActivity = jobActivityStore.findWithTags(activityId.longValue());
            }
            if (jobActivity == null) {
                jobActivity = new JobActivity();
            }
            JobActivity loaded = jobActivity;
            // An entry loaded by id starts dirty, so saving it without any edits still writes it.
            // A fresh entry starts clean.
            setDirty(loaded == null || loaded.id != 0L);
            JobActivity created = jobActivity;
            // Query parameters prefill only a new record (id 0). A job id from the path takes
            // precedence over the location id parameter.
            if (created != null && created.id == 0L) {
                if (jobId == null && data != null) {
                    Set<String> queryParameterNames = data.getQueryParameterNames();
                    if (queryParameterNames != null) {
                        if (queryParameterNames.contains(ReminderSchema.JobActivitySchema.getLocationIdColumn())) {
                            jobId = LongParser.parseLong(data.getQueryParameter(ReminderSchema.JobActivitySchema.getLocationIdColumn()));
                        }
                    }
                }
                // jobStore.getJob may return null for an unknown id, which leaves the entry
                // without a job.
                if (jobId != null) {
                    JobActivity current = jobActivity;
                    if (current != null) {
                        current.job = jobStore.getJob(jobId.longValue());
                    }
                }
                if (data != null) {
                    Set<String> queryParameterNames = data.getQueryParameterNames();
                    if (queryParameterNames != null) {
                        // Start and end parameters that LongParser cannot parse are ignored, so
                        // the record keeps its current values.
                        if (queryParameterNames.contains(ReminderSchema.JobActivitySchema.getStartTimeColumn())) {
                            Long start = LongParser.parseLong(data.getQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn()));
                            if (start != null) {
                                JobActivity current = jobActivity;
                                if (current != null) {
                                    current.startTime = start;
                                }
                            }
                        }
                    }
                }
                if (data != null) {
                    Set<String> queryParameterNames = data.getQueryParameterNames();
                    if (queryParameterNames != null) {
                        if (queryParameterNames.contains(ReminderSchema.JobActivitySchema.getEndTimeColumn())) {
                            Long end = LongParser.parseLong(data.getQueryParameter(ReminderSchema.JobActivitySchema.getEndTimeColumn()));
                            if (end != null) {
                                JobActivity current = jobActivity;
                                if (current != null) {
                                    current.endTime = end;
                                }
                            }
                        }
                    }
                }
                if (data != null) {
                    Set<String> queryParameterNames = data.getQueryParameterNames();
                    if (queryParameterNames != null) {
                        if (queryParameterNames.contains(ReminderSchema.JobActivitySchema.getNoteColumn())) {
                            String note = data.getQueryParameter(ReminderSchema.JobActivitySchema.getNoteColumn());
                            CharSequence sequence = note;
                            // A note is taken only when it is present and StringsKt.isBlank returns
                            // false for it.
                            if (sequence != null && !StringsKt.isBlank(sequence)) {
                                JobActivity current = jobActivity;
                                if (current != null) {
                                    current.note = note;
                                }
                            }
                        }
                    }
                }
                if (data != null) {
                    Set<String> queryParameterNames = data.getQueryParameterNames();
                    // An unparsable date parameter falls back to -1, meaning no day.
                    if (queryParameterNames != null && queryParameterNames.contains("easyhours.DATE")) {
                        date = LongParser.parseLongOrDefault(data.getQueryParameter("easyhours.DATE"), -1L);
                    }
                }
            }
            // Tag parameters apply to new and existing records alike and replace their tags. Each
            // value is parsed and unparsable ones are dropped, then each id is looked up and
            // unresolved ones are dropped. For the values "3", "x" and "7", only ids 3 and 7 are
            // looked up.
            if (data != null) {
                Set<String> queryParameterNames = data.getQueryParameterNames();
                if (queryParameterNames != null) {
                    if (queryParameterNames.contains(ReminderSchema.JobActivityTag.getTagIdColumn())) {
                        JobActivity withTags = jobActivity;
                        if (withTags != null) {
                            List<String> queryParameters = data.getQueryParameters(ReminderSchema.JobActivityTag.getTagIdColumn());
                            Set tags;
                            if (queryParameters != null) {
                                Iterable<String> values = queryParameters;
                                Collection ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(values, 10));
                                for (String value : values) {
                                    ids.add(LongParser.parseLong(value));
                                }
                                List idList = CollectionsKt.filterNotNull((Iterable) (List) ids);
                                if (idList != null) {
                                    Iterable idIterable = idList;
                                    Collection found = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(idIterable, 10));
                                    for (Number number : (Iterable<Number>) idIterable) {
                                        found.add(tagStore.getById(number.longValue()));
                                    }
                                    List foundList = CollectionsKt.filterNotNull((Iterable) (List) found);
                                    if (foundList != null) {
                                        tags = CollectionsKt.toSet((Iterable) foundList);
                                    } else {
                                        tags = null;
                                    }
                                } else {
                                    tags = null;
                                }
                            } else {
                                tags = null;
                            }
                            withTags.tags = tags;
                        }
                    }
                }
            }
        }
        // This runs after every branch, including reloads from onActivityResult. Only an entry
        // without either time gets defaults, based on date when it is set and on the current time
        // otherwise.
        if (jobActivity != null) {
            if (jobActivity.startTime == null) {
                if (jobActivity.endTime == null) {
                    jobActivityStore.applyStartEnd(jobActivity,
                            Long.valueOf(date != -1L ? date : System.currentTimeMillis()));
                }
            }
        }
    }

    /**
     * Start, end, note, job id and tags are written only when present: the note only when
     * StringsKt.isBlank returns false for it, and tags only when there are some. loadState restores just
     * the keys found. date and dirty are always written.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        Long jobId = null;
        // super saves the view state first. The record fields are added to the same Bundle after
        // it.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (jobActivity != null) {
                // The id and both fence flags are always written when a record exists, so
                // loadState always finds their keys.
                outState.putLong(ReminderSchema.JobActivitySchema.getIdColumn(), jobActivity.id);
                JobActivity current = jobActivity;
                if ((current != null ? current.startTime : null) != null) {
                    outState.putLong(ReminderSchema.JobActivitySchema.getStartTimeColumn(), jobActivity.startTime);
                }
                outState.putBoolean(ReminderSchema.JobActivitySchema.getStartTimeFenceTriggeredColumn(), jobActivity.isStartTimeFenceTriggered);
                JobActivity current2 = jobActivity;
                if ((current2 != null ? current2.endTime : null) != null) {
                    outState.putLong(ReminderSchema.JobActivitySchema.getEndTimeColumn(), jobActivity.endTime);
                }
                outState.putBoolean(ReminderSchema.JobActivitySchema.getEndTimeFenceTriggeredColumn(), jobActivity.isEndTimeFenceTriggered);
                JobActivity current3 = jobActivity;
                CharSequence note = current3 != null ? current3.note : null;
                if (note != null && !StringsKt.isBlank(note)) {
                    outState.putString(ReminderSchema.JobActivitySchema.getNoteColumn(), jobActivity.note);
                }
                JobActivity current4 = jobActivity;
                if (current4 != null) {
                    Job job = current4.job;
                    if (job != null) {
                        jobId = job.id;
                    }
                }
                if (jobId != null) {
                    outState.putLong(ReminderSchema.JobActivitySchema.getLocationIdColumn(), jobActivity.job.id);
                }
                JobActivity current5 = jobActivity;
                Set<Tag> tags;
                boolean hasTags;
                if (current5 != null && (tags = current5.tags) != null) {
                    hasTags = !tags.isEmpty();
                } else {
                    hasTags = false;
                }
                // Tags are stored as an array of ids. loadState resolves them back through
                // tagStore, so tags deleted in the meantime disappear.
                if (hasTags) {
                    Iterable<Tag> iterable = jobActivity.tags;
                    Collection<Long> tagIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    for (Tag tag : iterable) {
                        tagIds.add(tag.id);
                    }
                    outState.putLongArray(ReminderSchema.JobActivityTag.getTagIdColumn(), CollectionsKt.toLongArray((Collection) (List) tagIds));
                }
            }
            outState.putLong("easyhours.DATE", date);
            outState.putBoolean("dirty", dirty);
        }
    }

    /**
     * Sets the job name (empty when there is none), re-tints the arrows with the accent color,
     * colors the five tab rows, and gives each section label the arrow that matches its current
     * visibility, so recoloring keeps every section open or closed as it was. Also tints the tag
     * icon.
     */
    public final void refreshColors() {
        int i = 0;
        TextView jobView = (TextView) findCachedView(R.id.jobView);
        JobActivity current = jobActivity;
        Job job;
        CharSequence name;
        if (current == null || (job = current.job) == null || (name = job.name) == null) {
            name = "";
        }
        jobView.setText(name);
        int accentColor = getAccentColor();
        arrowDownIcon = ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.arrow_down_toolbar_764), accentColor);
        arrowUpIcon = ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.arrow_up_toolbar_763), accentColor);
        ((TextView) findCachedView(R.id.durationHoursLabel)).setTextColor(accentColor);
        ((TextView) findCachedView(R.id.durationMinutesLabel)).setTextColor(accentColor);
        TabLayout[] layouts = {(TabLayout) findCachedView(R.id.startDateTimeTabLayout),
                (TabLayout) findCachedView(R.id.startTimeTabLayout),
                (TabLayout) findCachedView(R.id.endDateTimeTabLayout),
                (TabLayout) findCachedView(R.id.endTimeTabLayout),
                (TabLayout) findCachedView(R.id.typeTabLayout)};
        for (int j = 0; j < 5; j++) {
            TabLayout layout = layouts[j];
            layout.setSelectedTabIndicatorColor(accentColor);
            layout.setTabTextColors(accentColor, accentColor);
        }
        Pair[] sections = {
                new Pair<>((TextView) findCachedView(R.id.jobView), (WheelPicker) findCachedView(R.id.jobWheelView)),
                new Pair<>((TextView) findCachedView(R.id.startTimeView),
                (LinearLayout) findCachedView(R.id.startPickersView)),
                new Pair<>((TextView) findCachedView(R.id.endTimeView),
                (LinearLayout) findCachedView(R.id.endPickersView))};
        // i starts at 0 from the declaration at the top of the method, and the loop covers exactly
        // the three sections.
        for (; i < 3; i++) {
            Pair section = sections[i];
            TextView label = (TextView) section.getFirst();
            Object content = section.getSecond();
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(label, null, null, ((View) content).getVisibility() == 8 ? arrowDownIcon : arrowUpIcon,
                    null);
        }
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds((TextView) findCachedView(R.id.tagsView), null, null,
                ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.tag), accentColor), null);
    }

    /**
     * Uses the job's color when the entry has a job, the job has a color string and ColorHelper
     * parses it. In every other case it uses the theme's actionBarColorAccent attribute, with
     * actionColor as the fallback.
     */
    private final int getAccentColor() {
        JobActivity current = jobActivity;
        if (current != null) {
            Job job = current.job;
            if (job != null) {
                String color = job.color;
                if (color != null) {
                    Integer parsed = ColorHelper.parseColor(color);
                    if (parsed != null) {
                        return parsed;
                    }
                }
            }
        }
        return ThemeUtils.resolveThemeColor(this, R.attr.actionBarColorAccent, R.color.actionColor);
    }

    @Override
    public final void onPause() {
        // Dismissing here keeps a showing dialog from outliving the paused screen. The reference
        // is cleared either way.
        super.onPause();
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        }
        currentDialog = null;
    }

    @Subscribe
    public final void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }

    @Subscribe
    public final void snackAvailable(Label event) {
        super.showMessage(event);
    }

    /**
     * Returns the job names in the same iteration order as jobs, so a label index is a job index.
     * It returns an empty list while jobs is still null.
     */
    private final List<CharSequence> getJobLabels() {
        Collection<Job> collection = jobs;
        List list;
        if (collection != null) {
            Iterable<Job> iterable = collection;
            Collection labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            for (Job job : iterable) {
                labels.add(job.name);
            }
            list = (List) labels;
        } else {
            list = (List) EmptyList.INSTANCE;
        }
        return list;
    }

    /**
     * A new DateList is built on each call. setupPickers also reads its today field as the
     * reference day.
     */
    private final DateList createDayLabels() {
        return new DateList(this);
    }

    /**
     * Produces "00" through "59", 60 labels, so a wheel index is the minute itself.
     */
    private static List<String> createMinuteLabels() {
        Iterable<Integer> iterable = (Iterable) new IntRange(0, 59);
        Collection<String> collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator<Integer> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            String label = String.format("%02d",
                    Arrays.copyOf(new Object[]{Integer.valueOf(((IntIterator) iterator).nextInt())}, 1));
            collection.add(label);
        }
        return (List) collection;
    }

    /**
     * Each resume refreshes the title, rebuilds jobs, resolves the entry's job, then pushes the
     * job name, tags, type, colors, both time pickers, duration, total and note into the views, in
     * that order.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updateTitle();
        Collection collection = (Collection) LocationDao.getActiveJobs(jobStore);
        // A fresh TreeSet of the active jobs, so jobs archived or added in the meantime are picked
        // up.
        jobs = new TreeSet<Job>(collection);
        // An entry without a job gets the first job in sort order when any active job exists.
        if (jobActivity.job == null) {
            if (!jobs.isEmpty()) {
                jobActivity.job = jobs.iterator().next();
            }
        }
        JobActivity current = jobActivity;
        Job currentJob;
        Long jobId;
        if (current != null && (currentJob = current.job) != null) {
            jobId = currentJob.id;
        } else {
            jobId = null;
        }
        // The job is re-read by id so edits made in the job screen show up. An archived job is
        // added to jobs so it can still be shown. If the lookup returns null, the entry loses its
        // job.
        if (jobId != null) {
            Job job = jobStore.getJob(jobActivity.job.id);
            if (job != null && job.archived) {
                if (!jobs.contains(job)) {
                    jobs.add(job);
                }
            }
            jobActivity.job = job;
        }
        WheelPicker jobWheelView = (WheelPicker) findCachedView(R.id.jobWheelView);
        jobWheelView.setData(getJobLabels());
        TextView tagsView = (TextView) findCachedView(R.id.tagsView);
        JobActivity withTags = jobActivity;
        Set<Tag> tags;
        String tagsText;
        // Joins the tag names with the prefix before each one and a space between: for tags a and
        // b the text is prefix+a, a space, then prefix+b. The limit argument -1 means no
        // truncation. With no tags the text is empty.
        if (withTags != null && (tags = withTags.tags) != null && !tags.isEmpty()) {
            JobActivity current2 = jobActivity;
            Set<Tag> currentTags;
            if (current2 != null && (currentTags = current2.tags) != null) {
                Iterable<Tag> iterable = currentTags;
                Collection names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (Tag tag : iterable) {
                    names.add(tag.getName());
                }
                tagsText = CollectionsKt.joinToString((Iterable) (List) names, (CharSequence) (" " + getTagPrefix()),
                        (CharSequence) getTagPrefix(), "", -1, "...", null);
            } else {
                tagsText = null;
            }
        } else {
            tagsText = "";
        }
        tagsView.setText(tagsText);
        TabLayout typeTabLayout = (TabLayout) findCachedView(R.id.typeTabLayout);
        Object[] types = JobActivity.ActivityType.values();
        JobActivity current3 = jobActivity;
        JobActivity.ActivityType type;
        // An entry without a type selects the Billable tab. getTabAt returns null for a missing
        // index, which leaves the selection unchanged.
        if (current3 == null || (type = current3.type) == null) {
            type = JobActivity.ActivityType.Billable;
        }
        TabLayout.Tab tab = typeTabLayout.getTabAt(ArraysKt.indexOf(types, type));
        if (tab != null) {
            tab.select();
        }
        refreshColors();
        TextView startDateView = (TextView) findCachedView(R.id.startDateView);
        TextView startTimeView = (TextView) findCachedView(R.id.startTimeView);
        LinearLayout startWheelsView = (LinearLayout) findCachedView(R.id.startWheelsView);
        WheelPicker startDateWheelView = (WheelPicker) findCachedView(R.id.startDateWheelView);
        WheelPicker startHourWheelView = (WheelPicker) findCachedView(R.id.startHourWheelView);
        WheelPicker startMinuteWheelView = (WheelPicker) findCachedView(R.id.startMinuteWheelView);
        WheelPicker startAmpmWheelView = (WheelPicker) findCachedView(R.id.startAmpmWheelView);
        JobActivity current4 = jobActivity;
        // bindPickers animates the wheels into place on every resume.
        bindPickers(this, startDateView, startTimeView, startWheelsView, startDateWheelView, startHourWheelView,
                startMinuteWheelView, startAmpmWheelView, current4 != null ? current4.startTime : null);
        TextView endDateView = (TextView) findCachedView(R.id.endDateView);
        TextView endTimeView = (TextView) findCachedView(R.id.endTimeView);
        LinearLayout endWheelsView = (LinearLayout) findCachedView(R.id.endWheelsView);
        WheelPicker endDateWheelView = (WheelPicker) findCachedView(R.id.endDateWheelView);
        WheelPicker endHourWheelView = (WheelPicker) findCachedView(R.id.endHourWheelView);
        WheelPicker endMinuteWheelView = (WheelPicker) findCachedView(R.id.endMinuteWheelView);
        WheelPicker endAmpmWheelView = (WheelPicker) findCachedView(R.id.endAmpmWheelView);
        JobActivity current5 = jobActivity;
        bindPickers(this, endDateView, endTimeView, endWheelsView, endDateWheelView, endHourWheelView,
                endMinuteWheelView, endAmpmWheelView, current5 != null ? current5.endTime : null);
        // Duration fields are written only for a closed entry. An open one keeps whatever the user
        // typed.
        JobActivity current6 = jobActivity;
        if ((current6 != null ? current6.endTime : null) != null) {
            refreshDurationFields();
        }
        refreshTotalHour();
        EditText noteView = (EditText) findCachedView(R.id.noteView);
        JobActivity current7 = jobActivity;
        String note;
        CharSequence noteText;
        if (current7 != null && (note = current7.note) != null) {
            noteText = note;
        } else {
            noteText = "";
        }
        noteView.setText(noteText);
    }

    /**
     * Shows the secondary toolbar button with a tinted plus icon. findCachedView can return null
     * for it, hence the repeated checks. The delete item's title is colored red.
     */
    @Override
    @SuppressLint("InflateParams")
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.job_activity, menu);
        ImageButton actionButton = (ImageButton) findCachedView(R.id.toolbarActionSecondaryView);
        if (actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);
        }
        ImageButton actionButton2 = (ImageButton) findCachedView(R.id.toolbarActionSecondaryView);
        if (actionButton2 != null) {
            actionButton2.setImageDrawable(ThemeUtils.tintWithAttr(this, R.drawable.plus, R.attr.actionBarColorAccent,
                    R.color.actionColor));
        }
        ImageButton actionButton3 = (ImageButton) findCachedView(R.id.toolbarActionSecondaryView);
        if (actionButton3 != null) {
            actionButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    JobActivity activity = getJobActivity(JobActivityActivity.this);
                    // For an unsaved entry the button goes straight to the add-job screen. For a
                    // saved one it opens a bottom sheet offering Add job and Split time.
                    if (activity != null && activity.id == 0L) {
                        ImageButton button = (ImageButton) JobActivityActivity.this
                                .findCachedView(R.id.toolbarActionSecondaryView);
                        JobActivityActivity.this.addJob(RevealAnimationKt.makeDefaultBundle(button));
                    } else {
                        BottomSheetDialog sheet = new BottomSheetDialog(JobActivityActivity.this);
                        View sheetView = JobActivityActivity.this.getLayoutInflater().inflate(R.layout.sheet, null);
                        RecyclerView listView = (RecyclerView) sheetView.findViewById(R.id.listView);
                        listView.setLayoutManager(new LinearLayoutManager(JobActivityActivity.this));
                        ((RecyclerView) sheetView.findViewById(R.id.listView)).setHasFixedSize(true);
                        List list = new ArrayList<>();
                        String addJobText = JobActivityActivity.this.getString(R.string.addJob);
                        Drawable addJobIcon = ThemeUtils.getActionTintedDrawable(JobActivityActivity.this, R.drawable.location_pin);
                        final class AddJobLambda extends Lambda implements Function1 {
                            AddJobLambda() {
                                super(1);
                            }

                            @Override
                            public final Object invoke(Object options) {
                                JobActivityActivity.this.addJob((Bundle) options);
                                return Unit.INSTANCE;
                            }
                        }
                        Function1<Bundle, Unit> addJobAction = new AddJobLambda();
                        list.add(new ShareTarget(addJobText, addJobIcon, addJobAction));
                        String splitText = JobActivityActivity.this.getString(R.string.splitTime);
                        Drawable splitIcon = ThemeUtils.getActionTintedDrawable(JobActivityActivity.this, R.drawable.clock_2_796);
                        final class SplitLambda extends Lambda implements Function1 {
                            SplitLambda() {
                                super(1);
                            }

                            @Override
                            public final Object invoke(Object options) {
                                startSplit(JobActivityActivity.this, (Bundle) options);
                                return Unit.INSTANCE;
                            }
                        }
                        Function1<Bundle, Unit> splitAction = new SplitLambda();
                        list.add(new ShareTarget(splitText, splitIcon, splitAction));
                        RecyclerView listView2 = (RecyclerView) sheetView.findViewById(R.id.listView);
                        // The item click handler receives the sheet so it can dismiss it when an
                        // action runs.
                        Function2 onItemClick = new JobActivityActivity$DismissAndNotify(sheet);
                        listView2.setAdapter(new LauncherAdapter(list, onItemClick));
                        DialogWindowKt.setupBottomSheet(sheet, sheetView);
                        sheet.show();
                        DialogWindowKt.applyStatusBarColor(sheet);
                    }
                }
            });
        }
        MenuItem item = menu.findItem(R.id.action_delete);
        String deleteText = getString(R.string.delete);
        item.setTitle(TextHelper.colorSpannable(deleteText, ContextCompat.getColor(this, R.color.red)));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the new-job screen with requestCodeFirst. onActivityResult does not handle that code
     * itself; the new job reaches the wheel when onResume rebuilds jobs.
     */
    protected final void addJob(Bundle options) {
        ApplicationActivity.trackEventWithDefaults(this, "onAddJob", null, 6);
        ActivityCompat.startActivityForResult(this, Intents.newJob(this), ApplicationActivity.requestCodeFirst,
                options == null
                ? ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_right,
                R.anim.slide_out_left).toBundle() : options);
    }

    /**
     * Split and tag results both reload through loadState(null, data). With a null Bundle this
     * takes the URI branch, so the returned Intent's data decides what changes.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SPLIT_REQUEST_CODE) {
                loadState(null, data);
            } else if (requestCode == TAG_REQUEST_CODE) {
                loadState(null, data);
            }
        }
    }

    @Override
    public final void onNavigationClicked() {
        // The result is set before navigating, so the caller gets the job id and day even when
        // nothing was saved.
        setResult(Activity.RESULT_OK, buildResultIntent());
        super.onNavigationClicked();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_delete:
                if (jobActivity != null) {
                    // The confirmation is kept in currentDialog so onPause can dismiss it. The
                    // delete itself happens in the positive listener.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this).content(R.string.areYouSure)
                            .negativeText(R.string.cancel).positiveText(R.string.delete)
                            .limitIconToDefaultSize().onPositive(new JobActivityActivity$DeleteConfirmListener(this));
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.trash_711);
                    if (drawable != null) {
                        builder.icon(drawable);
                    }
                    currentDialog = builder.show();
                }
                handled = true;
                break;
            case R.id.action_save: {
                EditText hoursView = (EditText) findCachedView(R.id.durationHoursView);
                // If a duration field has focus, its text is applied before saving, using the same
                // rule as the focus listeners: skip only when there is no end and both fields are
                // empty.
                check: {
                    if (!hoursView.isFocused()) {
                        EditText minutesView = (EditText) findCachedView(R.id.durationMinutesView);
                        if (!minutesView.isFocused()) {
                            break check;
                        }
                    }
                    JobActivity current = jobActivity;
                    if ((current != null ? current.endTime : null) == null) {
                        EditText hoursView2 = (EditText) findCachedView(R.id.durationHoursView);
                        Editable hoursText = hoursView2.getText();
                        if (hoursText.length() == 0) {
                            EditText minutesView2 = (EditText) findCachedView(R.id.durationMinutesView);
                            Editable minutesText = minutesView2.getText();
                            if (minutesText.length() != 0) {
                                refreshDurationFieldsFromInput(this);
                            }
                        } else {
                            refreshDurationFieldsFromInput(this);
                        }
                    } else {
                        refreshDurationFieldsFromInput(this);
                    }
                }
                // Without unsaved changes the save item does nothing and the screen stays open.
                if (dirty) {
                    JobActivity target = jobActivity;
                    JobActivity source = jobActivity;
                    Long start;
                    // The start falls back to the end and then to now. An entry with only an end
                    // of 17:00 is saved as starting at 17:00.
                    if (source == null || (start = source.startTime) == null) {
                        JobActivity fallback = jobActivity;
                        if (fallback != null) {
                            start = fallback.endTime;
                        } else {
                            start = null;
                        }
                    }
                    target.startTime = start != null ? start.longValue() : System.currentTimeMillis();
                    String error = null;
                    Long end = jobActivity.endTime;
                    Long begin = jobActivity.startTime;
                    long endMillis = end != null ? end.longValue() : System.currentTimeMillis();
                    // A missing end counts as now, and a missing start counts as 0. Start 10:00
                    // with end 09:30 shows the error. Equal times pass.
                    if ((begin != null ? begin.longValue() : 0L) > endMillis) {
                        error = getString(R.string.clockInTimeAfterClockOutTime);
                        trackEvent("onSave", "error", "clockInAfterClockOut");
                    }
                    if (error != null) {
                        SoundUtilsKt.playResource(this, R.raw.synth_chord);
                        currentDialog = new MaterialDialog.Builder(this).content((CharSequence) error)
                                .positiveText(R.string.ok).show();
                    } else if (jobActivity.job == null) {
                        addJob(null);
                    } else {
                        Long startValue = jobActivity.startTime;
                        Long endValue = jobActivity.endTime;
                        JobActivityStore store = jobActivityStore;
                        long jobId = jobActivity.job.id;
                        long activityId = jobActivity.id;
                        // Entries of this job that overlap the new times are looked up through the
                        // database's runShared, excluding this entry's own id. A null result
                        // counts as no overlap.
                        Set overlapping = (Set) store.getDatabase().runShared(
                                new unnamed.OverlappingActivitiesQuery(store, startValue, endValue, jobId, activityId));
                        if (overlapping == null) {
                            overlapping = (Set) EmptySet.INSTANCE;
                        }
                        // On overlap, one JobEntry row lists all overlapping entries. Replace goes
                        // through the overlap save listener, and autoDismiss is off so the dialog
                        // stays until a listener closes it.
                        if (!overlapping.isEmpty()) {
                            SoundUtilsKt.playResource(this, R.raw.synth_chord);
                            JobListAdapter3 dayAdapter = new JobListAdapter3();
                            JobEntry[] days = new JobEntry[1];
                            long dayStart = jobActivity.startTime;
                            Job dayJob = jobActivity.job;
                            days[0] = new JobEntry(dayStart, dayJob, null, (Collection) overlapping);
                            dayAdapter.setItems(CollectionsKt.mutableListOf(days));
                            String count = getResources().getQuantityString(R.plurals.activitiesCount,
                                    overlapping.size(), Integer.valueOf(overlapping.size()));
                            MaterialDialog.Builder titled = new MaterialDialog.Builder(this)
                                    .title((CharSequence) getString(R.string.overlap, count));
                            RecyclerView.Adapter<TimePeriodViewHolder> adapter = (RecyclerView.Adapter) dayAdapter;
                            MaterialDialog.Builder builder = titled.adapter(adapter, new LinearLayoutManager(this))
                                    .autoDismiss(false).positiveText(R.string.replace)
                                    .onPositive(new JobActivityActivity$OverlapSaveListener(this, count, overlapping)).neutralText(R.string.cancel)
                                    .onNeutral(JobActivityActivity$OverlapDismissListener.INSTANCE);
                            JobActivity overlap = (JobActivity) CollectionsKt.first((Iterable) overlapping);
                            // Insert is considered only for exactly one overlap and when both new
                            // times exist. The overlap's bounds are truncated with field 12
                            // (Calendar.MINUTE); a missing start uses its end and a missing end
                            // uses now. With an overlap of 09:00–17:00, a new 12:00–13:00 gets
                            // Insert and 08:30–10:00 does not.
                            if (overlapping.size() == 1 && startValue != null && endValue != null) {
                                long newStart = startValue;
                                long newEnd = endValue;
                                Long overlapStart = overlap.startTime;
                                if (overlapStart == null) {
                                    overlapStart = overlap.endTime;
                                }
                                long overlapStartMillis = CalendarRanges.CalendarUtil
                                        .truncate(overlapStart == null ? Long.valueOf(System.currentTimeMillis())
                                        : overlapStart, 12)
                                        .getTimeInMillis();
                                Long overlapEnd = overlap.endTime;
                                long overlapEndMillis = CalendarRanges.CalendarUtil
                                        .truncate(overlapEnd == null ? Long.valueOf(System.currentTimeMillis())
                                        : overlapEnd, 12)
                                        .getTimeInMillis();
                                // Offer inserting only when the new time lies within the overlapping one
                                if (newStart >= overlapStartMillis && newEnd <= overlapEndMillis) {
                                    builder.negativeText(R.string.insert)
                                            .onNegative(new JobActivityActivity$SaveListener(this, overlap, startValue, endValue));
                                }
                            }
                            builder.show();
                        } else {
                            // With no overlaps the entry is saved right away.
                            saveAndFinish();
                        }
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
     * Puts the job id, null when there is no job, under the job id column, and date truncated to
     * its day under the start time column.
     */
    private final Intent buildResultIntent() {
        Intent intent = new Intent();
        String jobIdKey = ReminderSchema.JobSchema.getIdColumn();
        JobActivity current = jobActivity;
        Job job;
        Long jobId;
        if (current != null && (job = current.job) != null) {
            jobId = job.id;
        } else {
            jobId = null;
        }
        Intent withJob = intent.putExtra(jobIdKey, (Serializable) jobId);
        Intent result = withJob.putExtra(ReminderSchema.JobActivitySchema.getStartTimeColumn(),
                CalendarRanges.CalendarUtil.truncateToDay(Long.valueOf(date)).getTimeInMillis());
        return result;
    }

    /**
     * Plays the save sound, tracks the events, then inserts an entry with id 0 or updates an
     * existing one. The menu is invalidated after an insert, the title and the result are set, and
     * the screen navigates up.
     */
    private final void saveAndFinish() {
        SoundUtilsKt.playResource(this, R.raw.crystal_clear);
        if (memoChanged) {
            ApplicationActivity.trackEventWithDefaults(this, "onMemoChange", null, 6);
        }
        ApplicationActivity.trackEventWithDefaults(this, "onSave", null, 6);
        JobActivity current = jobActivity;
        if (current != null && current.id == 0L) {
            jobActivityStore.save(jobActivity);
            invalidateOptionsMenu();
        } else {
            jobActivityStore.update(jobActivity);
        }
        updateTitle();
        setResult(Activity.RESULT_OK, buildResultIntent());
        navigateUpToParent();
    }

    /**
     * Clearing dirty also clears memoChanged, so a clean state never reports a memo change.
     */
    private final void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (!dirty) {
            memoChanged = false;
        }
    }

    /**
     * The same as setupPickers, always animating. onResume calls it for both the start and end
     * groups.
     */
    private static void bindPickers(JobActivityActivity activity, TextView dateView, TextView timeView,
            LinearLayout wheelsView, WheelPicker datePicker, WheelPicker hourPicker, WheelPicker minutePicker,
            WheelPicker ampmPicker, Long time) {
        activity.setupPickers(dateView, timeView, wheelsView, datePicker, hourPicker, minutePicker, ampmPicker, time,
                true);
    }

    /**
     * Without a time, the wheels sit on now but the labels are left as they are, so an unset time
     * shows no date. The wheel data is rebuilt on every call, so a change of the 24-hour setting
     * is picked up.
     */
    private final void setupPickers(TextView dateView, TextView timeView, LinearLayout wheelsView,
            WheelPicker datePicker, WheelPicker hourPicker, WheelPicker minutePicker, WheelPicker ampmPicker,
            Long time, boolean animate) {
        Calendar calendar = CalendarRanges.CalendarUtil.truncate(time == null ? Long.valueOf(System.currentTimeMillis()) : time, Calendar.MINUTE);
        if (time != null) {
            setTimeLabels(dateView, timeView, time);
        }
        // In 24-hour mode the AM/PM wheel is hidden and the row's weight sum drops from 5 to 4, so
        // the remaining wheels fill the width.
        if (DateFormat.is24HourFormat(getApplicationContext())) {
            ampmPicker.setVisibility(View.GONE);
            wheelsView.setWeightSum(4.0F);
        } else {
            ampmPicker.setVisibility(View.VISIBLE);
            wheelsView.setWeightSum(5.0F);
        }
        datePicker.setData((List) createDayLabels());
        // 24-hour mode lists 0 through 23 (24 labels) and 12-hour mode lists 1 through 12, each
        // zero-padded to two digits.
        int firstHour = DateFormat.is24HourFormat(getApplicationContext()) ? 0 : 1;
        Iterable<Integer> hours = (Iterable) new IntRange(firstHour,
                DateFormat.is24HourFormat(getApplicationContext()) ? 23 : 12);
        Collection hourLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hours, 10));
        Iterator<Integer> iterator = hours.iterator();
        while (iterator.hasNext()) {
            String label = String.format("%02d",
                    Arrays.copyOf(new Object[]{Integer.valueOf(((IntIterator) iterator).nextInt())}, 1));
            hourLabels.add(label);
        }
        hourPicker.setData((List) hourLabels);
        minutePicker.setData(createMinuteLabels());
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String[] amPmStrings = symbols.getAmPmStrings();
        ampmPicker.setData(ArraysKt.toList((Object[]) amPmStrings));
        int referenceIndex = DateList.getTodayIndex();
        // The date wheel index is the reference index, offset by the days between this day and the
        // reference day of a new DateList.
        datePicker.setSelectedItemPosition(referenceIndex + CalendarRanges.CalendarUtil.daysBetween(
                CalendarRanges.CalendarUtil.startOfDay(Long.valueOf(calendar.getTimeInMillis())), createDayLabels().today),
                animate);
        int hourIndex;
        if (DateFormat.is24HourFormat(getApplicationContext())) {
            hourIndex = calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            // The 12-hour wheel lists 1..12, so map the hour of day onto that list
            hourIndex = calendar.get(Calendar.HOUR_OF_DAY);
            if (hourIndex == 0) {
                hourIndex = 12;
            } else if (hourIndex != 12) {
                hourIndex %= 12;
            }
            // The 1..12 value is moved to a zero-based index: 00:xx becomes 12 and then index 11,
            // 09:xx becomes index 8, 12:xx becomes index 11, and 13:xx becomes 1 and then index 0.
            hourIndex--;
        }
        hourPicker.setSelectedItemPosition(hourIndex, animate);
        minutePicker.setSelectedItemPosition(calendar.get(Calendar.MINUTE), animate);
        // Calendar.AM_PM is 0 for AM and 1 for PM, which matches the order of getAmPmStrings.
        ampmPicker.setSelectedItemPosition(calendar.get(Calendar.AM_PM), animate);
    }

    /**
     * Writes the short date and short time formats of the same instant into the two labels.
     */
    private final void setTimeLabels(TextView dateView, TextView timeView, Long time) {
        dateView.setText(RelativeDateFormatter.DateFormats.getShortDateFormat(this).format(time));
        timeView.setText(RelativeDateFormatter.DateFormats.getShortTimeFormat(this).format(time));
    }

    /**
     * The hours are written as a plain number and the minutes padded to two digits, so a split of
     * (2, 5) shows "2" and "05". A field is set only when its text differs, so an unchanged field
     * keeps its cursor.
     */
    private final void refreshDurationFields() {
        Pair pair = DurationUtils.splitDuration(ActivityDurations.Conversions.toWorkHours(jobActivity));
        String hours = String.valueOf(((Number) pair.getFirst()).longValue());
        EditText hoursView = (EditText) findCachedView(R.id.durationHoursView);
        if (!Intrinsics.areEqual((Object) hoursView.getText().toString(), (Object) hours)) {
            ((EditText) findCachedView(R.id.durationHoursView)).setText(hours);
        }
        String minutes = String.valueOf(((Number) pair.getSecond()).longValue());
        int length = minutes.length();
        if (length < 2) {
            minutes = StringsKt.repeat("0", 2 - length) + minutes;
        }
        EditText minutesView = (EditText) findCachedView(R.id.durationMinutesView);
        if (!Intrinsics.areEqual((Object) minutesView.getText().toString(), (Object) minutes)) {
            ((EditText) findCachedView(R.id.durationMinutesView)).setText(minutes);
        }
    }

    /**
     * The roundTo line is always hidden. Any pending refresh is cancelled, and a new one is
     * scheduled only while the entry has a start and no end.
     */
    private final void refreshTotalHour() {
        TextView totalHourView = (TextView) findCachedView(R.id.totalHourView);
        totalHourView.setText(DurationUtils.formatDuration(this, ActivityDurations.Conversions.toWorkHours(jobActivity)));
        TextView roundToView = (TextView) findCachedView(R.id.roundToView);
        roundToView.setVisibility(View.GONE);
        if (updateTotalRunnable != null) {
            ((TextView) findCachedView(R.id.totalHourView)).removeCallbacks(updateTotalRunnable);
        }
        JobActivity current = jobActivity;
        if ((current != null ? current.startTime : null) != null) {
            if (jobActivity.endTime == null) {
                // Keep the running total fresh while the time is still open
                updateTotalRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        refreshTotalHourOf(JobActivityActivity.this);
                    }
                };
                // The delay is the time left until the next minute, between 1 and 60000 ms. At
                // 10:04:45.200 it is 14800 ms.
                long oneMinute = TimeUnit.MINUTES.toMillis(1L);
                ((TextView) findCachedView(R.id.totalHourView)).postDelayed(updateTotalRunnable,
                        oneMinute - System.currentTimeMillis() % oneMinute);
            }
        }
    }

    /**
     * Reading the value triggers the lazy resource load on first use.
     */
    private final String getTagPrefix() {
        return (String) tagPrefix.getValue();
    }

    /**
     * The first lookup for an id calls findViewById and stores the result. A null result is stored
     * too, but because get then returns null, it is looked up again on the next call.
     */
    @Override
    public final View findCachedView(int id) {
        if (viewCache11 == null) {
            viewCache11 = new HashMap<>();
        }
        View view = (View) viewCache11.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache11.put(id, view);
        }
        return view;
    }

    /**
     * Shared behaviour of the four start wheels. Subclasses only map a wheel position to a time
     * through timeForIndex.
     */
    abstract class StartWheelListener implements WheelPicker.OnWheelChangeListener {
        public StartWheelListener() {
        }

        @Override
        public void onWheelScrollStateChanged(int state) {
            // In scroll state 1 the keyboard is hidden, and an unset start is set to now, so the
            // start is non-null from then on.
            if (state == 1) {
                ApplicationActivity.hideKeyboardFor(JobActivityActivity.this);
                JobActivityActivity activity = JobActivityActivity.this;
                JobActivity current = activity.jobActivity;
                if ((current != null ? current.startTime : null) == null) {
                    JobActivity target = activity.jobActivity;
                    if (target != null) {
                        target.startTime = CalendarRanges.CalendarUtil.calendarOf(new Date()).getTimeInMillis();
                    }
                }
            }
        }

        @Override
        public void onWheelSelected(int position) {
            long time = timeForIndex(position);
            JobActivity activity = getJobActivity(JobActivityActivity.this);
            Long start = activity.startTime;
            // Nothing happens when the mapped time equals the current start. Otherwise the start
            // and its labels are updated, the duration fields are refreshed only if an end exists,
            // and the total is refreshed.
            if (start == null || time != start.longValue()) {
                JobActivity activity1 = getJobActivity(JobActivityActivity.this);
                activity1.startTime = time;
                ApplicationActivity.trackEventWithDefaults(JobActivityActivity.this, "onStartTimeChange", null, 6);
                TextView startDateView = (TextView) JobActivityActivity.this.findCachedView(R.id.startDateView);
                TextView startTimeView = (TextView) JobActivityActivity.this.findCachedView(R.id.startTimeView);
                JobActivity activity2 = getJobActivity(JobActivityActivity.this);
                updateTimeLabels(JobActivityActivity.this, startDateView, startTimeView, activity2.startTime);
                JobActivity activity3 = getJobActivity(JobActivityActivity.this);
                if ((activity3 != null ? activity3.endTime : null) != null) {
                    refreshDurationFieldsOf(JobActivityActivity.this);
                }
                refreshTotalHourOf(JobActivityActivity.this);
            }
        }

        protected abstract long timeForIndex(int position);
    }

    /**
     * The end-wheel counterpart of StartWheelListener.
     */
    abstract class EndWheelListener implements WheelPicker.OnWheelChangeListener {
        public EndWheelListener() {
        }

        @Override
        public void onWheelScrollStateChanged(int state) {
            if (state == 1) {
                ApplicationActivity.hideKeyboardFor(JobActivityActivity.this);
                JobActivityActivity activity = JobActivityActivity.this;
                JobActivity current = activity.jobActivity;
                if ((current != null ? current.endTime : null) == null) {
                    JobActivity target = activity.jobActivity;
                    if (target != null) {
                        target.endTime = CalendarRanges.CalendarUtil.calendarOf(new Date()).getTimeInMillis();
                    }
                }
            }
        }

        @Override
        public void onWheelSelected(int position) {
            long time = timeForIndex(position);
            JobActivity activity = getJobActivity(JobActivityActivity.this);
            Long end = activity.endTime;
            // Works like the start version, except that the duration fields are always refreshed
            // once an end is picked.
            if (end == null || time != end.longValue()) {
                JobActivity activity1 = getJobActivity(JobActivityActivity.this);
                activity1.endTime = time;
                ApplicationActivity.trackEventWithDefaults(JobActivityActivity.this, "onEndTimeChange", null, 6);
                TextView endDateView = (TextView) JobActivityActivity.this.findCachedView(R.id.endDateView);
                TextView endTimeView = (TextView) JobActivityActivity.this.findCachedView(R.id.endTimeView);
                JobActivity activity2 = getJobActivity(JobActivityActivity.this);
                updateTimeLabels(JobActivityActivity.this, endDateView, endTimeView, activity2.endTime);
                refreshDurationFieldsOf(JobActivityActivity.this);
                refreshTotalHourOf(JobActivityActivity.this);
            }
        }

        protected abstract long timeForIndex(int position);
    }

    /**
     * Stores the tab's ActivityType tag, falling back to Billable when the tag is null, and marks
     * the entry dirty.
     */
    final class TypeTabListener implements TabLayout.OnTabSelectedListener {
        public TypeTabListener() {
        }

        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
            ApplicationActivity.hideKeyboardFor(JobActivityActivity.this);
            JobActivity activity = getJobActivity(JobActivityActivity.this);
            if (activity != null) {
                JobActivity.ActivityType type = (JobActivity.ActivityType) (tab != null ? tab.getTag() : null);
                activity.type = type == null ? JobActivity.ActivityType.Billable : type;
            }
            markDirty(JobActivityActivity.this);
        }
    }

    /**
     * Keeps its own time value, starting at 0, that the quick tabs transform. Now sets the current
     * time. Morning, noon and evening take the start of the stored day at the fixed hour. The
     * minute tabs keep the hour and set the minute: from 14:37, "15" gives 14:15 and noon gives
     * 12:00 that day. In this class setTime only stores the value.
     */
    class QuickTimeTabListener implements TabLayout.OnTabSelectedListener {
        private long time;
        private final String tabName;

        public QuickTimeTabListener(String tabName) {
            this.tabName = tabName;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override
        public final void onTabReselected(TabLayout.Tab tab) {
            // A reselected tab is applied again, so tapping the same quick tab twice reapplies it
            // to the current time value.
            onTabSelected(tab);
        }

        @Override
        public final void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public final void onTabSelected(TabLayout.Tab tab) {
            ApplicationActivity.hideKeyboardFor(JobActivityActivity.this);
            Object tag;
            // A tab without a tag is treated as 0. Android resource ids are never 0, so it matches
            // no branch and the time stays unchanged.
            if (tab == null || (tag = tab.getTag()) == null) {
                tag = 0;
            }
            if (Intrinsics.areEqual(tag, Integer.valueOf(R.string.now))) {
                JobActivityActivity.this.trackEvent(tabName, "name", "now");
                setTime(System.currentTimeMillis());
            } else if (Intrinsics.areEqual(tag, Integer.valueOf(R.string.morning))) {
                JobActivityActivity.this.trackEvent(tabName, "name", "morning");
                Calendar calendar = CalendarRanges.CalendarUtil.startOfDay(Long.valueOf(getTime()));
                calendar.set(Calendar.HOUR_OF_DAY, JobActivityActivity.getMorningHour());
                setTime(calendar.getTimeInMillis());
            } else if (Intrinsics.areEqual(tag, Integer.valueOf(R.string.noon))) {
                JobActivityActivity.this.trackEvent(tabName, "name", "noon");
                Calendar calendar = CalendarRanges.CalendarUtil.startOfDay(Long.valueOf(getTime()));
                calendar.set(Calendar.HOUR_OF_DAY, JobActivityActivity.getNoonHour());
                setTime(calendar.getTimeInMillis());
            } else if (Intrinsics.areEqual(tag, Integer.valueOf(R.string.evening))) {
                JobActivityActivity.this.trackEvent(tabName, "name", "evening");
                Calendar calendar = CalendarRanges.CalendarUtil.startOfDay(Long.valueOf(getTime()));
                calendar.set(Calendar.HOUR_OF_DAY, JobActivityActivity.getEveningHour());
                setTime(calendar.getTimeInMillis());
            } else if (Intrinsics.areEqual(tag, Integer.valueOf(R.string.time_00))) {
                JobActivityActivity.this.trackEvent(tabName, "name", "00");
                Calendar calendar = CalendarRanges.CalendarUtil.truncate(Long.valueOf(getTime()), Calendar.MINUTE);
                calendar.set(Calendar.MINUTE, 0);
                setTime(calendar.getTimeInMillis());
            } else if (Intrinsics.areEqual(tag, Integer.valueOf(R.string.time_15))) {
                JobActivityActivity.this.trackEvent(tabName, "name", "15");
                Calendar calendar = CalendarRanges.CalendarUtil.truncate(Long.valueOf(getTime()), Calendar.MINUTE);
                calendar.set(Calendar.MINUTE, 15);
                setTime(calendar.getTimeInMillis());
            } else if (Intrinsics.areEqual(tag, Integer.valueOf(R.string.time_30))) {
                JobActivityActivity.this.trackEvent(tabName, "name", "30");
                Calendar calendar = CalendarRanges.CalendarUtil.truncate(Long.valueOf(getTime()), Calendar.MINUTE);
                calendar.set(Calendar.MINUTE, 30);
                setTime(calendar.getTimeInMillis());
            } else if (Intrinsics.areEqual(tag, Integer.valueOf(R.string.time_45))) {
                JobActivityActivity.this.trackEvent(tabName, "name", "45");
                Calendar calendar = CalendarRanges.CalendarUtil.truncate(Long.valueOf(getTime()), Calendar.MINUTE);
                calendar.set(Calendar.MINUTE, 45);
                setTime(calendar.getTimeInMillis());
            }
        }
    }

    // Holder for the class-level accessors of this activity.
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
