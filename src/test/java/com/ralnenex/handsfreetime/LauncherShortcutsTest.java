/*
 * Checks the launcher's static shortcuts end to end. It finds the launcher activity, reads the
 * shortcuts XML that its meta-data names, and starts the activity each shortcut's intent points
 * to. Each started screen must stay open and show the shortcut's short label in its toolbar title.
 * The Add Time screen must also save an entry starting at 9:00 today. The ids must come out in the
 * declared order.
 */
package com.ralnenex.handsfreetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.widget.TextView;

import com.ralnenex.handsfreetime.activity.JobActivityActivity;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import unnamed.AppComponent;
import unnamed.SoundUtilsKt;

/** The launcher's static shortcuts, read from the resource that the manifest names on the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutsTest {
    /**
     * The component comes from the running application, so the cache and database the test writes
     * to are the ones the started activities read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppComponent component = SoundUtilsKt.getEasyHours(context).getComponent();

    @Test
    public void eachShortcutOpensItsScreen() throws Exception {
        // Saved before any shortcut screen starts, so every screen opens with at least one job
        // present.
        Job job = new Job(0L, "Bakery", null, null, null, null, null, null, null, false, 100, false, 10.0, null);
        component.getCache().saveJob(job);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityInfo launcher = context.getPackageManager().getActivityInfo(launch.getComponent(), PackageManager.GET_META_DATA);
        // The resource id is the launcher activity's meta-data entry android.app.shortcuts.
        XmlResourceParser parser = context.getResources().getXml(launcher.metaData.getInt("android.app.shortcuts"));
        List<String> ids = new ArrayList<>();
        String label = null;
        // Walks the XML events in document order: a shortcut tag records its id and label, and the
        // intent tag inside it is then checked against the label just read.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "shortcut".equals(parser.getName())) {
                ids.add(parser.getAttributeValue("http://schemas.android.com/apk/res/android", "shortcutId"));
                label = context.getString(parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "shortcutShortLabel", 0));
            } else if (event == XmlPullParser.START_TAG && "intent".equals(parser.getName())) {
                // parseIntent reads the intent element from the parser's current position,
                // including its action and target component.
                Intent intent = Intent.parseIntent(context.getResources(), parser, parser);
                assertEquals("easyhours.intent.action.SHORTCUT", intent.getAction());
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                // Idling runs posted main-thread work, so an activity that finishes itself in a
                // later step shows up as finishing here.
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(activity.isFinishing());
                assertEquals(label, ((TextView) activity.findViewById(R.id.toolbarTitleView)).getText().toString());
                if (activity instanceof JobActivityActivity) {
                    // Add Time opens on today (9:00-17:00) and saves there.
                    shadowOf(activity).clickMenuItem(R.id.action_save);
                    // The first stored JobActivity is taken as the one just saved; Add Time is the
                    // only shortcut screen that saves here.
                    JobActivity saved = component.getAppDatabaseHelper().getDatabase().queryAll(JobActivity.class).iterator().next();
                    Calendar start = Calendar.getInstance();
                    start.setTimeInMillis(saved.startTime);
                    assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
                    // Only the day of the year and the hour are compared, both against the
                    // device's current calendar.
                    assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
                }
            }
        }
        // The ids must appear in the same order as the shortcut tags in the resource.
        assertEquals(Arrays.asList("addTime", "weekly", "monthly", "custom", "chart"), ids);
    }
}
