/*
 * Checks the today widget's list end to end under Robolectric. saveJob stores three jobs, and the
 * test gives each a different state through JobActivityStore: a closed hour-long entry, a fresh
 * clock-in and a running break. It then builds TodayWidgetService and reads every row its
 * RemoteViewsFactory returns. text inflates a row to read a TextView, and fillIn pulls the click
 * fill-in intent out of the row's recorded actions by reflection. The broadcast log is cleared
 * just before the clock-in, so the update check sees only what that one insert sent.
 */
package com.ralnenex.handsfreetime.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import unnamed.ActivityAction;
import unnamed.DurationUtils;
import unnamed.JobActivityStore;
import unnamed.LocationDao;
import unnamed.SoundUtilsKt;

/** J1, J2: the today widget's rows and their refresh after a clock-in. */
@RunWith(RobolectricTestRunner.class)
public class TodayWidgetTest {

    /**
     * The same application whose broadcast log the test reads and clears.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * The returned job's id is used for every later action, so this helper counts on saveJob
     * filling in job.id.
     */
    private Job saveJob(String name) {
        LocationDao dao = SoundUtilsKt.getEasyHours(context).getComponent().getCache();
        Job job = new Job(0L, null, null, false, 0, null, 16383);
        job.name = name;
        dao.saveJob(job);
        return job;
    }

    /** The fill-in intent the row sets on the given view. */
    private static Intent fillIn(RemoteViews row, int viewId) throws Exception {
        // RemoteViews keeps the calls made on it in a private action list; reading mActions is the
        // only way the test sees the click setup recorded for a row.
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        for (Object action : (List<?>) actions.get(row)) {
            // Only click-response actions carry a fill-in intent, so other action types are
            // skipped. The view id sits in the superclass's mViewId field, so it is read from
            // there.
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                Field id = action.getClass().getSuperclass().getDeclaredField("mViewId");
                id.setAccessible(true);
                if (id.getInt(action) == viewId) {
                    // mResponse holds the click response, and its mFillIntent is the intent the
                    // row attaches to that view.
                    Field response = action.getClass().getDeclaredField("mResponse");
                    response.setAccessible(true);
                    Object value = response.get(action);
                    Field intent = value.getClass().getDeclaredField("mFillIntent");
                    intent.setAccessible(true);
                    return (Intent) intent.get(value);
                }
            }
        }
        // Null when the row set no click response on viewId; the test then fails with a
        // NullPointerException at toggle.getAction().
        return null;
    }

    private static String text(RemoteViews row, int viewId) {
        // Applies the RemoteViews to a throwaway FrameLayout parent to get a real view tree. A
        // view of another type at viewId would throw ClassCastException.
        return ((TextView) row.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(viewId)).getText().toString();
    }

    @Test
    public void rowsShowTodayAndToggleTheRightAction() throws Exception {
        JobActivityStore store = SoundUtilsKt.getEasyHours(context).getComponent().getAppDatabaseHelper();
        // Idle's entry starts 90 minutes and stops 30 minutes before now, so it covers 60 minutes,
        // the total its row is checked against.
        long now = System.currentTimeMillis();
        Job idle = saveJob("Idle");
        store.insertStartTimeForAction(new ActivityAction(idle.id, ActivityAction.ActionType.Start, false, now - 90 * 60000L, JobActivity.ActivityType.Billable, null, 0), false, true);
        store.insertEndTimeForAction(new ActivityAction(idle.id, ActivityAction.ActionType.Stop, false, now - 30 * 60000L, JobActivity.ActivityType.Billable, null, 0), false, true);
        Job working = saveJob("Working");
        Job resting = saveJob("Resting");
        // Resting gets a running break through startBreak, so its row must offer to end the break
        // rather than clock out.
        store.insertStartTimeForAction(ActivityAction.Companion.startBreak(resting.id, null), false, true);

        // A clock-in as the row toggle does it tells the widgets to refresh.
        shadowOf(context).clearBroadcastIntents();
        store.insertStartTimeForAction(ActivityAction.Companion.start(working.id), false, true);
        boolean sent = false;
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            // The flag is OR-ed over all broadcasts, so one broadcast with the app's update action
            // is enough, whatever else was sent.
            sent |= "com.ralnenex.handsfreetime.APPWIDGET_UPDATE".equals(intent.getAction());
        }
        assertTrue(sent);

        // Built through Robolectric so the service's own onCreate runs before onGetViewFactory
        // hands out the factory. factory.onCreate is then called before getCount, as a widget host
        // would call it.
        RemoteViewsService service = Robolectric.buildService(TodayWidgetService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent(context, TodayWidgetService.class));
        factory.onCreate();
        // One row per saved job, including the idle one.
        assertEquals(3, factory.getCount());
        // Rows are matched by title, not by position, so the check does not depend on the
        // factory's row order.
        for (int i = 0; i < 3; i++) {
            RemoteViews row = factory.getViewAt(i);
            String name = text(row, R.id.titleView);
            Intent toggle = fillIn(row, R.id.timerView);
            if (name.equals("Idle")) {
                // formatDuration takes minutes here: 90 − 30 = 60 for the closed entry.
                assertEquals(DurationUtils.formatDuration(context, 60), text(row, R.id.totalHourView));
                // A job with nothing running toggles to START.
                assertEquals("easyhours.intent.action.START", toggle.getAction());
            } else if (name.equals("Working")) {
                assertEquals("easyhours.intent.action.STOP", toggle.getAction());
            } else {
                // Any title other than Idle or Working must be Resting, whose running break
                // toggles to STOP_BREAK.
                assertEquals("Resting", name);
                assertEquals("easyhours.intent.action.STOP_BREAK", toggle.getAction());
            }
        }
    }
}
