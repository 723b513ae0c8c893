/*
 * Drives the settings, help, release-note and rating screens, plus the updater and storage job
 * services, through Robolectric. Each test then checks both what the screens show and what
 * AppSettings has stored. The helpers do four things: check that an intent resolves to the
 * intended activity, launch the job list as the launcher would, open the drawer through the
 * toolbar button while drawing frames, and flatten a view tree's visible text into a
 * pipe-separated string that the assertions search. All tests read and write the one AppSettings
 * held by the application's component.
 */
package com.ralnenex.handsfreetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.ralnenex.handsfreetime.dashboard.DailyDashboardActivity;
import com.ralnenex.handsfreetime.job.JobDashboardActivity;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.share.EmailAuthActivity;
import com.ralnenex.handsfreetime.share.ReportColorActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import unnamed.AppSettings;
import unnamed.CalendarRanges;
import unnamed.Intents;
import unnamed.SoundUtilsKt;

/** Settings screens, help and release notes, and the two maintenance jobs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {

    /**
     * Settings come from the component of the application Robolectric creates for each test, so
     * values stored here are the ones the screens read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppSettings settings = SoundUtilsKt.getEasyHours(context).getComponent().getSettings();

    /**
     * First asserts that the intent resolves through the package manager to exactly this class, so
     * a wrong action or manifest entry fails here rather than being hidden by starting the class
     * directly. It then sets the activity up through resume and runs pending main-looper work.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The job list as the launcher starts it, with release notes and first run behind it. */
    private JobDashboardActivity launch() {
        // Marking first run and the release notes as done keeps those screens from opening over
        // the list, so callers get the job list itself.
        settings.markFirstRunDone();
        settings.markWhatsNewSeen();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        JobDashboardActivity activity = Robolectric.buildActivity(JobDashboardActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the drawer from the toolbar, taps the row with this title and returns what it started. */
    private static Intent drawer(Activity activity, String title) {
        View root = activity.getWindow().getDecorView();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button is picked out as a child ImageButton with no id; every such child
        // is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton && toolbar.getChildAt(i).getId() == View.NO_ID) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // the drawer slides in as frames are drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty frames of 16 ms give about 640 ms of animation time. Each frame is drawn so that
        // the drawer's layout and slide actually run.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
        RecyclerView list = activity.findViewById(R.id.navigationListView);
        // Scrolls to the last row so rows near the bottom of the drawer get laid out, since only
        // attached child views are searched below.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first row whose visible text contains the title wins, so a title that is a
            // substring of an earlier row's text would pick that row.
            if (text(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                // One second of idling lets the drawer close and any posted start run before the
                // started intent is read; null comes back if the row started nothing.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // The message carries the drawer's visible text to show what was there instead.
        throw new AssertionError(title + " not in drawer: " + text(list));
    }

    /**
     * Depth first, this appends each visible TextView's text followed by '|', then recurses into
     * children; a row holding "Alpha" and "2h" yields "Alpha|2h|". Visibility is checked only on
     * the TextView itself, not on its parents.
     */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static MaterialDialog dialog() {
        // Returns null when no dialog was shown; a latest dialog of another type throws
        // ClassCastException.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Minimal parameters for the job services: the tag is "job", and each getExtras call returns a
     * new empty Bundle.
     */
    private static final JobParameters JOB = new JobParameters() {
        @Override public String getTag() { return "job"; }
        @Override public Bundle getExtras() { return new Bundle(); }
    };

    /** K1: settings made through the personalize screen's views are the ones the dashboards and reports read. */
    @Test
    public void personalizedSettingsReachTheDashboards() {
        Job job = new Job(0L, "Alpha", null, null, null, null, null, null, null, false, 100, false, 10.0, null);
        SoundUtilsKt.getEasyHours(context).getComponent().getCache().saveJob(job);
        // Eight hours after the start of the day that truncateToDay gives for null. The entry then
        // lasts 122 minutes (2 h 2 min), which the last check expects to read "2h" right after the
        // job name under the hours style and rounding chosen below.
        long start = CalendarRanges.CalendarUtil.truncateToDay((Long) null).getTimeInMillis() + TimeUnit.HOURS.toMillis(8);
        SoundUtilsKt.getEasyHours(context).getComponent().getAppDatabaseHelper().save(new JobActivity(0L, start,
                start + TimeUnit.MINUTES.toMillis(122), false, false, JobActivity.ActivityType.Billable, null, job, null, null));

        // Reaches the personalize screen as a user would: launch the job list, tap Personalize in
        // the drawer, and start the intent that tap produced.
        PersonalizeActivity personalize = start(PersonalizeActivity.class, drawer(launch(), "Personalize"));
        ((TabLayout) personalize.findViewById(R.id.hoursStyleTabLayout)).getTabAt(1).select();
        // Two taps on the plus button must leave the rounding reading "5 min".
        personalize.findViewById(R.id.roundToPlusView).performClick();
        personalize.findViewById(R.id.roundToPlusView).performClick();
        assertEquals("5 min", ((TextView) personalize.findViewById(R.id.roundToView)).getText().toString());
        ((EditText) personalize.findViewById(R.id.nameView)).setText("  Ada Lovelace \t");
        ((EditText) personalize.findViewById(R.id.nameView)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The name is stored with its surrounding spaces and tab trimmed once the Done editor
        // action fires.
        assertEquals("Ada Lovelace", settings.getName());
        // A tap on the row, not the switch, flips the sound setting, which is expected to start
        // enabled.
        personalize.findViewById(R.id.soundEnabledGroup).performClick();
        assertFalse(settings.isSoundEnabled());
        // Restarting with the same intent checks that the chosen hours style tab was stored, not
        // just shown.
        PersonalizeActivity reopened = start(PersonalizeActivity.class, personalize.getIntent());
        assertEquals(1, ((TabLayout) reopened.findViewById(R.id.hoursStyleTabLayout)).getSelectedTabPosition());

        DailyDashboardActivity daily = start(DailyDashboardActivity.class, Intents.dailyDashboard(context, start, null, null, 8));
        String shown = text(daily.findViewById(android.R.id.content));
        // The shown text doubles as the failure message, so a mismatch prints what the screen had.
        assertTrue(shown, shown.contains("Alpha|2h|"));
    }

    /** K3: the default currency is listed first and a picked one is stored on leaving. */
    @Test
    public void currencyListStartsWithDefaultAndStoresChoice() {
        ChooseCurrencyActivity activity = start(ChooseCurrencyActivity.class, Intents.chooseCurrency(context));
        // Index 0 must be the default currency; the tap below then picks position 1, which the
        // final check matches against index 1.
        assertEquals(AppSettings.defaultCurrencyCode(), activity.getCurrencies()[0].getCurrencyCode());
        RecyclerView list = activity.findViewById(R.id.listView);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Leaving through the navigation button is what the next two checks expect to set
        // RESULT_OK and store the choice.
        activity.onNavigationClicked();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getCurrencies()[1], settings.getLocaleCurrency());
    }

    /** L2: the notes open after a resume on first run (for a result) and after an update, not once seen. */
    @Test
    public void releaseNotesOpenOnceAfterUpdate() {
        Intent general = new Intent("easyhours.intent.action.GENERAL_PREFERENCE").setPackage(context.getPackageName());
        Activity host = Robolectric.buildActivity(GeneralPreferencesActivity.class, general).setup().get();
        // 250 ms lets the delayed first-run start happen. The queue should then hold one activity
        // started for a result, followed by the release notes as a plain start, and the two calls
        // below consume them in that order.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertNotNull(shadowOf(host).getNextStartedActivityForResult());
        Intent notes = shadowOf(host).getNextStartedActivity();
        ReleaseNoteActivity release = start(ReleaseNoteActivity.class, notes);
        assertTrue(((TextView) release.findViewById(R.id.textView)).getText().toString().startsWith("What's new"));

        // A second start after the notes were shown must start nothing. This is checked on the
        // application's shadow because the activity is not kept.
        Robolectric.buildActivity(GeneralPreferencesActivity.class, general).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Storing an older whatsNewVersion makes the notes due again on the next start, and by
        // then isFirstRun is expected to be false.
        settings.put(settings.sharedPreferences, "whatsNewVersion", "0.9");
        host = Robolectric.buildActivity(GeneralPreferencesActivity.class, general).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(notes.getAction(), shadowOf(host).getNextStartedActivity().getAction());
        assertFalse(settings.isFirstRun());
    }

    /** L1 and L3: help shows the version, the stored rating count and update state; it opens the acknowledgements. */
    @Test
    public void helpShowsVersionAndOpensAcknowledgements() {
        // The stored count 1234 is expected back grouped as "1,234". With the stored version set
        // to "1.0", the update row is expected to be gone.
        settings.put(settings.sharedPreferences, AppSettings.ratingCountKey(), 1234);
        settings.put(settings.sharedPreferences, AppSettings.versionKey(), "1.0");
        HelpActivity help = start(HelpActivity.class, Intents.help(context));
        assertEquals("1.0 (1)", ((TextView) help.findViewById(R.id.versionView)).getText().toString());
        assertEquals("1,234", ((TextView) help.findViewById(R.id.rateView)).getText().toString());
        assertEquals(View.GONE, help.findViewById(R.id.updateView).getVisibility());

        help.findViewById(R.id.acknowledgementsView).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        AcknowledgementActivity notes = start(AcknowledgementActivity.class, intent);
        assertTrue(((TextView) notes.findViewById(R.id.textView)).getText().toString().startsWith("Acknowledgements"));
    }

    /** L4: the rating prompt falls due a week after first use; its rate button opens the store's rating link. */
    @Test
    public void ratingPromptComesDueAndOpensTheRatingLink() {
        // Registers an exported store activity that handles market: view intents, so the rate link
        // resolves to it and its component can be compared.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        ActivityInfo info = shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
        info.exported = true;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
        long today = CalendarRanges.CalendarUtil.truncateToDay((Long) null).getTimeInMillis();

        // The first launch shows no prompt and sets the rating date to seven days after the start
        // of today.
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(CalendarRanges.CalendarUtil.addField(today, Calendar.DATE, 7).getTimeInMillis(), (long) settings.getRatingDate());

        // Setting the remind date to today is what makes the next launch show the prompt.
        settings.put(settings.sharedPreferences, AppSettings.getRemindDateKey(), today);
        JobDashboardActivity dashboard = launch();
        assertEquals(context.getString(R.string.loveApp), dialog().getContentView().getText().toString());
        // Each positive tap changes what the latest dialog shows, so dialog() is read again after
        // it.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(context.getString(R.string.rateAppMessage), dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent rate = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(context.getString(R.string.rateURL, context.getPackageName()), rate.getDataString());
        assertEquals(store, rate.getComponent());
        // Rating pushes the next rating date 365 days past the start of today.
        assertEquals(CalendarRanges.CalendarUtil.addField(today, Calendar.DATE, 365).getTimeInMillis(), (long) settings.getRatingDate());
    }

    /** L6: Help's feedback button wraps a plain-text mail to the feedback address in the email authorization screen. */
    @Test
    public void feedbackMailGoesThroughEmailAuthorization() {
        HelpActivity help = start(HelpActivity.class, Intents.help(context));
        help.findViewById(R.id.feedbackView).performClick();
        Intent authorize = shadowOf(help).getNextStartedActivity();
        // The mail intent itself travels inside the authorization intent as EXTRA_INTENT.
        assertEquals(EmailAuthActivity.class.getName(), context.getPackageManager().resolveActivity(authorize, 0).activityInfo.name);
        Intent mail = authorize.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", mail.getType());
        assertEquals(context.getString(R.string.feedbackEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject must contain the version followed by " feedback", and it is also the failure
        // message.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(" 1.0 feedback"));
    }

    /** K2 and K4: a switch row click stores the flipped value; the picked report colour is stored. */
    @Test
    public void preferenceSwitchesAndReportColorAreStored() {
        Intent general = new Intent("easyhours.intent.action.GENERAL_PREFERENCE").setPackage(context.getPackageName());
        GeneralPreferencesActivity prefs = start(GeneralPreferencesActivity.class, general);
        // A tap on the row flips the vibrate switch from on to off and stores that, while
        // notifications and LED stay on.
        prefs.findViewById(R.id.vibrateEnabledGroup).performClick();
        assertFalse(((SwitchCompat) prefs.findViewById(R.id.vibrateEnabledView)).isChecked());
        assertFalse(settings.isVibrationEnabled());
        assertTrue(settings.isNotificationsEnabled());
        assertTrue(settings.isLedEnabled());

        ReportColorActivity colors = start(ReportColorActivity.class, Intents.reportColor(context));
        RecyclerView list = colors.findViewById(R.id.colorsView);
        // Position 2 in the list must match index 2 of getColors(); the stored colour string is
        // parsed back to an int for the comparison.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        colors.onNavigationClicked();
        assertEquals(colors.getColors()[2], android.graphics.Color.parseColor(settings.getReportColor()));
    }

    /** L5: the updater stores the store version and rating count read from the listing page. */
    @Test
    public void updaterStoresVersionAndRatingCount() throws Exception {
        // A minimal listing page carrying the schema.org microdata the updater reads. The version
        // text " 2.5 " is padded and is expected back trimmed as "2.5". The rating count is
        // expected from the content attribute, 4321, not the displayed "4,321".
        String page = "<html><body><div itemscope=\"itemscope\" itemtype=\"http://schema.org/MobileApplication\" role=\"main\">"
                + "<div itemprop=\"softwareVersion\"> 2.5 </div>"
                + "<div itemprop=\"aggregateRating\" itemscope=\"itemscope\" itemtype=\"http://schema.org/AggregateRating\">"
                + "<span itemprop=\"ratingCount\" content=\"4321\">4,321</span></div></div></body></html>";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/store/apps/details", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            UpdaterTaskService service = Robolectric.buildService(UpdaterTaskService.class).create().get();
            assertEquals(JobService.RESULT_SUCCESS, service.onRunJob(JOB));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }
        assertEquals("2.5", settings.getUpdateVersion());
        assertEquals(4321, settings.getRatingCount());
        // A successful check also records when it last ran.
        assertTrue(settings.sharedPreferences.contains(AppSettings.lastCheckKey()));
    }

    /** M4: the storage job removes files older than two days, keeps newer ones, and drops external /hft. */
    @Test
    public void storageTaskRemovesOnlyStaleFiles() throws Exception {
        StorageTaskService service = Robolectric.buildService(StorageTaskService.class).create().get();
        long now = System.currentTimeMillis();
        // One file goes in the service's shared directory, one in its tmp directory, and one in an
        // hft folder on external storage.
        File stale = new File(service.cacheManager.getSharedDirectory2(), "stale.csv");
        File fresh = new File(service.cacheManager.getTmpDirectory2(), "fresh.txt");
        File external = new File(Environment.getExternalStorageDirectory(), "hft/new.txt");
        for (File file : new File[] {stale, fresh, external}) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        // 50 hours is past the two-day (48 h) limit and 46 hours is inside it, so only stale goes;
        // the external hft file is removed even though it is new.
        stale.setLastModified(now - TimeUnit.HOURS.toMillis(50));
        fresh.setLastModified(now - TimeUnit.HOURS.toMillis(46));
        assertEquals(JobService.RESULT_SUCCESS, service.onRunJob(JOB));
        assertFalse(stale.exists());
        assertTrue(fresh.exists());
        assertFalse(external.exists());
    }
}
