/*
 * Shows billable job activity for a chosen date range as a bar, line or pie chart, with a running
 * total and tap-through to detail dashboards. The chart implementation lives in chartHolder and is
 * re-picked from the saved chart type by getSelectedTagIds, which nearly every hook calls first so
 * the holder matches the setting. readJobId builds the starting range from preferences, the launch
 * URI and saved state; loadItems then asks the job activity store for periods over that range, and
 * onListViewInflated attaches the chart view, fills the total and hands the items to the chart. A
 * bottom sheet from the options menu switches the chart type or saves the chart as an image, and a
 * date popup replaces the range. onItemsUpdating writes the range back to preferences unless the
 * screen was opened as a drilldown.
 */
package com.ralnenex.handsfreetime.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.ibm.icu.text.NumberFormat;
import com.ralnenex.handsfreetime.ApplicationActivity;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import unnamed.ActivityHelper;
import unnamed.AppSettings;
import unnamed.BarChartRenderer;
import unnamed.BaseJobChart;
import unnamed.CalendarRange;
import unnamed.CalendarRanges;
import unnamed.ColorUtils;
import unnamed.DateRangePopup;
import unnamed.DialogWindowKt;
import unnamed.DurationUtils;
import unnamed.ChartMode;
import unnamed.Intents;
import unnamed.JobActivityStore;
import unnamed.ReminderSchema;
import unnamed.JobDeletedEvent;
import unnamed.ActivityPager;
import unnamed.JobUpdatedEvent;
import unnamed.Label;
import unnamed.LauncherAdapter;
import unnamed.LineChartPresenter;
import unnamed.LongParser;
import unnamed.ExportFormat;
import unnamed.NotchedPopup;
import unnamed.NotificationEvent;
import unnamed.PieChartPresenter;
import unnamed.RelativeDateFormatter;
import unnamed.ShareTarget;
import unnamed.SoundUtilsKt;
import unnamed.TextHelper;
import unnamed.ThemeUtils;
import unnamed.JobEntry;

/**
 * Dashboard screen whose items are ActivityPager summaries and whose list view is a LinearLayout
 * that hosts the chart plus the highlight and total labels.
 */
public final class ChartDashboardActivity extends DurationableActivity<ActivityPager, LinearLayout> {
    /**
     * Current chart presenter. getSelectedTagIds replaces it only when the saved type names a
     * different chart kind, so it keeps its own state while the type is unchanged. It is null
     * until a matching type is found and again after onDestroy, which is why every use checks it.
     */
    private BaseJobChart<?> chartHolder;
    private final int menuResId2 = R.menu.chart_dashboard;
    /**
     * Holds no members; it only exists so the class exposes a Companion field.
     */
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * Created lazily by findCachedView and keyed by view id.
     */
    private HashMap viewCache15;

    public ChartDashboardActivity() {
    }

    /**
     * Static accessors like this one let the local lambda classes below reach private members of
     * the activity.
     */
    public static final AppSettings getSettings(ChartDashboardActivity chartDashboardActivity) {
        return chartDashboardActivity.getPreferences();
    }

    /**
     * Called after the chart type changes. The current range is rebuilt through the possibly new
     * chart's createRange, so the new chart can fit the bounds to its own period. The screen then
     * reloads with a slide-in and fade-out pair.
     */
    public static final void refreshChart(ChartDashboardActivity chartDashboardActivity) {
        // Re-syncs chartHolder with the chart type that the caller has just saved.
        chartDashboardActivity.getSelectedTagIds();
        if (chartDashboardActivity.getRange() != null) {
            BaseJobChart baseJobChart = chartDashboardActivity.chartHolder;
            CalendarRange createRange;
            if (baseJobChart != null) {
                CalendarRange calendarRange = chartDashboardActivity.getRange();
                if (calendarRange == null) {
                    // Reached only if the range became null between the outer check and this read.
                    Intrinsics.throwNpe();
                }
                long startMillis = calendarRange.getStartMillis();
                calendarRange = chartDashboardActivity.getRange();
                if (calendarRange == null) {
                    Intrinsics.throwNpe();
                }
                createRange = baseJobChart.createRange(startMillis, calendarRange.getEndMillis());
            } else {
                // With no chart the range is cleared instead of kept.
                createRange = null;
            }
            chartDashboardActivity.setRange(createRange);
        }
        chartDashboardActivity.updateRange(Integer.valueOf(R.anim.slide_in_bottom), Integer.valueOf(android.R.anim.fade_out));
    }

    /**
     * Saving is done by refreshHeader, which also handles the storage permission request.
     */
    public static final void saveChartImage(ChartDashboardActivity chartDashboardActivity) {
        chartDashboardActivity.refreshHeader();
    }

    /**
     * Closes whatever popup is showing by restoring the content view.
     */
    public static final void dismissPopup(ChartDashboardActivity chartDashboardActivity) {
        chartDashboardActivity.restoreContentView();
    }

