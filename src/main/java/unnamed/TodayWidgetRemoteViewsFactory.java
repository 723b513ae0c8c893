/*
 * Supplies the rows of a list widget showing the active jobs for today. reload runs on create and
 * on every data change. It loads the active jobs, queries their activities from the start of today
 * to one day later, and caches one representative activity and today's summed hours per job.
 * getViewAt builds each row from those caches: the title, a rounded duration or earned amount, and
 * a start or stop button whose tinted icon is rendered to a cached PNG. The constructor injects
 * the dependencies and derives a column count that decides whether a running chronometer is shown.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ibm.icu.text.NumberFormat;
import com.ralnenex.handsfreetime.EasyHours;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class TodayWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = TodayWidgetRemoteViewsFactory.class.getSimpleName();

    private final Context context;
    private final Intent intent;
    /**
     * Fixed at construction; getViewAt shows the chronometer only when this exceeds 2.
     */
    private int columnCount;
    /**
     * Holds hours from activities started today; jobs without activities have no entry and show 0.
     */
    private Map<Job, Double> jobHours;
    /**
     * Holds the activity that drives each job's timer button: a running one if any, otherwise the
     * last one in query order.
     */
    private Map<Job, JobActivity> jobActivities;


    @Inject
    protected AppSettings preferences;
    @Inject
    protected LocationDao jobStore;
    @Inject
    protected JobActivityStore jobActivityStore;
    @Inject
    protected AppCache storage;

    /**
     * Row positions and item ids both index into this collection.
     */
    private Collection<Job> jobs;

    public TodayWidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;

        // Injection must come first because reload and getViewAt read the injected stores,
        // settings and cache.
        EasyHours app = SoundUtilsKt.getEasyHours(this.context);
        app.getComponent().inject(this);

        if (Build.VERSION.SDK_INT >= 21) {
            Bundle bundleExtra;
            // From API 21 on, the width comes from the intent's widget-options bundle; a missing
            // intent or bundle passes null, which columnsForWidth treats as 110. Older versions
            // always get 3 columns.
            this.columnCount = columnsForWidth((this.intent == null || (bundleExtra = this.intent.getBundleExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS)) == null) ? null : Integer.valueOf(bundleExtra.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)));
        }
        else {
            this.columnCount = 3;
        }
    }

    /**
     * Returns the largest count whose columns * 70 - 30 fits the width. Width 250 stops at 4,
     * because 250 is not below 250, and returns 3; width 110 or less returns 1.
     */
    private static int columnsForWidth(Integer minWidth) {
        int width = minWidth == null ? 110 : minWidth;
        int columns = 2;
        while ((columns * 70) - 30 < width) {
            columns++;
        }
        return columns - 1;
    }

    @Override
    public void onCreate() {
        reload();
    }

    @Override
    public void onDataSetChanged() {
        reload();
    }

    /**
     * Replaces all three caches on each call, so getViewAt never mixes data from two loads.
     */
    private void reload() {
        long start = CalendarRanges.CalendarUtil.startOfDay(System.currentTimeMillis()).getTimeInMillis();
        long end = CalendarRanges.CalendarUtil.addField(start, Calendar.DAY_OF_MONTH, 1).getTimeInMillis();

        jobs = (Collection<Job>) LocationDao.getActiveJobs(jobStore);
        jobActivities = new HashMap<Job, JobActivity>(jobs != null ? jobs.size() : 0);
        jobHours = new HashMap<Job, Double>(jobs != null ? jobs.size() : 0);

        // A null or empty job list skips the activity query and leaves both maps empty.
        if (jobs != null && !jobs.isEmpty()) {
            List<Long> jobIds = new ArrayList<Long>(CollectionsKt.collectionSizeOrDefault(jobs, 10));
            for (Job element : jobs) {
                jobIds.add(element.id);
            }

            // the trailing null, null, true are the query's default arguments
            Iterable<JobActivity> queried = (Iterable<JobActivity>) jobActivityStore.findActivities(
                    CollectionsKt.toLongArray(jobIds), start, end, null, null, true);
            // Activities without a job are dropped because they cannot be grouped.
            List<JobActivity> activities = new ArrayList<JobActivity>();
            for (JobActivity element : queried) {
                if (element.job != null) {
                    activities.add(element);
                }
            }

            // This local map shadows the field; it groups activities by job in first-seen order,
            // and results reach the field through this.jobActivities.
            Map<Job, List<JobActivity>> jobActivities = new LinkedHashMap<Job, List<JobActivity>>();
            for (JobActivity element : activities) {
                List<JobActivity> group = jobActivities.get(element.job);
                if (group == null) {
                    group = new ArrayList<JobActivity>();
                    jobActivities.put(element.job, group);
                }
                group.add(element);
            }

            for (Map.Entry<Job, List<JobActivity>> jobActivityList : jobActivities.entrySet()) {
                List<JobActivity> activityList = jobActivityList.getValue();

                List<JobActivity> running = new ArrayList<JobActivity>();
                for (JobActivity element : activityList) {
                    if (element.endTime == null) {
                        running.add(element);
                    }
                }

                // A running activity (no endTime) wins; otherwise the group's last activity is
                // kept, so a finished job still gets an entry.
                JobActivity activity = (JobActivity) Iterables.firstNonNull(running);
                if (activity == null) {
                    activity = (JobActivity) CollectionsKt.lastOrNull(activityList);
                }

                if (activity != null) {
                    this.jobActivities.put(jobActivityList.getKey(), activity);
                }

                // Only activities whose startTime falls on the same day as start count toward the
                // hours total.
                List<JobActivity> today = new ArrayList<JobActivity>();
                for (JobActivity element : activityList) {
                    if (CalendarRanges.CalendarUtil.isSameDay(element.startTime, start)) {
                        today.add(element);
                    }
                }
                jobHours.put(jobActivityList.getKey(), TimeTotals.sumHours(today));
            }
        }
    }

    /**
     * Clears the caches; getCount and getViewAt treat null as empty.
     */
    @Override
    public void onDestroy() {
        this.jobActivities = null;
        this.jobs = null;
        this.jobHours = null;
    }

    @Override
    public int getCount() {
        return jobs != null ? jobs.size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.today_widget_row);

        // A position past the end yields null and an unfilled row.
        Job job = jobs != null ? (Job) CollectionsKt.elementAtOrNull(jobs, position) : null;

        if (job != null) {
            double hours = jobHours != null && jobHours.get(job) != null ? jobHours.get(job) : 0.0;
            // Hours become whole minutes under the user's rounding setting, and those minutes feed
            // both the duration text and the earned amount.
            long minutes = DurationUtils.roundMinutes(hours, preferences.getRoundingMinutes());


            remoteViews.setTextViewText(R.id.titleView, job.name);

            // the trailing 8 in the intent calls is the default-argument mask
            remoteViews.setOnClickFillInIntent(R.id.listItemView, Intents.viewJob(context, job, "Today Widget", 8));

            // A missing or unparseable color falls back to the theme default; archived jobs keep
            // the RGB but get alpha 0x4D.
            Integer parsedColor = job.color != null ? ColorHelper.parseColor(job.color) : null;
            int color = parsedColor != null ? parsedColor : ThemeUtils.getDefaultColor(context);
            if (job.archived) {
                color = Color.argb(0x4D, Color.red(color), Color.green(color), Color.blue(color));
            }

            if (!job.archived) {
                NumberFormat currencyFormat = null;
                if (preferences.isCurrencyVisible()) {
                    currencyFormat = RelativeDateFormatter.DateFormats.getCurrencyFormat(context);
                }

                remoteViews.setViewVisibility(R.id.totalHourView, View.VISIBLE);
                // With currency on, the amount is rate * minutes / 60, so rate 30 and 90 minutes
                // gives 45; otherwise the duration is shown.
                String currencyText = currencyFormat != null ? currencyFormat.format(job.rate * minutes / 60.0) : null;
                remoteViews.setTextViewText(R.id.totalHourView, currencyText != null ? currencyText : DurationUtils.formatDuration(context, minutes));

                JobActivity activity = jobActivities != null ? jobActivities.get(job) : null;

                // A null endTime means a timer is running; the button stops either the break or
                // the job, according to the activity type.
                if (activity != null && activity.endTime == null) {
                    Intent intent = activity.type == JobActivity.ActivityType.Break ? Intents.stopBreak(context, job, "Today Widget", null, 8) : Intents.stopJob(context, job, "Today Widget", null, 8);

                    // The base moves elapsedRealtime back by the wall-clock time since startTime,
                    // so an activity started 10 minutes ago shows 10:00 and keeps counting.
                    remoteViews.setChronometer(R.id.chronometerView, SystemClock.elapsedRealtime() - (System.currentTimeMillis() - (activity.startTime != null ? activity.startTime : 0)), null, true);

                    setImageUri(remoteViews, createIconUri(color, activity.type, true));
                    remoteViews.setContentDescription(R.id.timerView, context.getString(R.string.stop));
                    remoteViews.setOnClickFillInIntent(R.id.timerView, intent);

                    if (columnCount > 2) {
                        remoteViews.setViewVisibility(R.id.chronometerView, View.VISIBLE);
                        remoteViews.setOnClickFillInIntent(R.id.chronometerView, intent);
                    }
                    else {
                        remoteViews.setViewVisibility(R.id.chronometerView, View.GONE);
                    }
                }
                else {
                    remoteViews.setViewVisibility(R.id.chronometerView, View.GONE);

                    // An idle row shows the unselected Billable icon and starts the job when
                    // tapped.
                    setImageUri(remoteViews, createIconUri(color, JobActivity.ActivityType.Billable, false));
                    remoteViews.setContentDescription(R.id.timerView, context.getString(R.string.start));
                    remoteViews.setOnClickFillInIntent(R.id.timerView, Intents.startJob(context, job, "Today Widget", 8));
                }
            }
            else {
                // Archived rows hide both totals and get no click intent on the timer button.
                remoteViews.setViewVisibility(R.id.totalHourView, View.GONE);
                remoteViews.setViewVisibility(R.id.chronometerView, View.GONE);
                setImageUri(remoteViews, createIconUri(color, JobActivity.ActivityType.Billable, false));
            }
        }

        return remoteViews;
    }

    /**
     * A null URI leaves the image untouched. Before KitKat the view loads the URI itself; from
     * KitKat on, the file is decoded here and sent as a bitmap.
     */
    private static void setImageUri(RemoteViews remoteView, Uri uri) {
        if (uri != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                remoteView.setImageViewUri(R.id.timerView, uri);
            }
            else {
                Bitmap bmp = BitmapFactory.decodeFile(uri.getPath());
                remoteView.setImageViewBitmap(R.id.timerView, bmp);
            }
        }
    }

    /**
     * Icons are cached by a file name built from the type ordinal, the red, green and blue values
     * and the selected flag, so alpha is not part of the name. A missing file is drawn by tinting
     * the snooze or timer drawable and saved through AppCache.saveBitmap.
     */
    private Uri createIconUri(int color, JobActivity.ActivityType type, boolean selected) {
        String fileName = type.ordinal() + "-" + Color.red(color) + "-" + Color.green(color) + "-" + Color.blue(color) + "-" + selected + ".png";
        File file = new File(fileName);

        if (!file.exists()) {
            try {
                int drawableResId;
                if (type == JobActivity.ActivityType.Break) {
                    drawableResId = R.drawable.snooze;
                }
                else {
                    drawableResId = selected ? R.drawable.timer_2_1097_selected : R.drawable.timer_2_1097;
                }

                Drawable drawable = ThemeUtils.tintDrawable(ContextCompat.getDrawable(context, drawableResId), color);

                if (drawable != null) {
                    Bitmap bitmap = BitmapUtils.toBitmap(drawable, new Pair<Integer, Integer>(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));

                    file = AppCache.saveBitmap(storage, bitmap, fileName);
                }
            }
            catch (FileNotFoundException e) {
            }
        }

        // A swallowed FileNotFoundException, or a file that still does not exist, gives null.
        return file != null && file.exists() ? Uri.fromFile(file) : null;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(), R.layout.today_widget_row);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * The job id is the item id, which backs hasStableIds; positions past the end give 0.
     */
    @Override
    public long getItemId(int position) {
        Job job = this.jobs != null ? (Job) CollectionsKt.elementAtOrNull(this.jobs, position) : null;
        return job != null ? job.id : 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
