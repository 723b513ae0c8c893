/*
 * Exercises the storage classes the app component joins on one database: LocationDao for jobs,
 * JobActivityStore for entries and clock in/out, TagDao for tags and LocationReminderStore for
 * reminders. setUp takes them all from one component and keeps the HoursDatabase behind
 * JobActivityStore for raw queries. newJob and entry save through the stores and return the saved
 * objects for later use. tagIds reads an entry's tag links back as plain ids. Tag, reminder and
 * overlap work goes through task objects run with runExclusive or runShared, while the other calls
 * go straight to the stores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Reminder;
import com.ralnenex.handsfreetime.model.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The data layer as the component joins it: jobs (A4, A5), clock in/out (A2), entries and their day (B1, D1), overlap and split (B3, B4), tags (C1, C2). */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private HoursDatabase db;
    private LocationDao jobs;
    private JobActivityStore activities;
    private TagDao tags;
    private LocationReminderStore reminders;

    @Before
    public void setUp() {
        AppComponent component = SoundUtilsKt.getEasyHours(RuntimeEnvironment.getApplication()).getComponent();
        jobs = component.getCache();
        activities = component.getAppDatabaseHelper();
        tags = component.getPreferenceStore();
        reminders = component.getDao();
        db = activities.getDatabase();
    }

    /** A fixed day (5 March 2024, local time) at the given hour. */
    private static long at(int dayOffset, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() zeroes minutes, seconds and milliseconds, so at(0, 0) and at(1, 0) are
        // consecutive local midnights bounding 5 March.
        c.set(2024, Calendar.MARCH, 5 + dayOffset, hour, 0);
        return c.getTimeInMillis();
    }

    private Job newJob(String name) {
        Job job = new Job();
        job.name = name;
        jobs.saveJob(job);
        return job;
    }

    private JobActivity entry(Job job, long start, long end, Set<Tag> tagSet) {
        JobActivity activity = new JobActivity();
        activity.job = job;
        activity.startTime = start;
        activity.endTime = end;
        // Every entry gets the same note, so a split can be checked to carry the note into the new
        // part.
        activity.note = "note";
        activity.tags = tagSet;
        activities.save(activity);
        return activity;
    }

    private Set<Long> tagIds(long activityId) {
        Set<Long> ids = new HashSet<>();
        // Ids are compared rather than Tag objects, so the checks do not rest on how Tag defines
        // equality.
        for (Tag tag : activities.findTagsForActivity(activityId)) {
            ids.add(tag.id);
        }
        return ids;
    }

    @Test
    public void jobInsertArchiveRestoreDelete() {
        // Lists the schema's table names from sqlite_master. bindColumns has nothing to do because
        // readItem reads column 0 by index.
        Set<String> tables = db.runQuery("sqlite_master", new String[]{"name"}, "type=?", new String[]{"table"},
                null, null, new EntityDescriptor.CursorSetLoader<>(new EntityDescriptor.CursorReader<String>() {
                    @Override public void bindColumns(Cursor cursor) { }
                    @Override public String readItem(Cursor cursor) { return cursor.getString(0); }
                }));
        // containsAll tolerates extra tables the platform or SQLite adds of their own.
        assertTrue(tables.containsAll(Arrays.asList("location", "locationActivity", "locationReminder", "tag", "jobActivityTag")));

        Job job = newJob("Office");
        assertTrue(job.id > 0);
        assertEquals("Office", jobs.getJob(job.id).name);
        Reminder reminder = new Reminder();
        reminder.job = job;
        reminder.message = "go home";
        // The reminder and the entry below give the job dependents, so the delete at the end can
        // be checked to take them with it.
        reminders.getDatabase().runExclusive(new ReminderInsertTask(reminders, reminder));
        entry(job, at(0, 9), at(0, 17), null);
        assertEquals(1, reminders.findByJobId(job.id).size());

        // Archive and restore each return the number of rows changed, 1 here. getJobs(false)
        // leaves archived jobs out, so it is empty while the job is archived.
        assertEquals(1, jobs.archiveJob(job));
        assertTrue(jobs.getJob(job.id).archived);
        assertTrue(jobs.getJobs(false).isEmpty());
        assertEquals(1, jobs.restoreJob(job));
        assertFalse(jobs.getJob(job.id).archived);
        assertEquals(1, jobs.getJobs(false).size());

        // After the delete no reminder is found for the job's id and the entry count is zero, so
        // the job's dependents go with it.
        assertEquals(1, jobs.deleteJob(job));
        assertNull(jobs.getJob(job.id));
        assertTrue(reminders.findByJobId(job.id).isEmpty());
        assertEquals(0, activities.count());
    }

    @Test
    public void clockInOutAndActivitiesOfADay() {
        Job job = newJob("Shop");
        // A start returns true when it opens a running entry, which then has a start time and no
        // end.
        assertTrue(activities.insertStartTimeForAction(ActivityAction.Companion.start(job.id), false, true));
        JobActivity running = activities.findRunningActivity(job.id);
        assertNotNull(running.startTime);
        assertNull(running.endTime);
        // A second start of the same type while one runs is ignored.
        assertFalse(activities.insertStartTimeForAction(ActivityAction.Companion.start(job.id), false, true));

        // The stop closes the running entry. A second stop finds nothing running and returns
        // false.
        assertTrue(activities.insertEndTimeForAction(ActivityAction.Companion.stop(job.id), false, true));
        assertNull(activities.findRunningActivity(job.id));
        JobActivity closed = activities.findWithTags(running.id);
        assertTrue(closed.endTime >= closed.startTime);
        assertFalse(activities.insertEndTimeForAction(ActivityAction.Companion.stop(job.id), false, true));

        // Only the 9–12 entry lies between midnight 5 March and midnight 6 March. The previous
        // day's entry and the one clocked in at the present time fall outside.
        entry(job, at(-1, 9), at(-1, 17), null);
        entry(job, at(0, 9), at(0, 12), null);
        Set<JobActivity> day = activities.findActivities(new long[]{job.id}, at(0, 0), at(1, 0), null, null, true);
        assertEquals(1, day.size());
        JobActivity found = day.iterator().next();
        assertEquals(at(0, 9), (long) found.startTime);
        // The found entry comes back with its job loaded, name included.
        assertEquals("Shop", found.job.name);
    }

    @Test
    public void overlapFoundAndSplitAroundBreak() {
        Job job = newJob("Site");
        Tag tag = new Tag(0L, "urgent");
        // The tag is inserted first so it has an id when the entry links it.
        tags.database.runExclusive(new InsertTagTask<>(tags, tag));
        JobActivity saved = entry(job, at(0, 9), at(0, 17), new HashSet<>(Arrays.asList(tag)));

        // The query asks about 12:00–13:00 against the 9–17 entry. The last argument is an entry
        // id to leave out: 0 finds the entry, while saved.id excludes the entry itself, as when it
        // is being edited.
        Set<? extends JobActivity> overlapping = db.runShared(new OverlappingActivitiesQuery(activities, at(0, 12), at(0, 13), job.id, 0L));
        assertEquals(1, overlapping.size());
        assertTrue(db.runShared(new OverlappingActivitiesQuery(activities, at(0, 12), at(0, 13), job.id, saved.id)).isEmpty());
        // An entry that only touches the end is no overlap.
        assertTrue(db.runShared(new OverlappingActivitiesQuery(activities, at(0, 17), at(0, 18), job.id, 0L)).isEmpty());

        // Cutting 12–13 out of 9–17 returns 1 and leaves two entries, 9–12 and 13–17. The new
        // second part keeps the note and the tag link.
        assertEquals(1, activities.splitActivity(overlapping.iterator().next(), at(0, 12), at(0, 13)));
        // The index checks below take the returned set's iteration order to be start-time order.
        List<JobActivity> day = new ArrayList<>(activities.findActivities(new long[]{job.id}, at(0, 0), at(1, 0), null, null, true));
        assertEquals(2, day.size());
        assertEquals(at(0, 9), (long) day.get(0).startTime);
        assertEquals(at(0, 12), (long) day.get(0).endTime);
        assertEquals(at(0, 13), (long) day.get(1).startTime);
        assertEquals(at(0, 17), (long) day.get(1).endTime);
        assertEquals("note", day.get(1).note);
        assertEquals(new HashSet<>(Arrays.asList(tag.id)), tagIds(day.get(1).id));
    }

    @Test
    public void tagsLinkAndUnlink() {
        Job job = newJob("Home");
        Tag a = new Tag(0L, "a");
        Tag b = new Tag(0L, "b");
        Tag c = new Tag(0L, "c");
        for (Tag tag : Arrays.asList(a, b, c)) {
            tags.database.runExclusive(new InsertTagTask<>(tags, tag));
        }
        assertEquals(3, tags.count());

        // Tags reloaded with getById and the in-memory b and c objects both end up linked by id.
        JobActivity activity = entry(job, at(0, 9), at(0, 17), new HashSet<>(Arrays.asList(tags.getById(a.id), tags.getById(b.id))));
        assertEquals(new HashSet<>(Arrays.asList(a.id, b.id)), tagIds(activity.id));
        activity.tags = new HashSet<>(Arrays.asList(b, c));
        // The update replaces the link set rather than adding to it: a's link is gone and c's is
        // new.
        assertEquals(1, activities.update(activity));
        assertEquals(new HashSet<>(Arrays.asList(b.id, c.id)), tagIds(activity.id));

        // Deleting a tag removes only that tag's links, also when an entry has the same id.
        assertEquals(a.id, activity.id);
        // The task returns the rows deleted, 1 for the tag. Since a was no longer linked, b and c
        // stay; deleting b then leaves only c.
        assertEquals(1, (int) tags.database.runExclusive(new DeleteTagTask<Integer>(tags, a)));
        assertEquals(new HashSet<>(Arrays.asList(b.id, c.id)), tagIds(activity.id));
        tags.database.runExclusive(new DeleteTagTask<Integer>(tags, b));
        assertEquals(new HashSet<>(Arrays.asList(c.id)), tagIds(activity.id));

        // Deleting the entry removes its links.
        assertEquals(1, activities.delete(activity));
        // Reading links under the deleted entry's old id finds none.
        assertTrue(tagIds(activity.id).isEmpty());
    }
}
