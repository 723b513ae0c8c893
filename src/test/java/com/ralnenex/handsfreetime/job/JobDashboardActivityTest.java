package com.ralnenex.handsfreetime.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocationDao;
import unnamed.SoundUtilsKt;

/** A1: the job list as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobDashboardActivityTest {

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
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(JobDashboardActivity.class.getName(), launch.getComponent().getClassName());
        JobDashboardActivity activity = Robolectric.buildActivity(JobDashboardActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The item view at an adapter position of the job list (each job takes four: header, actions, entry, totals). */
    static View row(JobDashboardActivity activity, int position) {
        RecyclerView list = layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView layout(JobDashboardActivity activity) {
        return laidOut(activity.findViewById(R.id.listView));
    }

    static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The job names of the header rows the list shows. */
    static List<String> shownJobs(JobDashboardActivity activity) {
        int count = layout(activity).getAdapter().getItemCount();
        List<String> names = new ArrayList<>();
        for (int position = 0; position < count; position += 4) {
            names.add(((TextView) row(activity, position).findViewById(R.id.jobView)).getText().toString());
        }
        return names;
    }

    static String tabText(JobDashboardActivity activity, int index) {
        return ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(index).getText().toString();
    }

    @Test
    public void emptyDatabaseShowsTheEmptyView() {
        JobDashboardActivity activity = launch();
        ViewSwitcher switcher = activity.findViewById(R.id.itemsSwitcherView);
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
        assertEquals(List.of("Library"), shownJobs(activity));
    }

    @Test
    public void searchFiltersByJobName() {
        saveJob("Bakery", false);
        saveJob("Library", false);
        JobDashboardActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        EditText query = activity.findViewById(R.id.searchToolbar).findViewById(R.id.textView);
        query.setText("LIB");
        assertEquals(List.of("Library"), shownJobs(activity));
        // No match still shows the (empty) list, not the add-job view.
        query.setText("zzz");
        assertEquals(List.of(), shownJobs(activity));
        ViewSwitcher switcher = activity.findViewById(R.id.itemsSwitcherView);
        assertSame(activity.findViewById(R.id.listView), switcher.getCurrentView());
    }
}
