/*
 * Checks the add, edit, split and overlap flows of the time entry screens under Robolectric by
 * turning the screens' wheel pickers with synthetic taps, pressing menu items and dialog buttons,
 * and then reading every stored entry back. setUp forces a 24-hour clock, makes two jobs and fixes
 * the test day at yesterday 00:00; the helpers at and hour convert between hours and timestamps
 * relative to that day, so each expected row reads like "Office 8-12 memo [id]".
 */
package com.ralnenex.handsfreetime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import unnamed.AppComponent;
import unnamed.Intents;
import unnamed.JobActivityStore;
import unnamed.ReminderSchema;
import unnamed.SoundUtilsKt;

/** Jobs B1-B4: adding, editing, overlapping and splitting time entries through their screens. */
@RunWith(RobolectricTestRunner.class)
public class TimeEntriesTest {
    /**
     * day is yesterday at midnight and is the base for every timestamp written and every hour
     * printed.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppComponent component;
    private JobActivityStore store;
    private Job office;
    private Job shop;
    private Calendar day;

    /**
     * The component must be fetched before job() is called, because job() saves through the
     * component's cache.
     */
    @Before
    public void setUp() {
        // 24-hour wheels, so an hour wheel position is the hour itself.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        component = SoundUtilsKt.getEasyHours(context).getComponent();
        store = component.getAppDatabaseHelper();
        office = job("Office");
        shop = job("Shop");
        day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
    }

    private Job job(String name) {
        Job job = new Job(0L, name, null, null, null, null, null, null, null, false, 100, false, 0.0, null);
        component.getCache().saveJob(job);
        return job;
    }

    private long at(int hour) {
        // Works on a clone so day itself stays at midnight for later calls and for hour().
        Calendar calendar = (Calendar) day.clone();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTimeInMillis();
    }

    private JobActivity entry(Job job, int from, int to, String note, Set<Tag> tags) {
        JobActivity activity = new JobActivity(0L, at(from), at(to), false, false, JobActivity.ActivityType.Billable,
                null, job, note, tags);
        store.save(activity);
        return activity;
    }

