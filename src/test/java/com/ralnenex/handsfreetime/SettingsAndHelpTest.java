package com.ralnenex.handsfreetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.ralnenex.handsfreetime.share.ReportColorActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import unnamed.AppSettings;
import unnamed.Intents;
import unnamed.SoundUtilsKt;

/** Settings screens, help and release notes, and the two maintenance jobs (issue 17). */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppSettings settings = SoundUtilsKt.getEasyHours(context).getComponent().getSettings();

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static final JobParameters JOB = new JobParameters() {
        @Override public String getTag() { return "job"; }
        @Override public Bundle getExtras() { return new Bundle(); }
    };

    /** K3: the default currency is listed first and a picked one is stored on leaving. */
    @Test
    public void currencyListStartsWithDefaultAndStoresChoice() {
        ChooseCurrencyActivity activity = start(ChooseCurrencyActivity.class, Intents.chooseCurrency(context));
        assertEquals(AppSettings.defaultCurrencyCode(), activity.getCurrencies()[0].getCountryCode());
        RecyclerView list = activity.findViewById(R.id.listView);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.onNavigationClicked();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getCurrencies()[1], settings.getLocaleCurrency());
    }

    /** L2: the notes open after a resume on first run (for a result) and after an update, not once seen. */
    @Test
    public void releaseNotesOpenOnceAfterUpdate() {
        Intent general = new Intent("easyhours.intent.action.GENERAL_PREFERENCE").setPackage(context.getPackageName());
        Activity host = Robolectric.buildActivity(GeneralPreferencesActivity.class, general).setup().get();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertNotNull(shadowOf(host).getNextStartedActivityForResult());
        Intent notes = shadowOf(host).getNextStartedActivity();
        ReleaseNoteActivity release = start(ReleaseNoteActivity.class, notes);
        assertTrue(((TextView) release.findViewById(R.id.textView)).getText().toString().startsWith("What's new"));

        Robolectric.buildActivity(GeneralPreferencesActivity.class, general).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        settings.put(settings.sharedPreferences, "whatsNewVersion", "0.9");
        host = Robolectric.buildActivity(GeneralPreferencesActivity.class, general).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(notes.getAction(), shadowOf(host).getNextStartedActivity().getAction());
        assertFalse(settings.isFirstRun());
    }

    /** L1 and L3: help shows the version, the stored rating count and update state; it opens the acknowledgements. */
    @Test
    public void helpShowsVersionAndOpensAcknowledgements() {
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

    /** K2 and K4: a switch row click stores the flipped value; the picked report colour is stored. */
    @Test
    public void preferenceSwitchesAndReportColorAreStored() {
        Intent general = new Intent("easyhours.intent.action.GENERAL_PREFERENCE").setPackage(context.getPackageName());
        GeneralPreferencesActivity prefs = start(GeneralPreferencesActivity.class, general);
        prefs.findViewById(R.id.vibrateEnabledGroup).performClick();
        assertFalse(((SwitchCompat) prefs.findViewById(R.id.vibrateEnabledView)).isChecked());
        assertFalse(settings.isVibrationEnabled());
        assertTrue(settings.isNotificationsEnabled());
        assertTrue(settings.isLedEnabled());

        ReportColorActivity colors = start(ReportColorActivity.class, Intents.reportColor(context));
        RecyclerView list = colors.findViewById(R.id.colorsView);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        colors.onNavigationClicked();
        assertEquals(colors.getColors()[2], android.graphics.Color.parseColor(settings.getReportColor()));
    }

    /** L5: the updater stores the store version and rating count read from the listing page. */
    @Test
    public void updaterStoresVersionAndRatingCount() throws Exception {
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
            server.stop(0);
        }
        assertEquals("2.5", settings.getUpdateVersion());
        assertEquals(4321, settings.getRatingCount());
        assertTrue(settings.sharedPreferences.contains(AppSettings.lastCheckKey()));
    }

    /** M4: the storage job removes files older than two days, keeps newer ones, and drops external /hft. */
    @Test
    public void storageTaskRemovesOnlyStaleFiles() throws Exception {
        StorageTaskService service = Robolectric.buildService(StorageTaskService.class).create().get();
        long now = System.currentTimeMillis();
        File stale = new File(service.cacheManager.getSharedDirectory2(), "stale.csv");
        File fresh = new File(service.cacheManager.getTmpDirectory2(), "fresh.txt");
        File external = new File(Environment.getExternalStorageDirectory(), "hft/new.txt");
        for (File file : new File[] {stale, fresh, external}) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        stale.setLastModified(now - TimeUnit.HOURS.toMillis(50));
        fresh.setLastModified(now - TimeUnit.HOURS.toMillis(46));
        assertEquals(JobService.RESULT_SUCCESS, service.onRunJob(JOB));
        assertFalse(stale.exists());
        assertTrue(fresh.exists());
        assertFalse(external.exists());
    }
}
