/*
 * Checks two app-wide services through a real PersonalizeActivity: the week-start setting that
 * screen writes and RangeOfWeek reads, and the event bus behind
 * NotificationHelper.showNotification. personalize first resolves Intents.personalize through the
 * package manager, so an intent aimed at another screen fails that assertion instead of launching.
 * shows walks a view tree looking for a given text. That is how the second test tells a
 * notification shown inside the screen from one posted to the system.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnenex.handsfreetime.PersonalizeActivity;
import com.ralnenex.handsfreetime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

/** App-wide services: settings shared between callers (K1, D2) and the event bus (I6). */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppComponent component = SoundUtilsKt.getEasyHours(context).getComponent();

    /**
     * clear() drops the current time's fields, so only the given day and hour remain, with minutes
     * at zero. In May 2024 the 15th is a Wednesday, the 13th the Monday before it and the 11th the
     * Saturday.
     */
    private static long may2024(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, day, hour, 0);
        return c.getTimeInMillis();
    }

    /**
     * Depth-first search for a TextView whose text equals the string. contentEquals compares
     * against any CharSequence, and a view that is not a ViewGroup ends the recursion because the
     * loop condition fails at once.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private ActivityController<PersonalizeActivity> personalize() {
        Intent intent = Intents.personalize(context);
        assertEquals(PersonalizeActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() runs create, start and resume, so the controller holds a resumed screen that the
        // bus test can later pause.
        return Robolectric.buildActivity(PersonalizeActivity.class, intent).setup();
    }

    /** K1 writes the week start, the week ranges of the dashboards (D2) read it; minus wraps. */
    @Test
    public void weekStartSetOnPersonalizeIsReadByWeekRanges() {
        // Starting from Sunday makes each click's result known: plus goes to Monday, then two
        // minuses go Monday, Sunday, Saturday, showing that minus wraps below Sunday.
        component.getSettings().setFirstDayOfWeek(Calendar.SUNDAY);
        PersonalizeActivity activity = personalize().get();
        TextView weekStart = activity.findViewById(R.id.weekStart);
        long wednesday = may2024(15, 10);

        activity.findViewById(R.id.weekStartPlusView).performClick();
        assertEquals("Monday", weekStart.getText().toString());
        // With Monday first, the week holding Wednesday 15 May starts at Monday 13 May midnight.
        // With Saturday first, it starts at Saturday 11 May.
        assertEquals(may2024(13, 0), new RangeOfWeek(context, wednesday).getStartMillis());

        activity.findViewById(R.id.weekStartMinusView).performClick();
        activity.findViewById(R.id.weekStartMinusView).performClick();
        assertEquals("Saturday", weekStart.getText().toString());
        assertEquals(may2024(11, 0), new RangeOfWeek(context, wednesday).getStartMillis());
    }

    /**
     * I6: a notification posted on the bus goes to the resumed screen (registered by its
     * lifecycleCallbacks); once it is paused nobody takes it, so NotificationHelper shows it. A post
     * from another thread is delivered on the main thread.
     */
    @Test
    public void busEventReachesResumedScreenOnlyAndOnTheMainThread() throws Exception {
        final NotificationHelper helper = component.getNotificationHelper();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        ActivityController<PersonalizeActivity> screen = personalize();

        // The resumed screen takes the posted event, so the text shows in its view tree and the
        // notification manager stays empty.
        helper.showNotification(context, null, 7, "Clocked in", System.currentTimeMillis());
        // Idling the main looper runs the queued delivery before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(screen.get().getWindow().getDecorView(), "Clocked in"));
        assertEquals(0, notifications.size());

        // Once paused, the screen no longer takes bus events, so the next post must fall through
        // to a system notification with id 7.
        screen.pause();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                helper.showNotification(context, null, 7, "Clocked out", System.currentTimeMillis());
            }
        });
        worker.start();
        worker.join();
        // join ensures the worker has posted, yet the count is still zero because delivery waits
        // on the main looper. Only after idle() does the notification appear.
        assertEquals(0, notifications.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        assertEquals("Clocked out", shadowOf(notifications.getNotification(7)).getContentText().toString());
    }
}
