/*
 * Robolectric tests that add, edit, colour, clock, break, archive, restore and delete jobs by
 * clicking the real views of the dashboard, add, edit and colour screens, then checking the
 * database through the app component. component and activities are shared with the other job
 * tests, so the rows can be indexed in the order the tests' actions created them. click idles the
 * main looper after each click, so work the click posted has run before the next assertion or
 * click.
 */
package com.ralnenex.handsfreetime.job;

import static com.ralnenex.handsfreetime.job.JobDashboardActivityTest.laidOut;
import static com.ralnenex.handsfreetime.job.JobDashboardActivityTest.launch;
import static com.ralnenex.handsfreetime.job.JobDashboardActivityTest.row;
import static com.ralnenex.handsfreetime.job.JobDashboardActivityTest.saveJob;
import static com.ralnenex.handsfreetime.job.JobDashboardActivityTest.shownJobs;
import static com.ralnenex.handsfreetime.job.JobDashboardActivityTest.tabText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AppComponent;
import unnamed.ColorHelper;
import unnamed.Intents;
import unnamed.ReminderInsertTask;
import unnamed.ReminderSchema;
import unnamed.SoundUtilsKt;

/** Jobs A2-A8 through the screens' own controls. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Reaches the app's component through the getEasyHours accessor on the Robolectric
     * application.
     */
    static AppComponent component() {
        return SoundUtilsKt.getEasyHours(RuntimeEnvironment.getApplication()).getComponent();
    }

    /** Every locationActivity row, oldest first. */
    static List<JobActivity> activities() {
        // Copies the query result into a new list so it can be sorted whatever collection the
        // query returns.
        List<JobActivity> rows = new ArrayList<>(component().getAppDatabaseHelper().getDatabase().queryAll(JobActivity.class));
        rows.sort((a, b) -> Long.compare(a.id, b.id));
        return rows;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clockInAndOutFromTheRowToggle() {
        Job job = saveJob("Bakery", false);
        JobDashboardActivity activity = launch();
        // The header's actionGroup toggles: the first click opens a billable entry for this job.
        click(row(activity, 0).findViewById(R.id.actionGroup));
        List<JobActivity> rows = activities();
        assertEquals(1, rows.size());
        assertEquals(job.id, rows.get(0).job.id);
        assertEquals(JobActivity.ActivityType.Billable, rows.get(0).type);
        assertNotNull(rows.get(0).startTime);
        assertNull(rows.get(0).endTime);

        // The second click closes the same row rather than adding one, with an end no earlier than
        // its start.
        click(row(activity, 0).findViewById(R.id.actionGroup));
        rows = activities();
        assertEquals(1, rows.size());
        assertNotNull(rows.get(0).endTime);
        assertTrue(rows.get(0).endTime >= rows.get(0).startTime);
    }

    @Test
    public void breakFromTheRowSetsAnExactAlarmAtItsEnd() {
        Job job = saveJob("Bakery", false);
        JobDashboardActivity activity = launch();
        // Clocked in first, so the 15-minute snooze in the actions row (position 1) has a running
        // entry to break.
        click(row(activity, 0).findViewById(R.id.actionGroup));
        long before = System.currentTimeMillis();
        click(row(activity, 1).findViewById(R.id.snooze15View));

        List<JobActivity> rows = activities();
        assertEquals(2, rows.size());
        assertNotNull("the work row is closed", rows.get(0).endTime);
        assertEquals(JobActivity.ActivityType.Break, rows.get(1).type);
        assertNull(rows.get(1).endTime);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The break end is an exact RTC_WAKEUP alarm fifteen minutes out, bounded by the times
        // read before and after the click, and its intent carries the job's Uri.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        long fifteen = TimeUnit.MINUTES.toMillis(15);
        assertTrue(alarm.getTriggerAtMs() >= before + fifteen && alarm.getTriggerAtMs() <= System.currentTimeMillis() + fifteen);
        assertEquals(ReminderSchema.JobSchema.JobUris.forJob(job.id), shadowOf(alarm.operation).getSavedIntent().getData());
    }

    @Test
    public void archiveRestoreAndDeleteFromTheRows() {
        Job job = saveJob("Bakery", false);
        // A weekly reminder is stored so the final delete can be checked for removing reminders as
        // well.
        component().getDao().getDatabase().runExclusive(
                new ReminderInsertTask(component().getDao(), Reminder.Companion.create(Reminder.ReminderType.Weekly, job)));
        JobDashboardActivity activity = launch();
        click(row(activity, 0).findViewById(R.id.actionGroup));
        // Clocking in and out leaves one closed entry in the entry row.
        click(row(activity, 0).findViewById(R.id.actionGroup));
        // An entry is deleted from its row.
        click(row(activity, 2).findViewById(R.id.deleteView));
        assertEquals(0, activities().size());
        // A new open entry is made so the final delete has an entry to take with the job.
        click(row(activity, 0).findViewById(R.id.actionGroup));

        // Archive from the header sets the stored flag and moves the count from the Active tab to
        // Archived.
        click(row(activity, 0).findViewById(R.id.archiveView));
        assertTrue(component().getCache().getJob(job.id).archived);
        assertEquals("0 Active", tabText(activity, 0));
        assertEquals("1 Archived", tabText(activity, 1));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // restoreView in the archived tab's header reverses it.
        click(row(activity, 0).findViewById(R.id.restoreView));
        assertFalse(component().getCache().getJob(job.id).archived);
        assertEquals("1 Active", tabText(activity, 0));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // Archived again and then deleted from the archived tab: the job, its entries and its
        // reminder are all gone.
        click(row(activity, 0).findViewById(R.id.archiveView));
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        click(row(activity, 0).findViewById(R.id.deleteView));
        assertNull(component().getCache().getJob(job.id));
        assertEquals("the job's entries and reminders go with it", 0, activities().size());
        assertEquals(0, component().getDao().findByJobId(job.id).size());
        // JobDeletedEvent reached the list.
        assertEquals("0 Archived", tabText(activity, 1));
        assertEquals(List.of(), shownJobs(activity));
    }

    @Test
    public void addJobStoresNameRateAndColour() {
        Context context = RuntimeEnvironment.getApplication();
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<JobAddActivity> controller = Robolectric.buildActivity(JobAddActivity.class, Intents.newJob(context)).setup();
        JobAddActivity activity = controller.get();
        // An empty name saves nothing and keeps the screen open.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // No job was stored by the empty-name save.
        assertEquals(0, component().getCache().countJobs(true));
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.nameView)).setText("Bakery");
        ((EditText) activity.findViewById(R.id.rateView)).setText("1250");
        // Tapping the colour row starts the picker; the test answers it with the third colour of
        // R.array.colors as a color query parameter on the job content Uri.
        click(activity.findViewById(R.id.colorGroup));
        Intent colorRequest = shadowOf(activity).getNextStartedActivity();
        assertEquals("easyhours.intent.action.JOB_COLOR", colorRequest.getAction());
        String colour = ColorHelper.formatHex(activity.getResources().getIntArray(R.array.colors)[2]);
        shadowOf(activity).receiveResult(colorRequest, Activity.RESULT_OK, new Intent().setData(
                ReminderSchema.JobSchema.getContentUri().buildUpon().appendQueryParameter("color", colour).build()));
        // The rate and the picked colour outlive a rotation.
        activity = controller.recreate().get();

        // The save after recreation returns RESULT_OK with the new job's id in the _id extra.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        long id = shadowOf(activity).getResultIntent().getLongExtra("_id", 0);
        Job saved = component().getCache().getJob(id);
        assertEquals("Bakery", saved.name);
        // 1250 typed is stored as 12.5, so the field holds hundredths.
        assertEquals(12.5, saved.rate, 1e-9);
        assertEquals(colour, saved.color);
    }

    @Test
    public void editJobSavesNameAndRateAtOnce() {
        Job job = saveJob("Bakery", false);
        // A rate of 1.15 shows as 115; saving it unchanged must keep exactly 1.15, checked with
        // zero tolerance.
        job.rate = 1.15;
        component().getCache().updateJob(job);
        Context context = RuntimeEnvironment.getApplication();
        JobEditActivity activity = Robolectric.buildActivity(JobEditActivity.class, Intents.editJob(context, job.id)).setup().get();
        EditText name = activity.findViewById(R.id.nameView);
        assertEquals("Bakery", name.getText().toString());
        name.setText("Library");
        // IME_ACTION_DONE on a field saves that field at once, with no save button involved.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EditText rate = activity.findViewById(R.id.rateView);
        // A rate left as shown is stored as it was.
        assertEquals("115", rate.getText().toString());
        rate.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1.15, component().getCache().getJob(job.id).rate, 0);
        // 2000 typed becomes 20.0.
        rate.setText("2000");
        rate.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Job saved = component().getCache().getJob(job.id);
        assertEquals("Library", saved.name);
        assertEquals(20.0, saved.rate, 1e-9);
    }

    @Test
    public void jobColourReturnsTheChosenColour() {
        Context context = RuntimeEnvironment.getApplication();
        int[] colors = context.getResources().getIntArray(R.array.colors);
        // An unsaved job whose colour is the first palette entry, passed to the picker through its
        // intent.
        Job job = new Job(0L, null, null, false, 0, ColorHelper.formatHex(colors[0]), 8191);
        JobColorActivity activity = Robolectric.buildActivity(JobColorActivity.class, Intents.jobColor(context, job)).setup().get();
        // The palette list is laid out by hand before the entry at position 3 is clicked.
        RecyclerView list = laidOut(activity.findViewById(R.id.colorsView));
        click(list.findViewHolderForAdapterPosition(3).itemView);
        // Navigating back returns the choice as the color query parameter on the result Uri, in
        // ColorHelper's hex form.
        activity.onNavigationClicked();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ColorHelper.formatHex(colors[3]), shadowOf(activity).getResultIntent().getData().getQueryParameter("color"));
    }

    /**
     * Clicks the secondary toolbar action, takes the newest dialog as the sheet and returns each
     * item's label in adapter order.
     */
    private static List<String> openAddSheet(JobDashboardActivity activity) {
        click(activity.findViewById(R.id.toolbarActionSecondaryView));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = laidOut(sheet.findViewById(R.id.listView));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            labels.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView)).getText().toString());
        }
        return labels;
    }

    @Test
    public void plusSheetOffersAddJobAndAddTime() {
        JobDashboardActivity activity = launch();
        // Time can be added only once a job exists.
        assertEquals(List.of("Add job"), openAddSheet(activity));
        // The first sheet is closed before the second one opens.
        ShadowDialog.getLatestDialog().dismiss();

        saveJob("Bakery", false);
        // After a job is saved, reopening lists both items, so the sheet's contents are built each
        // time it opens.
        assertEquals(List.of("Add job", "Add time entry"), openAddSheet(activity));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Position 0 is Add job.
        click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent started;
        do { // passes over the release notes that open on the first resume
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && !Intent.ACTION_INSERT.equals(started.getAction()));
        // Add job must start an ACTION_INSERT whose type is the job content type.
        assertNotNull(started);
        assertEquals(ReminderSchema.JobSchema.getContentType(), started.getType());
    }
}