    /**
     * Only re-syncs the chart holder; the range is set separately by the caller.
     */
    public static final void updateChartType(ChartDashboardActivity chartDashboardActivity) {
        chartDashboardActivity.getSelectedTagIds();
    }

    public static final BaseJobChart<?> getChart(ChartDashboardActivity chartDashboardActivity) {
        return chartDashboardActivity.chartHolder;
    }

    @Override
    public final String getScreenName() {
        return "Chart Dashboard";
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_dashboard;
    }

    @Override
    public final String getScreenshotFileName() {
        return "chartDashboard.png";
    }

    @Override
    protected final CharSequence dashboardTitle() {
        return (CharSequence) getString(R.string.chartDashboard);
    }

    @Override
    protected final int getListLayout() {
        BaseJobChart baseJobChart = this.chartHolder;
        // Each chart kind supplies its own layout; 0 is returned while no chart is selected.
        return baseJobChart != null ? baseJobChart.getLayoutId() : 0;
    }

    @Override
    protected final int getMenuRes() {
        return this.menuResId2;
    }

    /**
     * Builds the bottom-sheet entries: bar, line and pie in that fixed order, then a save-image
     * entry only when hasNoItems is false, so an empty chart cannot be saved. Each chart entry
     * logs the change, stores its type in the settings and calls refreshChart, which then picks up
     * the new type.
     */
    private final List<ShareTarget> getSelectedJobIds() {
        ShareTarget[] shareTargetArr = new ShareTarget[3];
        CharSequence string = getResources().getString(R.string.barChart);
        Intrinsics.checkExpressionValueIsNotNull(string, "resources.getString(R.string.barChart)");
        CharSequence charSequence = string;
        ThemeUtils themeUtils = ThemeUtils.INSTANCE;
        Drawable actionTintedDrawable = ThemeUtils.getActionTintedDrawable(this, R.drawable.bar_chart_859);
        // Local lambda taking one argument, the bundle passed in by the sheet adapter, which it
        // ignores.
        final class BarChartClick extends Lambda implements Function1 {
            BarChartClick() {
                super(1);
            }

            @Override
            public final Object invoke(Object obj) {
                ApplicationActivity.trackEventWithDefaults(ChartDashboardActivity.this, "onChartChange", "BarChart", 4);
                AppSettings settings = ChartDashboardActivity.getSettings(ChartDashboardActivity.this);
                // The type has to be stored before refreshChart runs, because getSelectedTagIds
                // reads it back from preferences.
                settings.setChartType(AppSettings.getBarChartType());
                ChartDashboardActivity.refreshChart(ChartDashboardActivity.this);
                return Unit.INSTANCE;
            }
        }

        Function1 activityPredicate = (Function1) new BarChartClick();
        shareTargetArr[0] = new ShareTarget(charSequence, actionTintedDrawable, activityPredicate);
        string = getResources().getString(R.string.lineChart);
        Intrinsics.checkExpressionValueIsNotNull(string, "resources.getString(R.string.lineChart)");
        charSequence = string;
        themeUtils = ThemeUtils.INSTANCE;
        actionTintedDrawable = ThemeUtils.getActionTintedDrawable(this, R.drawable.line_chart_858);
        final class LineChartClick extends Lambda implements Function1 {
            LineChartClick() {
                super(1);
            }

            @Override
            public final Object invoke(Object obj) {
                ApplicationActivity.trackEventWithDefaults(ChartDashboardActivity.this, "onChartChange", "LineChart", 4);
                AppSettings settings = ChartDashboardActivity.getSettings(ChartDashboardActivity.this);
                settings.setChartType(AppSettings.getLineChartType());
                ChartDashboardActivity.refreshChart(ChartDashboardActivity.this);
                return Unit.INSTANCE;
            }
        }

        activityPredicate = (Function1) new LineChartClick();
        shareTargetArr[1] = new ShareTarget(charSequence, actionTintedDrawable, activityPredicate);
        string = getResources().getString(R.string.pieChart);
        Intrinsics.checkExpressionValueIsNotNull(string, "resources.getString(R.string.pieChart)");
        charSequence = string;
        themeUtils = ThemeUtils.INSTANCE;
        actionTintedDrawable = ThemeUtils.getActionTintedDrawable(this, R.drawable.pie_chart_1035);
        final class PieChartClick extends Lambda implements Function1 {
            PieChartClick() {
                super(1);
            }

            @Override
            public final Object invoke(Object obj) {
                ApplicationActivity.trackEventWithDefaults(ChartDashboardActivity.this, "onChartChange", "PieChart", 4);
                AppSettings settings = ChartDashboardActivity.getSettings(ChartDashboardActivity.this);
                settings.setChartType(AppSettings.getPieChartType());
                ChartDashboardActivity.refreshChart(ChartDashboardActivity.this);
                return Unit.INSTANCE;
            }
        }

        shareTargetArr[2] = new ShareTarget(charSequence, actionTintedDrawable, (Function1) new PieChartClick());
        // A mutable list lets the optional save entry be appended after the three fixed ones.
        List mutableList = CollectionsKt.mutableListOf(shareTargetArr);
        if (!hasNoItems()) {
            string = getResources().getString(R.string.saveImage);
            Intrinsics.checkExpressionValueIsNotNull(string, "resources.getString(R.string.saveImage)");
            charSequence = string;
            themeUtils = ThemeUtils.INSTANCE;
            actionTintedDrawable = ThemeUtils.getActionTintedDrawable(this, R.drawable.download);
            // Runs the permission check and gallery save through saveChartImage.
            final class SaveImageClick extends Lambda implements Function1 {
                SaveImageClick() {
                    super(1);
                }

                @Override
                public final Object invoke(Object obj) {
                    ChartDashboardActivity.saveChartImage(ChartDashboardActivity.this);
                    return Unit.INSTANCE;
                }
            }

            activityPredicate = (Function1) new SaveImageClick();
            mutableList.add(new ShareTarget(charSequence, actionTintedDrawable, activityPredicate));
        }
        return mutableList;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Injection runs before super.onCreate so injected members are already set for anything
        // the base onCreate calls back into.
        getAppComponent().inject(this);
        super.onCreate(bundle);
        // Launches from a shortcut are logged only when the activity is not already finishing.
        if (!isFinishing() && Intents.isShortcut(getIntent())) {
            getEventTracker().trackEvent("Menu", "onShortcut", "name", "chart");
        }
    }

