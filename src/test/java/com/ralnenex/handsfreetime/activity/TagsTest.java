/*
 * Drives the tags screen end to end under Robolectric against the app's real store: helpers write
 * jobs, tags and entries directly, open screens with full lifecycle setup, find list rows by title
 * and tap them, then the tests read entries back from the store to check which tags were saved.
 * Three flows are covered: picking tags for one entry and handing them back to its edit screen,
 * creating and deleting tags, and applying tags to every entry in a time range, optionally limited
 * to one job.
 */
package com.ralnenex.handsfreetime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppComponent;
import unnamed.Intents;
import unnamed.JobActivityStore;
import unnamed.ReminderSchema;
import unnamed.SoundUtilsKt;

/** Jobs C1-C3: the tags screen picking, creating, deleting and applying tags. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {
    /**
     * Each test gets a fresh instance, so these three are looked up once per test from the running
     * application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppComponent component = SoundUtilsKt.getEasyHours(context).getComponent();
    private final JobActivityStore store = component.getAppDatabaseHelper();

    /**
     * Saves through the cache with id 0; tests read the job's id after this call, for example to
     * limit a range to one job.
     */
    private Job job(String name) {
        Job job = new Job(0L, name, null, null, null, null, null, null, null, false, 100, false, 0.0, null);
        component.getCache().saveJob(job);
        return job;
    }

    private Tag tag(String name) {
        Tag tag = new Tag(0L, name);
        // The store's insert result becomes the tag's id, which later comparisons of tag sets and
        // query parameters rely on.
        tag.id = component.getPreferenceStore().database.insert2(tag);
        return tag;
    }

    /** Hours of yesterday; 24 and more fall on today. */
    private static long at(int hour) {
        // Calendar is lenient, so hours past 23 roll into the next day: at(24) is today 00:00 and
        // at(32) is today 08:00.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private JobActivity entry(Job job, int from, int to, Tag... tags) {
        JobActivity activity = new JobActivity(0L, at(from), at(to), false, false, JobActivity.ActivityType.Billable,
                null, job, null, new HashSet<>(Arrays.asList(tags)));
        // Entries are written straight to the store, so screens opened afterwards see them as
        // existing data.
        store.save(activity);
        return activity;
    }

    private Set<Tag> tagsOf(JobActivity activity) {
        // Reloads from the store so the check sees what was saved, not the tags still held by the
        // in-memory entry.
        return store.findWithTags(activity.id).tags;
    }

    private static Set<Tag> set(Tag... tags) {
        return new HashSet<>(Arrays.asList(tags));
    }

    private List<String> tagNames() {
        List<String> names = new ArrayList<>();
        for (Tag tag : component.getPreferenceStore().getAll()) {
            names.add(tag.name);
        }
        return names;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // once this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(Activity screen, String name) {
        // Idling the main looper first lets pending list updates run; only rows currently attached
        // to the RecyclerView are searched, and a missing name fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.titleView)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void toggle(Activity screen, String name) {
        ((SwipeLayout) row(screen, name).findViewById(R.id.swipe)).getSurfaceView().performClick();
    }

    @Test
    public void pickTagsForEntry() {
        // C1: from the tag row of "Change My Time"; the picked tags come back and the entry keeps them.
        Tag site = tag("site");
        Tag home = tag("home");
        JobActivity stored = entry(job("Office"), 8, 17, site);
        JobActivityActivity edit = open(JobActivityActivity.class, Intents.editActivity(context, stored.id, null));
        edit.findViewById(R.id.tagGroup).performClick();
        // Captures the intent the edit screen launched for a result, so it can be opened here and
        // answered later.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        TagsActivity tags = open(TagsActivity.class, new Intent(pick));
        toggle(tags, "home");
        tags.onNavigationClicked();
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        Intent result = shadowOf(tags).getResultIntent();
        // Already attached and newly picked tags both come back, in the order site then home, as
        // repeated query parameters of the result's data URI.
        assertEquals(Arrays.asList(String.valueOf(site.id), String.valueOf(home.id)),
                result.getData().getQueryParameters(ReminderSchema.JobActivityTag.getTagIdColumn()));

        // Feeding the result back before saving is what moves the picked tags into the edit
        // screen; without it the save would keep only site.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, result);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals(set(site, home), tagsOf(stored));
    }

    @Test
    public void createAndDeleteTags() {
        // C2: the text field and the delete icon of the tags screen.
        Tag site = tag("Site");
        JobActivity stored = entry(job("Office"), 8, 17, site);
        // Opened for one stored entry, so deleting a tag below must also remove it from that
        // entry.
        TagsActivity tags = open(TagsActivity.class, Intents.activityTags(context, stored));
        EditText field = tags.findViewById(R.id.textView);
        View add = tags.findViewById(R.id.actionView);
        // A name that differs from a stored one only in case is refused, and the text stays.
        field.setText("site");
        add.performClick();
        assertEquals("site", field.getText().toString());
        // The tag prefix does not get into a name.
        field.setText("#Road");
        add.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(Arrays.asList("Road", "Site"), tagNames());

        row(tags, "Site").findViewById(R.id.deleteView).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Arrays.asList("Road"), tagNames());
        // The deleted tag no longer appears on the entry that carried it.
        assertEquals(Collections.emptySet(), tagsOf(stored));
    }

    @Test
    public void applyTagsToPeriod() {
        // C3: "Apply tags" of a dashboard showing all jobs for yesterday.
        Tag site = tag("site");
        Tag road = tag("road");
        JobActivity office = entry(job("Office"), 8, 12, site);
        Job shopJob = job("Shop");
        JobActivity shop = entry(shopJob, 13, 17);
        JobActivity today = entry(job("Depot"), 32, 33);
        // The range runs from yesterday 00:00 to today 00:00, so the Depot entry at today
        // 08:00-09:00 falls outside and the count shows 2.
        TagsActivity tags = open(TagsActivity.class, Intents.tags(context, at(0), at(24), null));
        assertEquals(context.getResources().getQuantityString(R.plurals.activitiesCount, 2, 2),
                ((TextView) tags.findViewById(R.id.itemsView)).getText().toString());
        toggle(tags, "road");
        shadowOf(tags).clickMenuItem(R.id.action_save);
        // Applying adds to what an entry already has: Office keeps site and gains road, while Shop
        // goes from no tags to road.
        assertEquals(set(site, road), tagsOf(office));
        assertEquals(set(road), tagsOf(shop));
        assertEquals(set(), tagsOf(today));
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        assertTrue(tags.isFinishing());

        // From one job's dashboard only that job's entries get the tags.
        tags = open(TagsActivity.class, Intents.tags(context, at(0), at(24), shopJob.id));
        assertEquals(context.getResources().getQuantityString(R.plurals.activitiesCount, 1, 1),
                ((TextView) tags.findViewById(R.id.itemsView)).getText().toString());
        toggle(tags, "site");
        shadowOf(tags).clickMenuItem(R.id.action_save);
        assertEquals(set(site, road), tagsOf(office));
        assertEquals(set(site, road), tagsOf(shop));

        // Without an end, the range is the day from the start.
        String day = ((TextView) tags.findViewById(R.id.rangeView)).getText().toString();
        // No end time is passed; the range label must still match the one shown for at(0) to
        // at(24).
        tags = open(TagsActivity.class, Intents.tags(context, at(0), null, shopJob.id));
        assertEquals(day, ((TextView) tags.findViewById(R.id.rangeView)).getText().toString());
    }
}
