package com.ralnenex.handsfreetime.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.dashboard.WeeklyDashboardActivity;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import unnamed.AppComponent;
import unnamed.AppSettings;
import unnamed.Intents;
import unnamed.ShareKeys;
import unnamed.SoundUtilsKt;

/** Issue 11, jobs E1, E2, E7: a weekly dashboard's share sheet, its reports, the email screen and open-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private Context context;
    private AppComponent component;
    private WeeklyDashboardActivity weekly;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        component = SoundUtilsKt.getEasyHours(context).getComponent();
        Job alpha = job("Alpha");
        Job beta = job("Beta");
        Calendar tuesday = Calendar.getInstance();
        tuesday.clear();
        tuesday.set(2024, Calendar.MARCH, 12, 9, 0);
        long start = tuesday.getTimeInMillis();
        entry(alpha, start, 120);
        entry(beta, start + 2 * 86400000L, 45);
        entry(alpha, start + 7 * 86400000L, 300);
        // a viewer for reports and a known mail app, so the sheet offers Open in and Email
        target(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.viewer");
        target(new Intent(Intent.ACTION_SEND).setType("text/html"), "com.example.viewer");
        target(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), "com.fsck.k9");
        weekly = Robolectric.buildActivity(WeeklyDashboardActivity.class, Intents.weeklyDashboard(context, start, null, null, 8)).setup().get();
        idle();
    }

    private Job job(String name) {
        Job job = new Job(0L, name, null, null, null, null, null, null, null, false, 100, false, 10.0, null);
        component.getCache().saveJob(job);
        return job;
    }

    private void entry(Job job, long start, int minutes) {
        component.getAppDatabaseHelper().save(new JobActivity(0L, start, start + minutes * 60000L, false, false,
                JobActivity.ActivityType.Billable, null, job, null, null));
    }

    private void target(Intent intent, String pkg) throws Exception {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(intent.getAction(), intent.getType());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        android.content.pm.ActivityInfo info = shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        info.exported = true;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(info);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setting(String key, boolean value) {
        AppSettings settings = component.getSettings();
        settings.sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /** Opens the share sheet from the menu and taps the item with this label (in the latest sheet). */
    private void share(String label) {
        shadowOf(weekly).clickMenuItem(R.id.action_share);
        idle();
        tap(label);
    }

    private static void tap(String label) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.listView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label == null || text(list.getChildAt(i)).contains(label)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(label + " not in sheet");
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The next activity the dashboard started with this action (skipping its own release-notes screen). */
    private Intent next(String action) {
        Intent intent;
        do {
            idle();
            intent = shadowOf(weekly).getNextStartedActivity();
        } while (intent != null && "easyhours.intent.action.RELEASE_NOTE".equals(intent.getAction()));
        assertNotNull(intent);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** The report file behind a file: URI or this app's FileProvider URI (files-path "files"). */
    private String read(Uri uri) throws Exception {
        java.io.File file = "file".equals(uri.getScheme()) ? new java.io.File(uri.getPath())
                : new java.io.File(context.getFilesDir(), uri.getPath().substring("/files/".length()));
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** E1 + E7: Open in hands the week's CSV, then HTML, report as a FileProvider URI; amounts follow the settings. */
    @Test
    public void openInHandsTheWeeksReportWithRowsTotalsAndAmounts() throws Exception {
        setting("openInHtml", false);
        setting(AppSettings.shareAmountKey(), true);
        share(context.getString(R.string.openIn));
        tap(null);
        Intent sent = next(Intent.ACTION_SEND);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + ".fileprovider", uri.getAuthority());
        String csv = read(uri);
        assertTrue(csv, csv.contains("\"Alpha\"") && csv.contains("\"Beta\"") && !csv.contains("5:00"));
        assertTrue(csv, csv.contains("\"2:00\"") && csv.contains("\"0:45\""));
        String total = csv.substring(csv.lastIndexOf("\"" + context.getString(R.string.total) + "\",\""));
        assertTrue(total, total.contains("27.50"));

        setting("openInHtml", true);
        setting(AppSettings.shareAmountKey(), false);
        share(context.getString(R.string.openIn));
        tap(null);
        sent = next(Intent.ACTION_SEND);
        assertEquals("text/html", sent.getType());
        String html = read((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(html, html.contains("Alpha") && html.contains("Beta") && html.contains("2:00") && !html.contains("5:00"));
        assertFalse(html, html.contains("27.50") || html.contains("20.00"));
    }

    /** E1 + E2: Email builds the report files into an EmailActivity intent; the screen refuses a send with no recipient and accepts one with a recipient chip. */
    @Test
    public void emailRefusesWithoutRecipientAndSendsWithOne() throws Exception {
        setting(AppSettings.shareCsvKey(), true);
        setting(AppSettings.shareHtmlKey(), true);
        share(context.getString(R.string.email));
        Intent auth = next(null);
        assertEquals(EmailAuthActivity.class.getName(), auth.getComponent().getClassName());
        Intent email = auth.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
        Uri csv = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(read(csv).contains("\"Alpha\""));
        assertTrue(read((Uri) email.getParcelableExtra(Intent.EXTRA_HTML_TEXT)).contains("Beta"));

        shadowOf(AccountManager.get(context)).addAccount(new Account("me@example.com", "com.google"));
        email.putExtra(ShareKeys.KEYS.getFromKey(), "me@example.com");
        email.putExtra(ShareKeys.KEYS.getTokenKey(), "token");
        EmailActivity screen = Robolectric.buildActivity(EmailActivity.class, email).setup().get();
        idle();
        TextView to = screen.findViewById(R.id.toView);
        to.setText("");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(context.getString(R.string.recipientError), ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // as the contacts picker does: a chip for the address
        ((com.android.ex.chips.RecipientEditTextView) to).addRecipient(com.android.ex.chips.RecipientEntry.constructTopLevelEntry(
                "Bob", 10, "bob@example.com", 0, null, -1L, null, -1L, (String) null, true, null));
        idle();
        shadowOf(screen).clickMenuItem(R.id.action_send);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