    @Override
    public final void onDestroy() {
        // Drops the chart and the context it was built with before the base class tears down.
        this.chartHolder = null;
        super.onDestroy();
    }

    /**
     * Re-syncs the chart, hands it a number formatter and reloads the items with a fade-out.
     */
    @Override
    protected final void reloadItems() {
        getSelectedTagIds();
        BaseJobChart baseJobChart = this.chartHolder;
        if (baseJobChart != null) {
            // The amount formatter comes first; the locale currency format is used when it is
            // null.
            NumberFormat durationFormatter = getAmountFormatter();
            if (durationFormatter == null) {
                durationFormatter = RelativeDateFormatter.DateFormats.getCurrencyFormat((Context) this);
            }
            baseJobChart.setSettings(durationFormatter);
        }
        updateItems(null, Integer.valueOf(android.R.anim.fade_out));
    }

    /** Picks the chart implementation matching the saved chart type and wires its highlight callback. */
    private final void getSelectedTagIds() {
        // 0 is the fallback when no chart type has been saved yet; if 0 matches none of the three
        // types, chartHolder is left as it was.
        int chartType = 0;
        AppSettings preferences = getPreferences();
        if (preferences.sharedPreferences.contains(AppSettings.getChartTypeKey())) {
            chartType = preferences.getInt(preferences.sharedPreferences, AppSettings.getChartTypeKey(), 0);
        }
        // The instanceof checks keep the existing presenter when the kind is unchanged, so a new
        // one is built only on a real type change.
        if (chartType == AppSettings.getPieChartType()) {
            if (!(this.chartHolder instanceof PieChartPresenter)) {
                this.chartHolder = new PieChartPresenter((Context) this);
            }
        } else if (chartType == AppSettings.getBarChartType()) {
            if (!(this.chartHolder instanceof BarChartRenderer)) {
                this.chartHolder = new BarChartRenderer((Context) this);
            }
        } else if (chartType == AppSettings.getLineChartType() && !(this.chartHolder instanceof LineChartPresenter)) {
            this.chartHolder = new LineChartPresenter((Context) this);
        }
        // Read once here and captured by the listener as the text colour for jobs whose colour
        // does not parse.
        final int defaultColor = ThemeUtils.getDefaultColor((Context) this);
        BaseJobChart baseJobChart = this.chartHolder;
        if (baseJobChart != null) {
            // Chart highlight callback with four arguments cast as date millis, job, label text
            // and value text. It writes the label, or the empty-data string when the label is
            // null, and the value in the job's colour, then makes the highlight group open that
            // day's dashboard.
            final class HighlightListener extends Lambda implements Function4 {
                HighlightListener() {
                    super(4);
                }

                @Override
                public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
                    final Long l = (Long) obj;
                    Job job = (Job) obj2;
                    String str = (String) obj3;
                    String str2 = (String) obj4;
                    LinearLayout layout = ChartDashboardActivity.this.getListView();
                    if (layout != null) {
                        TextView textView = (TextView) layout.findViewById(R.id.highlightValueLabel);
                        if (textView != null) {
                            textView.setText(str != null ? (CharSequence) str
                                    : (CharSequence) ChartDashboardActivity.this.getString(R.string.empty_chart_data));
                        }
                    }
                    // The list view is fetched again before each lookup because any of them may
                    // return null.
                    layout = ChartDashboardActivity.this.getListView();
                    if (layout != null) {
                        TextView textView2 = (TextView) layout.findViewById(R.id.highlightValueView);
                        if (textView2 != null) {
                            textView2.setText((CharSequence) str2);
                        }
                    }
                    layout = ChartDashboardActivity.this.getListView();
                    if (layout != null) {
                        TextView textView3 = (TextView) layout.findViewById(R.id.highlightValueView);
                        if (textView3 != null) {
                            ColorUtils colorUtils = ColorUtils.INSTANCE;
                            // A null job or an unparseable colour string falls back to the theme
                            // default captured above.
                            Integer parseColor = ColorUtils.parseColor((CharSequence) (job != null ? job.color : null));
                            textView3.setTextColor(parseColor != null ? parseColor.intValue() : defaultColor);
                        }
                    }
                    layout = ChartDashboardActivity.this.getListView();
                    final LinearLayout linearLayout;
                    if (layout != null) {
                        linearLayout = (LinearLayout) layout.findViewById(R.id.highlightValueGroup);
                    } else {
                        linearLayout = null;
                    }
                    // Without a date there is nothing to drill into, so the click handler is
                    // removed and the group is made unclickable.
                    if (l == null || linearLayout == null) {
                        if (linearLayout != null) {
                            linearLayout.setOnClickListener(null);
                        }
                        if (linearLayout != null) {
                            linearLayout.setClickable(false);
                        }
                    } else {
                        linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                ChartDashboardActivity activity = ChartDashboardActivity.this;
                                // Opens the daily dashboard for the highlighted date, flagged as a
                                // drilldown, using the group as the shared element.
                                Intent intent = Intents.putDrilldown(
                                        Intents.dailyDashboard((Context) ChartDashboardActivity.this, l, null, null, 12));
                                Intrinsics.checkExpressionValueIsNotNull(intent, "EasyHoursIntent.markDril\u2026ilyDashboard(this, date))");
                                ActivityHelper.startActivityWithSharedElement(activity, intent, (View) linearLayout);
                            }
                        });
                    }
                    return Unit.INSTANCE;
                }
            }

            // Assigned on every call, so a newly created presenter always gets the listener and an
            // existing one has it replaced.
            baseJobChart.selectionListener = new HighlightListener();
        }
    }

    @Override
    protected final void readJobId(Bundle bundle, Intent intent) {
        super.readJobId(bundle, intent);
        AppSettings preferences = getPreferences();
        Long valueOf = preferences.sharedPreferences.contains(AppSettings.getEndKey()) ? preferences.getLong(preferences.sharedPreferences, AppSettings.getEndKey()) : null;
        // The end is settled first because every start fallback is computed from it.
        long longValue = valueOf != null ? valueOf.longValue() : System.currentTimeMillis();
        preferences = getPreferences();
        valueOf = preferences.sharedPreferences.contains(AppSettings.getStartKey()) ? preferences.getLong(preferences.sharedPreferences, AppSettings.getStartKey()) : null;
        // With no saved start, the start is one week before the end already chosen.
        long longValue2 = valueOf != null ? valueOf.longValue() : CalendarRanges.CalendarUtil.addField(Long.valueOf(longValue), Calendar.WEEK_OF_YEAR, -1).getTimeInMillis();
        Uri data = intent != null ? intent.getData() : null;
        if (data != null) {
            Set<String> queryParameterNames = data.getQueryParameterNames();
            boolean containsEnd;
            if (queryParameterNames != null) {
                containsEnd = queryParameterNames.contains(ReminderSchema.JobActivitySchema.getEndTimeColumn());
            } else {
                containsEnd = false;
            }
            if (containsEnd) {
                // The end currently chosen is passed as the default for this parse.
                longValue = LongParser.parseLongOrDefault((CharSequence) data.getQueryParameter(ReminderSchema.JobActivitySchema.getEndTimeColumn()), longValue);
            }
            Set<String> queryParameterNames2 = data.getQueryParameterNames();
            boolean containsStart;
            if (queryParameterNames2 != null) {
                containsStart = queryParameterNames2.contains(ReminderSchema.JobActivitySchema.getStartTimeColumn());
            } else {
                containsStart = false;
            }
            if (containsStart) {
                // The fallback here is one week before the possibly updated end, not the start
                // saved in preferences.
                longValue2 = LongParser.parseLongOrDefault((CharSequence) data.getQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn()), CalendarRanges.CalendarUtil.addField(Long.valueOf(longValue), Calendar.WEEK_OF_YEAR, -1).getTimeInMillis());
            }
        }
        if (bundle != null) {
            if (bundle.containsKey(ReminderSchema.JobActivitySchema.getEndTimeColumn())) {
                // A restored bundle beats both preferences and the URI, so rotation keeps the
                // range the user last saw.
                longValue = bundle.getLong(ReminderSchema.JobActivitySchema.getEndTimeColumn(), System.currentTimeMillis());
            }
            if (bundle.containsKey(ReminderSchema.JobActivitySchema.getStartTimeColumn())) {
                String startTimeColumn = ReminderSchema.JobActivitySchema.getStartTimeColumn();
                longValue2 = bundle.getLong(startTimeColumn, CalendarRanges.CalendarUtil.addField(Long.valueOf(longValue), Calendar.WEEK_OF_YEAR, -1).getTimeInMillis());
            }
        }
        // A chart must be chosen before createRange can be called; with none, the range stays null
        // and loadItems returns nothing.
        getSelectedTagIds();
        BaseJobChart baseJobChart = this.chartHolder;
        setRange(baseJobChart != null ? baseJobChart.createRange(longValue2, longValue) : null);
    }

    @Override
    protected final boolean isListView(View view) {
        getSelectedTagIds();
        if (super.isListView(view)) {
            BaseJobChart baseJobChart = this.chartHolder;
            if (baseJobChart != null ? baseJobChart.canHandle(view) : false) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final Set<ActivityPager> loadItems() {
        Set set = null;
        getSelectedTagIds();
        if (this.chartHolder != null && this.getRange() != null) {
            JobActivityStore jobActivityStore = getJobActivityStore();
            BaseJobChart baseJobChart = this.chartHolder;
            ChartMode defaultPeriod = baseJobChart != null ? baseJobChart.getDefaultPeriod() : null;
            if (defaultPeriod == null) {
                defaultPeriod = ChartMode.Day;
            }
            baseJobChart = this.chartHolder;
            ChartMode period = baseJobChart != null ? baseJobChart.getPeriod() : null;
            if (period == null) {
                period = ChartMode.Day;
            }
            CalendarRange calendarRange = this.getRange();
            long[] selectedJobIdsOrAll = jobIds();
            long[] selectedTagIdsOrEmpty = tagIds();
            JobActivity.ActivityType[] activityTypeArr = new JobActivity.ActivityType[]{JobActivity.ActivityType.Billable};
            CalendarRange calendarRange2 = this.getRange();
            // A null range gives size 0, though the guard above already excludes that case.
            int size = calendarRange2 != null ? calendarRange2.size() : 0;
            set = jobActivityStore.createPeriods(defaultPeriod, period, calendarRange, selectedJobIdsOrAll, selectedTagIdsOrEmpty, activityTypeArr, size);
        }
        return set;
    }

    @Override
    protected final void onListViewInflated() {
        double d;
        getSelectedTagIds();
        if (this.chartHolder != null) {
            BaseJobChart baseJobChart = this.chartHolder;
            if (baseJobChart == null) {
                Intrinsics.throwNpe();
            }
            LinearLayout linearLayout = getListView();
            // The chart view is looked up inside the inflated list layout; a missing view is
            // passed as null.
            baseJobChart.attachChart(linearLayout != null ? (Chart) linearLayout.findViewById(R.id.chart) : null);
            Set set = getItems();
            List list = set != null ? CollectionsKt.toList((Iterable) set) : null;
            LinearLayout linearLayout2 = (LinearLayout) getListView();
            if (linearLayout2 != null) {
                LinearLayout linearLayout3 = (LinearLayout) linearLayout2.findViewById(R.id.totalValueGroup);
                if (linearLayout3 != null) {
                    linearLayout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            ChartDashboardActivity activity = ChartDashboardActivity.this;
                            Context context = (Context) ChartDashboardActivity.this;
                            CalendarRange startRange = ChartDashboardActivity.this.getRange();
                            Long start = startRange != null ? Long.valueOf(startRange.getStartMillis()) : null;
                            CalendarRange endRange = ChartDashboardActivity.this.getRange();
                            // Opens the custom dashboard over the whole current range for the
                            // current job, flagged as a drilldown.
                            Intent intent = Intents.putDrilldown(Intents.customDashboard(context, start,
                                    endRange != null ? Long.valueOf(endRange.getEndMillis()) : null,
                                    ChartDashboardActivity.this.getJobId(), null, 16));
                            Intrinsics.checkExpressionValueIsNotNull(intent, "EasyHoursIntent.markDril\u2026e?.endInMillis(), jobId))");
                            LinearLayout layout = ChartDashboardActivity.this.getListView();
                            ActivityHelper.startActivityWithSharedElement(activity, intent,
                                    (View) (layout != null
                                    ? (LinearLayout) layout.findViewById(R.id.totalValueGroup) : null));
                        }
                    });
                }
            }
            linearLayout2 = getListView();
            if (linearLayout2 != null) {
                TextView textView = (TextView) linearLayout2.findViewById(R.id.totalValueView);
                if (textView != null) {
                    CharSequence charSequence;
                    // Showing amounts sums each summary's amount and formats it with the amount
                    // formatter. For example, amounts of 12.5 and 7.5 give format(20.0). Otherwise
                    // each summary's getBreakMinutes is summed and formatted as a duration, with
                    // no items counting as 0.
                    if (isShowingAmounts()) {
                        NumberFormat durationFormatter = getAmountFormatter();
                        String format;
                        if (durationFormatter != null) {
                            Double d2;
                            if (list != null) {
                                double d3 = 0.0d;
                                for (ActivityPager jobSummary : (List<ActivityPager>) list) {
                                    d3 += jobSummary.getAmount();
                                }
                                d2 = Double.valueOf(d3);
                            } else {
                                d2 = null;
                            }
                            // A null item set passes null to the formatter rather than 0.
                            format = durationFormatter.format(d2);
                        } else {
                            format = null;
                        }
                        charSequence = (CharSequence) format;
                    } else {
                        DurationUtils durationUtils = DurationUtils.INSTANCE;
                        Context context = (Context) this;
                        if (list != null) {
                            d = 0.0d;
                            for (ActivityPager breakMinutes : (List<ActivityPager>) list) {
                                d += breakMinutes.getBreakMinutes();
                            }
                        } else {
                            d = 0.0d;
                        }
                        charSequence = (CharSequence) DurationUtils.formatDuration(context, d);
                    }
                    textView.setText(charSequence);
                }
            }
            baseJobChart = this.chartHolder;
            if (baseJobChart == null) {
                Intrinsics.throwNpe();
            }
            // Data is set after attachChart above, so the chart receives items only once a view is
            // attached.
            baseJobChart.setData((Collection) list);
        }
    }

    @Override
    protected final void onListViewBound() {
        // Rebinding repeats the full inflation step, so the chart, click targets and total are
        // refreshed together.
        onListViewInflated();
    }

    /**
     * Saves the current chart to the gallery, or asks for storage permission with request code 1
     * first. The file name is title.currentMillis.extension after sanitising, and the description
     * is the month-rounded start and end dates plus the chart title.
     */
    private final void refreshHeader() {
        getSelectedTagIds();
        // Without the permission, this returns after the request; onRequestPermissionsResult calls
        // back in when it is granted.
        if (!SoundUtilsKt.hasPermissions((Activity) this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            ActivityCompat.requestPermissions((Activity) this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        } else {
            Uri uri;
            BaseJobChart baseJobChart = this.chartHolder;
            if (baseJobChart != null) {
                CalendarRange calendarRange = this.getRange();
                if (calendarRange == null) {
                    Intrinsics.throwNpe();
                }
                long startMillis = calendarRange.getStartMillis();
                calendarRange = this.getRange();
                if (calendarRange == null) {
                    Intrinsics.throwNpe();
                }
                long endMillis = calendarRange.getEndMillis();
                // Both dates are rounded to month before formatting, so the description names
                // months rather than exact days.
                Date time = CalendarRanges.CalendarUtil.roundToMonth(Long.valueOf(startMillis)).getTime();
                Date time2 = CalendarRanges.CalendarUtil.roundToMonth(Long.valueOf(endMillis)).getTime();
                DateFormat userDateFormat = RelativeDateFormatter.DateFormats.getUserDateFormat(baseJobChart.context);
                Locale locale = Locale.US;
                Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.US");
                // Including the current millis in the name keeps repeated saves of the same chart
                // from sharing a file name.
                Object[] objArr = new Object[]{(String) baseJobChart.context.getString(baseJobChart.getTitleId()), Long.valueOf(System.currentTimeMillis()), ExportFormat.PNG.extension};
                String format = String.format(locale, "%s.%s.%s", Arrays.copyOf(objArr, objArr.length));
                Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");
                String sanitizeFileName = TextHelper.sanitizeFileName(format);
                // The app name serves both as the gallery folder passed to saveToGallery and as a
                // path segment of the URI below.
                String string = baseJobChart.context.getString(R.string.appName);
                Locale locale2 = Locale.US;
                Intrinsics.checkExpressionValueIsNotNull(locale2, "Locale.US");
                objArr = new Object[]{userDateFormat.format(time), userDateFormat.format(time2), (String) baseJobChart.context.getString(baseJobChart.getTitleId())};
                format = String.format(locale2, "%s - %s - %s", Arrays.copyOf(objArr, objArr.length));
                Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");
                Chart<?> chart = baseJobChart.chart;
                // PNG at quality 100. A missing chart view or a failed save counts the same as
                // failure.
                if (chart != null ? chart.saveToGallery(sanitizeFileName, string, format, Bitmap.CompressFormat.PNG, 100) : false) {
                    Object[] objArr2 = new Object[4];
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    Intrinsics.checkExpressionValueIsNotNull(externalStorageDirectory, "Environment.getExternalStorageDirectory()");
                    objArr2[0] = externalStorageDirectory.getAbsolutePath();
                    objArr2[1] = Environment.DIRECTORY_DCIM;
                    objArr2[2] = string;
                    objArr2[3] = sanitizeFileName;
                    // The URI is rebuilt from external storage, DCIM, the app name and the file
                    // name, and here it is only checked for null to choose the success or error
                    // feedback.
                    format = String.format("%s/%s/%s/%s", Arrays.copyOf(objArr2, objArr2.length));
                    uri = Uri.fromFile(new File(format));
                } else {
                    uri = null;
                }
            } else {
                uri = null;
            }
            // Failure plays the error chord and logs an unknown error; success plays the
            // confirmation sound.
            if (uri == null) {
                SoundUtilsKt.playResource(this, R.raw.synth_chord);
                trackEvent("onSaveChartError", "error", "unknown");
            } else {
                SoundUtilsKt.playResource(this, R.raw.crystal_clear);
                ApplicationActivity.trackEventWithDefaults(this, "onSaveChart", null, 6);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Code 1 matches the storage request made in refreshHeader.
        if (i == 1) {
            // Grant results are 0 for granted, so the save is retried only when every requested
            // permission was granted.
            if (SoundUtilsKt.allZero(Arrays.copyOf(iArr, iArr.length))) {
                refreshHeader();
            } else {
                SoundUtilsKt.playResource(this, R.raw.synth_chord);
                // A denial is logged separately from the unknown failure in refreshHeader.
                trackEvent("onSaveChartError", "error", "denied");
            }
        }
    }

    @Override
    protected final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Start and end are stored under the column-name keys that readJobId checks first in the
        // bundle on restore.
        if (this.getRange() != null) {
            String startTimeColumn = ReminderSchema.JobActivitySchema.getStartTimeColumn();
            CalendarRange calendarRange = this.getRange();
            bundle.putLong(startTimeColumn, calendarRange != null ? calendarRange.getStartMillis() : -1L);
            String endTimeColumn = ReminderSchema.JobActivitySchema.getEndTimeColumn();
            calendarRange = this.getRange();
            bundle.putLong(endTimeColumn, calendarRange != null ? calendarRange.getEndMillis() : -1L);
        }
    }

    @Override
    protected final void showRangePicker() {
        Date date;
        Date endDate = null;
        View view = getRangeView();
        if (view != null) {
            NotchedPopup notchedPopup = (NotchedPopup) this.popupWindow;
            if (notchedPopup != null ? notchedPopup.isShowing() : false) {
                restoreContentView();
            } else {
                CalendarRange calendarRange = this.getRange();
                if (calendarRange != null) {
                    date = calendarRange.getStart();
                } else {
                    date = null;
                }
                calendarRange = this.getRange();
                if (calendarRange != null) {
                    endDate = calendarRange.getEnd();
                }
                final DateRangePopup dateRangePopup = new DateRangePopup((Context) this, date, endDate);
                dateRangePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public final void onDismiss() {
                        // The content view is restored first, even when the range ends up
                        // unchanged.
                        ChartDashboardActivity.dismissPopup(ChartDashboardActivity.this);
                        // The start is truncated to the start of its day and the end pushed to the
                        // end of its day. An end at or before the start collapses onto the start,
                        // so the range is never inverted.
                        long timeInMillis = CalendarRanges.CalendarUtil.truncate(dateRangePopup.startDate, Calendar.DATE).getTimeInMillis();
                        long timeInMillis2 = CalendarRanges.CalendarUtil.endOfDay(dateRangePopup.endDate).getTimeInMillis();
                        if (timeInMillis2 <= timeInMillis) {
                            timeInMillis2 = timeInMillis;
                        }
                        CalendarRange currentRange = ChartDashboardActivity.this.getRange();
                        // An unchanged start and end return early, avoiding a reload and the
                        // confirmation sound.
                        if (currentRange != null && currentRange.getStartMillis() == timeInMillis) {
                            CalendarRange currentRange2 = ChartDashboardActivity.this.getRange();
                            if (currentRange2 != null && currentRange2.getEndMillis() == timeInMillis2) {
                                return;
                            }
                        }
                        // The chart is re-synced before createRange so that the chart matching the
                        // current setting shapes the new range.
                        ChartDashboardActivity.updateChartType(ChartDashboardActivity.this);
                        DurationableActivity activity = ChartDashboardActivity.this;
                        BaseJobChart chart = ChartDashboardActivity.getChart(ChartDashboardActivity.this);
                        activity.setRange(chart != null ? chart.createRange(timeInMillis, timeInMillis2) : null);
                        SoundUtilsKt.playResource(ChartDashboardActivity.this, R.raw.crystal_clear);
                        // No animations are passed, unlike the chart-type reload in refreshChart.
                        ChartDashboardActivity.this.updateRange(null, null);
                    }
                });
                showPopup((NotchedPopup) dateRangePopup);
            }
        }
    }

    @Override
    protected final boolean hasNoItems() {
        boolean isCurrencyOn = isShowingAmounts();
        Set set = getItems();
        boolean hasPeriods = false;
        List list2;
        if (set != null && (list2 = CollectionsKt.toList((Iterable) set)) != null) {
            Iterable iterable = (Iterable) list2;
            // An empty collection skips the scan and leaves hasPeriods false.
            if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                for (Object obj : iterable) {
                    if (!((Collection) ((ActivityPager) obj).getPeriods()).isEmpty()) {
                        hasPeriods = true;
                        break;
                    }
                }
            }
        }
        List list = null;
        Collection collection = (Collection) getItems();
        if (collection != null) {
            List summaries = CollectionsKt.toList((Iterable) collection);
            if (summaries != null) {
                Collection arrayList = new ArrayList();
                for (Object addAll : (Iterable) summaries) {
                    CollectionsKt.addAll(arrayList, (Iterable) ((ActivityPager) addAll).getPeriods());
                }
                Iterable iterable2 = (List) arrayList;
                Collection arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
                for (Object obj2 : iterable2) {
                    arrayList2.add(((JobEntry) obj2).job);
                }
                // Converting to a set removes duplicate jobs before the optional rate filter.
                List jobs = CollectionsKt.toList((Iterable) (List) arrayList2);
                Set jobSet;
                if (jobs != null && (jobSet = CollectionsKt.toSet((Iterable) jobs)) != null) {
                    list = CollectionsKt.toMutableList((Iterable) jobSet);
                }
            }
        }
        if (list == null) {
            // Missing items become an empty list, which makes the result true.
            list = (List) EmptyList.INSTANCE;
        }
        if (isCurrencyOn) {
            Iterable<Object> iterable3 = (Iterable) list;
            Collection arrayList3 = new ArrayList();
            for (Object obj3 : iterable3) {
                if (((Job) obj3).rate > 0.0d) {
                    arrayList3.add(obj3);
                }
            }
            list = (List) arrayList3;
        }
        return ((Collection) list).isEmpty() || !hasPeriods;
    }

    @Override
    protected final void onItemsUpdating() {
        if (this.getRange() != null && !Intents.isDrilldown(getIntent())) {
            AppSettings preferences = getPreferences();
            Long startMillis = Long.valueOf(this.getRange().getStartMillis());
            SharedPreferences sharedPreferences = preferences.sharedPreferences;
            preferences.put(sharedPreferences, AppSettings.getStartKey(), startMillis);
            preferences = getPreferences();
            startMillis = Long.valueOf(this.getRange().getEndMillis());
            sharedPreferences = preferences.sharedPreferences;
            preferences.put(sharedPreferences, AppSettings.getEndKey(), startMillis);
        }
        super.onItemsUpdating();
    }

    /**
     * Bus subscribers like this one forward events to the base class's handlers.
     */
    @Subscribe
    public final void jobUpdated(JobUpdatedEvent jobUpdatedEvent) {
        super.onActivityChanged(jobUpdatedEvent);
    }

    @Subscribe
    public final void jobDeleted(JobDeletedEvent jobDeletedEvent) {
        super.onJobChanged(jobDeletedEvent);
    }

    @Subscribe
    public final void notificationAvailable(NotificationEvent notificationEvent) {
        super.showNotification(notificationEvent);
    }

    @Subscribe
    public final void snackAvailable(Label label) {
        super.showMessage(label);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        handleBackPress();
        switch (menuItem.getItemId()) {
            case R.id.action_type: {
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog((Context) this);
                View inflate = getLayoutInflater().inflate(R.layout.sheet, null);
                Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
                RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.listView);
                Intrinsics.checkExpressionValueIsNotNull(recyclerView, "view.listView");
                // The sheet is a grid whose column count comes from an integer resource.
                recyclerView.setLayoutManager(new GridLayoutManager((Context) this, getResources().getInteger(R.integer.bottom_sheet_limit)));
                ((RecyclerView) inflate.findViewById(R.id.listView)).setHasFixedSize(true);
                recyclerView = (RecyclerView) inflate.findViewById(R.id.listView);
                Intrinsics.checkExpressionValueIsNotNull(recyclerView, "view.listView");
                // Called with the tapped entry and a bundle. It closes the sheet first and then
                // runs the entry's action with that bundle.
                final class SheetItemClick extends Lambda implements Function2 {
                    SheetItemClick() {
                        super(2);
                    }

                    @Override
                    public final Object invoke(Object obj, Object obj2) {
                        ShareTarget shareTarget = (ShareTarget) obj;
                        Bundle bundle = (Bundle) obj2;
                        bottomSheetDialog.dismiss();
                        Function1 action = shareTarget.action;
                        // Returns null when the entry has no action.
                        return action != null ? (Unit) action.invoke(bundle) : null;
                    }
                }
                // The entries are rebuilt each time the sheet opens, so the save-image entry
                // reflects whether the current items are empty.
                recyclerView.setAdapter(new LauncherAdapter(getSelectedJobIds(), R.layout.launcher_item_grid, (Function2) new SheetItemClick()));
                DialogWindowKt.setupBottomSheet(bottomSheetDialog, inflate);
                bottomSheetDialog.show();
                // Applied after show.
                DialogWindowKt.applyStatusBarColor((Dialog) bottomSheetDialog);
                return true;
            }
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final View findCachedView(int i) {
        if (this.viewCache15 == null) {
            this.viewCache15 = new HashMap();
        }
        View view = (View) this.viewCache15.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache15.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Delegates to the private constructor; the byte argument is ignored.
         */
        public Companion(byte b) {
            this();
        }
    }
}
