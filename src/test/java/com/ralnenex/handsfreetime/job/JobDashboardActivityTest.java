/*
 * Robolectric tests of the job list started from the launcher intent, plus helpers the other job
 * tests import: saveJob stores a job through the app's cache, launch starts the dashboard and
 * idles the main looper, and row, shownJobs and tabText read the laid-out list and tabs. The list
 * is measured and laid out by hand at 1080×4000 before any view holder is read, because
 * findViewHolderForAdapterPosition returns only holders that have been laid out. Each job fills
 * four adapter positions, so headers sit at every fourth one: 0 header, 1 actions, 2 entry, 3
 * totals.
 */
package com.ralnenex.handsfreetime.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.LocationDao;
import unnamed.SoundUtilsKt;

/** A1: the job list as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobDashboardActivityTest {

    /**
     * Saves a new job with id 0 and only its name set, and archives it when asked; callers read
     * job.id from the returned object after the save.
     */
    static Job saveJob(String name, boolean archived) {
        LocationDao dao = SoundUtilsKt.getEasyHours(RuntimeEnvironment.getApplication()).getComponent().getCache();
        Job job = new Job(0L, null, null, false, 0, null, 16383);
        job.name = name;
        dao.saveJob(job);
        if (archived) {
            dao.archiveJob(job);
        }
        return job;
    }

    static JobDashboardActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The package's real launch intent is used and must resolve to the dashboard, so the
        // manifest's launcher entry is checked too.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(JobDashboardActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible; the idle afterwards lets
        // posted work reach the list.
        JobDashboardActivity activity = Robolectric.buildActivity(JobDashboardActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The item view at an adapter position of the job list (each job takes four: header, actions, entry, totals). */
    static View row(JobDashboardActivity activity, int position) {
        RecyclerView list = layout(activity);
        // Throws a NullPointerException when no holder is bound at that position, for example one
        // past the adapter's end.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView layout(JobDashboardActivity activity) {
        return laidOut(activity.findViewById(R.id.listView));
    }

    static RecyclerView laidOut(RecyclerView list) {
        // Idles first so pending adapter updates land before the fixed-size measure and layout
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The job names of the header rows the list shows. */
    static List<String> shownJobs(JobDashboardActivity activity) {
        // Steps by four from 0 and reads each header's jobView text; with two jobs the count is 8
        // and positions 0 and 4 are read, with none the list is empty.
        int count = layout(activity).getAdapter().getItemCount();
        List<String> names = new ArrayList<>();
        for (int position = 0; position < count; position += 4) {
            names.add(((TextView) row(activity, position).findViewById(R.id.jobView)).getText().toString());
        }
        return names;
    }

    static String tabText(JobDashboardActivity activity, int index) {
        // Tab titles carry the job count, as in "1 Active".
        return ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(index).getText().toString();
    }

    @Test
    public void emptyDatabaseShowsTheEmptyView() {
        JobDashboardActivity activity = launch();
        ViewSwitcher switcher = activity.findViewById(R.id.itemsSwitcherView);
        // With no jobs the switcher shows the empty view and both tab counts read 0.
        assertSame(activity.findViewById(R.id.emptyView), switcher.getCurrentView());
        assertEquals("0 Active", tabText(activity, 0));
        assertEquals("0 Archived", tabText(activity, 1));
    }

    @Test
    public void activeAndArchivedTabs() {
        saveJob("Bakery", false);
        saveJob("Library", true);
        JobDashboardActivity activity = launch();
        ViewSwitcher switcher = activity.findViewById(R.id.itemsSwitcherView);
        assertSame(activity.findViewById(R.id.listView), switcher.getCurrentView());
        assertEquals("1 Active", tabText(activity, 0));
        assertEquals("1 Archived", tabText(activity, 1));
        assertEquals(List.of("Bakery"), shownJobs(activity));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the archived tab reloads the list with the archived job only.
        assertEquals(List.of("Library"), shownJobs(activity));
    }

    @Test
    public void rowTotalsOfTheirOwnRanges() {
        // 1:30 today and 2:30 yesterday: the Day figure counts today only, the Month figure both
        // (when yesterday is in this month).
        Job job = saveJob("Bakery", false);
        // Both entries start at 08:00, today and the day before, so each stays inside one calendar
        // day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 8);
        today.set(Calendar.MINUTE, 0);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        // A 90-minute billable entry today and a 150-minute one yesterday; 90 + 150 = 240 minutes
        // is the 4:00 month total.
        JobsTest.component().getAppDatabaseHelper().save(new JobActivity(0L, today.getTimeInMillis(),
                today.getTimeInMillis() + 90 * 60000L, false, false, JobActivity.ActivityType.Billable, null, job, null, null));
        JobsTest.component().getAppDatabaseHelper().save(new JobActivity(0L, yesterday.getTimeInMillis(),
                yesterday.getTimeInMillis() + 150 * 60000L, false, false, JobActivity.ActivityType.Billable, null, job, null, null));
        JobDashboardActivity activity = launch();
        // Position 3 is the totals row of the only job.
        View totals = row(activity, 3);
        assertEquals("1:30", ((TextView) totals.findViewById(R.id.dayTotalView)).getText().toString());
        // On the first of a month yesterday falls in the previous month, and the month total is
        // then today's 1:30 alone.
        boolean sameMonth = yesterday.get(Calendar.MONTH) == today.get(Calendar.MONTH);
        assertEquals(sameMonth ? "4:00" : "1:30", ((TextView) totals.findViewById(R.id.monthTotalView)).getText().toString());
        // The entry has no tags, so no tag line shows.
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.tagsView).getVisibility());
    }

    /** The header row as drawn: name and clock button on the job's colour, Archive only once swiped open. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerShowsTheJobOnItsColour() {
        Job job = saveJob("Bakery", false);
        job.color = "#E53935";
        // The colour is set after the first save and written with a second one, so the header
        // reads it on launch.
        JobsTest.component().getCache().saveJob(job);
        SwipeLayout header = (SwipeLayout) row(launch(), 0);
        View archive = header.findViewById(R.id.archiveView);
        // x is half the Archive view's width in from the header's right edge; while closed that
        // point is drawn in the job colour, so Archive is covered.
        int x = header.getWidth() - archive.getWidth() / 2;
        Bitmap bitmap = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(bitmap));
        // Both the top-left corner and the Archive point show the job colour fully opaque, and the
        // name is drawn in white.
        assertEquals(0xFFE53935, bitmap.getPixel(4, 4));
        assertEquals(0xFFE53935, bitmap.getPixel(x, 2));
        assertEquals(0xFFFFFFFF, ((TextView) header.findViewById(R.id.jobView)).getCurrentTextColor());

        // open() animates the swipe; one second of idle time lets it finish before the redraw.
        header.open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        header.draw(new Canvas(bitmap));
        // Now the Archive point shows the grey 0xFF757575 instead of the job colour.
        assertEquals(0xFF757575, bitmap.getPixel(x, 2));
    }

    /** A job with no entries shows "Add a time entry" in its entry row, which opens the daily dashboard. */
    @Test
    public void jobWithoutEntriesOffersToAddOne() {
        saveJob("Bakery", false);
        JobDashboardActivity activity = launch();
        // Position 2 is the entry row; with no entries its message view is shown.
        View add = row(activity, 2).findViewById(R.id.messageView);
        assertTrue(add.isShown());
        add.performClick();
        // The click's intent is resolved through the package manager and checked against the daily
        // dashboard's class name.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ralnenex.handsfreetime.dashboard.DailyDashboardActivity",
                activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void searchFiltersByJobName() {
        saveJob("Bakery", false);
        saveJob("Library", false);
        JobDashboardActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        EditText query = activity.findViewById(R.id.searchToolbar).findViewById(R.id.textView);
        // Upper-case LIB still matches Library, so the filter ignores case.
        query.setText("LIB");
        assertEquals(List.of("Library"), shownJobs(activity));
        // No match still shows the (empty) list, not the add-job view.
        query.setText("zzz");
        // No match yields an empty name list, while the switcher keeps the list view.
        assertEquals(List.of(), shownJobs(activity));
        ViewSwitcher switcher = activity.findViewById(R.id.itemsSwitcherView);
        assertSame(activity.findViewById(R.id.listView), switcher.getCurrentView());
    }
}