    /** Every stored row as "job from-to note tagIds", in the store's order. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Loads each row again with its tags, because the plain query rows are not used for tag
        // data here; tag ids are sorted so the order of the tag set cannot change the string.
        for (JobActivity row : store.getDatabase().queryAll(JobActivity.class)) {
            JobActivity full = store.findWithTags(row.id);
            List<Long> tagIds = new ArrayList<>();
            for (Tag tag : full.tags) {
                tagIds.add(tag.id);
            }
            Collections.sort(tagIds);
            rows.add(full.job.name + " " + hour(full.startTime) + "-" + hour(full.endTime) + " " + full.note + " "
                    + tagIds);
        }
        return rows;
    }

    /** Hours from the start of the test day, so a wrong date shows too. */
    private long hour(long time) {
        // Rounds to the nearest hour from the test day's midnight; a start moved one date back
        // prints as a negative hour, for example 8 - 24 = -16.
        return Math.round((time - day.getTimeInMillis()) / 3600000.0);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Turns a wheel by taps above (back) or below (forward) its middle row, one row per tap. */
    private static void turn(Activity screen, int id, int rows) {
        WheelPicker wheel = (WheelPicker) screen.findViewById(id);
        // A tap far below the middle row moves the wheel forward one row, and far above moves it
        // back; each loop pass sends one down-up pair.
        float y = rows > 0 ? 10000f : -10000f;
        for (int i = 0; i < Math.abs(rows); i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        }
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void addEntry() {
        // B1: the "Add Time" screen as the quick-add sheet opens it, for a day (the times start at 9-17).
        Intent add = Intents.insertActivity(context, null, day.getTimeInMillis(), null, 0b1010);
        JobActivityActivity screen = open(JobActivityActivity.class, add);
        // One row forward picks Shop; the hour wheels move start from 9 to 8 and end from 17 to
        // 12, giving "Shop 8-12".
        turn(screen, R.id.jobWheelView, 1);
        turn(screen, R.id.startHourWheelView, -1);
        turn(screen, R.id.endHourWheelView, -5);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals(Arrays.asList("Shop 8-12 null []"), rows());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // A start after the end is refused with a message and nothing is written.
        screen = open(JobActivityActivity.class, add);
        // Start goes from 9 to 11 and end from 17 to 10, so start comes after end.
        turn(screen, R.id.startHourWheelView, 2);
        turn(screen, R.id.endHourWheelView, -7);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals(context.getString(R.string.clockInTimeAfterClockOutTime),
                dialog().getContentView().getText().toString());
        assertEquals(1, rows().size());
        assertFalse(screen.isFinishing());

        // With no active job, saving asks for a new job and writes nothing.
        component.getCache().archiveJob(office);
        component.getCache().archiveJob(shop);
        screen = open(JobActivityActivity.class, add);
        turn(screen, R.id.startHourWheelView, -1);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals(Intents.newJob(context).getAction(), shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(1, rows().size());
    }

    @Test
    public void editAndDeleteEntry() {
        // B2: "Change My Time" as a list row opens it.
        JobActivity stored = entry(office, 8, 12, "memo", null);
        Intent edit = Intents.editActivity(context, stored.id, at(8));
        JobActivityActivity screen = open(JobActivityActivity.class, edit);
        // End goes from 12 to 13 and the start date moves back one day, which is why the start
        // prints as -16 in the row below.
        turn(screen, R.id.endHourWheelView, 1);
        turn(screen, R.id.startDateWheelView, -1);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals(Arrays.asList("Office -16-13 memo []"), rows());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(office.id,
                shadowOf(screen).getResultIntent().getLongExtra(ReminderSchema.JobSchema.getIdColumn(), -1L));

        screen = open(JobActivityActivity.class, edit);
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Collections.emptyList(), rows());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resolveOverlap() {
        // B3: a new 12-13 entry inside a stored 8-17 one of the same job; another job does not count.
        entry(office, 8, 17, null, null);
        // The Shop entry covers the same hours but belongs to another job, so it must stay
        // untouched.
        entry(shop, 8, 17, null, null);
        JobActivity lunch = new JobActivity(0L, at(12), at(13), false, false, JobActivity.ActivityType.Billable,
                null, office, null, null);
        Intent add = Intents.insertActivity(context, lunch, null, null, 0b1100);
        JobActivityActivity screen = open(JobActivityActivity.class, add);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        MaterialDialog overlap = dialog();
        assertEquals(context.getString(R.string.insert),
                overlap.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // Insert cuts the new time out of the stored entry.
        overlap.getActionButton(DialogAction.NEGATIVE).performClick();
        // The stored Office entry is split around the new one: 8-12 and 13-17 remain, with 12-13
        // between them; the list is in the store's order.
        assertEquals(Arrays.asList("Office 8-12 null []", "Shop 8-17 null []", "Office 12-13 null []",
                "Office 13-17 null []"), rows());
        assertTrue(screen.isFinishing());

        // Replace, confirmed twice, deletes every overlapped entry (no Insert for two) and saves.
        JobActivity wide = new JobActivity(0L, at(10), at(16), false, false, JobActivity.ActivityType.Billable,
                null, office, null, null);
        screen = open(JobActivityActivity.class, Intents.insertActivity(context, wide, null, null, 0b1100));
        shadowOf(screen).clickMenuItem(R.id.action_save);
        overlap = dialog();
        // The 10-16 entry now overlaps three Office entries, and the dialog hides Insert for that
        // case.
        assertFalse(overlap.getActionButton(DialogAction.NEGATIVE).isShown());
        overlap.getActionButton(DialogAction.POSITIVE).performClick();
        // A second confirmation dialog appears after Replace; only after both does the save
        // happen.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Arrays.asList("Shop 8-17 null []", "Office 10-16 null []"), rows());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void splitEntry() {
        // B4: "Add Break" as the edit screen's sheet opens it; the break 12-13 is picked on the wheels.
        Tag tag = new Tag(0L, "site");
        tag.id = component.getPreferenceStore().database.insert2(tag);
        JobActivity stored = entry(office, 8, 17, "memo", Collections.singleton(tag));
        ActivityController<JobActivitySplitActivity> controller =
                Robolectric.buildActivity(JobActivitySplitActivity.class, Intents.splitJob(context, stored.id)).setup();
        JobActivitySplitActivity screen = controller.get();
        screen.findViewById(R.id.startBreakGroup).performClick();
        // The break wheels start from the entry's bounds here: start moves 8 to 12 and end moves
        // 17 to 13.
        turn(screen, R.id.startBreakHourWheelView, 4);
        screen.findViewById(R.id.endBreakGroup).performClick();
        turn(screen, R.id.endBreakHourWheelView, -4);
        // The picked break outlives a rotation.
        screen = controller.recreate().get();
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // Both parts keep the note and the tag of the split entry.
        assertEquals(Arrays.asList("Office 8-12 memo [" + tag.id + "]", "Office 13-17 memo [" + tag.id + "]"),
                rows());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
