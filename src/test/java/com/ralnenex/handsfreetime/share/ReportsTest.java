/*
 * Exercises the weekly dashboard's sharing paths end to end under Robolectric. setUp stores two
 * jobs with entries in one week and one more in the next, registers activities in other packages
 * so the share sheet offers its targets, and opens the dashboard on that week. Helpers open the
 * sheet from the menu and tap rows by label, follow started activities past the release-notes
 * screen, and read report files back from file or FileProvider URIs. The email tests install a
 * WorkManager whose workers run only when the test calls them, and a loopback HTTP server answers
 * in place of the Gmail API.
 */
package com.ralnenex.handsfreetime.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.android.ex.chips.RecipientEditTextView;
import com.android.ex.chips.RecipientEntry;
import com.firebase.jobdispatcher.JobServiceWorker;
import com.ralnenex.handsfreetime.GoogleAuthUtilShadow;
import com.ralnenex.handsfreetime.GoogleSignInShadow;
import com.ralnenex.handsfreetime.PlayServicesShadow;
import com.ralnenex.handsfreetime.PrintManagerShadow;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.dashboard.WeeklyDashboardActivity;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import unnamed.AppComponent;
import unnamed.AppSettings;
import unnamed.Intents;
import unnamed.ShareKeys;
import unnamed.SoundUtilsKt;

/** Jobs E1-E7: a weekly dashboard's share sheet, its reports, email (account, sign-in, send), print and open-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Set in setUp; dashboard is kept as the controller so a test can pause and stop the screen,
     * while weekly is the activity it drives.
     */
    private Context context;
    private AppComponent component;
    private WeeklyDashboardActivity weekly;
    private ActivityController<WeeklyDashboardActivity> dashboard;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        component = SoundUtilsKt.getEasyHours(context).getComponent();
        Job alpha = job("Alpha");
        Job beta = job("Beta");
        // A fixed Tuesday at 9:00 in the default zone; clear() first zeroes every field, so
        // seconds and milliseconds are 0.
        Calendar tuesday = Calendar.getInstance();
        tuesday.clear();
        tuesday.set(2024, Calendar.MARCH, 12, 9, 0);
        long start = tuesday.getTimeInMillis();
        // The 120- and 45-minute entries fall in the dashboard's week; the 300-minute one is 7
        // days later, in the next week, so no report may show 5:00.
        entry(alpha, start, 120);
        entry(beta, start + 2 * 86400000L, 45);
        entry(alpha, start + 7 * 86400000L, 300);
        // a viewer for reports and a known mail app, so the sheet offers Open in and Email
        target(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.viewer");
        target(new Intent(Intent.ACTION_SEND).setType("text/html"), "com.example.viewer");
        target(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), "com.fsck.k9");
        dashboard = Robolectric.buildActivity(WeeklyDashboardActivity.class, Intents.weeklyDashboard(context, start, null, null, 8)).setup();
        weekly = dashboard.get();
        idle();
    }

    private Job job(String name) {
        Job job = new Job(0L, name, null, null, null, null, null, null, null, false, 100, false, 10.0, null);
        component.getCache().saveJob(job);
        return job;
    }

    private void entry(Job job, long start, int minutes) {
        // Billable entry whose end lies minutes * 60000 ms after its start, saved through the app
        // database helper.
        component.getAppDatabaseHelper().save(new JobActivity(0L, start, start + minutes * 60000L, false, false,
                JobActivity.ActivityType.Billable, null, job, null, null));
    }

    private void target(Intent intent, String pkg) throws Exception {
        // Registers an exported activity pkg.Main with a filter for this action and MIME type;
        // CATEGORY_DEFAULT is needed for an implicit startActivity to resolve to it.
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
        // commit, not apply, so the value is stored before the next share reads it.
        settings.sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /** Opens the share sheet from the menu and taps the item with this label (in the latest sheet). */
    private void share(String label) {
        shadowOf(weekly).clickMenuItem(R.id.action_share);
        idle();
        tap(label);
    }

    private static void tap(String label) {
        // Always the newest dialog, so a second sheet opened from the first is the one searched.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.listView);
        // Measured and laid out by hand at 1000 x 1000 so the RecyclerView creates its row views;
        // with no layout pass it has no children to search.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A null label taps the first row; otherwise the first row whose joined text contains
            // the label is clicked. With no match the loop ends and an AssertionError is thrown.
            if (label == null || text(list.getChildAt(i)).contains(label)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(label + " not in sheet");
    }

    private static String text(View view) {
        // Depth-first join of every TextView's text in the subtree, each followed by '|', so a
        // label is found wherever it sits in a row.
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
        // Idles before each read so a start posted to the looper has happened; release-note starts
        // are dropped, and the loop stops at the first other start or when none is left.
        do {
            idle();
            intent = shadowOf(weekly).getNextStartedActivity();
        } while (intent != null && "easyhours.intent.action.RELEASE_NOTE".equals(intent.getAction()));
        // Fails when nothing else was started; a null expected action matches an intent that has
        // no action.
        assertNotNull(intent);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** The report file behind a file: URI or this app's FileProvider URI (files-path "files"). */
    private String read(Uri uri) throws Exception {
        // A file: URI maps straight to its path; otherwise the part after /files/ is taken under
        // getFilesDir, so /files/reports/week.csv becomes filesDir/reports/week.csv.
        java.io.File file = "file".equals(uri.getScheme()) ? new java.io.File(uri.getPath())
                : new java.io.File(context.getFilesDir(), uri.getPath().substring("/files/".length()));
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** E1 + E7: Open in hands the week's CSV, then HTML, report as a FileProvider URI; amounts follow the settings. */
    @Test
    public void openInHandsTheWeeksReportWithRowsTotalsAndAmounts() throws Exception {
        setting("openInHtml", false);
        setting(AppSettings.shareAmountKey(), true);
        // Open in shows a second sheet of targets, and tap(null) takes its first row.
        share(context.getString(R.string.openIn));
        tap(null);
        Intent sent = next(Intent.ACTION_SEND);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The report comes on EXTRA_STREAM under this package's fileprovider authority, not as
        // inline text.
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + ".fileprovider", uri.getAuthority());
        String csv = read(uri);
        assertTrue(csv, csv.contains("\"Alpha\"") && csv.contains("\"Beta\"") && !csv.contains("5:00"));
        assertTrue(csv, csv.contains("\"2:00\"") && csv.contains("\"0:45\""));
        // Takes the text from the last quoted Total cell to the end of the file, so earlier totals
        // are not matched. 27.50 matches the week's 120 + 45 = 165 minutes at 10.00 an hour.
        String total = csv.substring(csv.lastIndexOf("\"" + context.getString(R.string.total) + "\",\""));
        assertTrue(total, total.contains("27.50"));

        // The same path with HTML on and amounts off gives a text/html report with neither the
        // week's 27.50 nor Alpha's 20.00 for its 2 hours.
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

    /**
     * OAuth scope that the signed-in accounts below hold or lack.
     */
    private static final String GMAIL_SEND = "https://www.googleapis.com/auth/gmail.send";

    /** WorkManager keeping its queue in memory on the calling thread; it starts no worker, the test runs them. */
    private void workManager() {
        Executor now = Runnable::run;
        TaskExecutor inline = new TaskExecutor() {
            @Override public void postToMainThread(Runnable runnable) { runnable.run(); }
            @Override public Executor getMainThreadExecutor() { return now; }
            @Override public void executeOnBackgroundThread(Runnable runnable) { runnable.run(); }
            @Override public Thread getBackgroundExecutorThread() { return Thread.currentThread(); }
            @Override public Executor getBackgroundExecutor() { return now; }
        };
        // The Configuration executor drops every runnable, so queued workers never start by
        // themselves; setDelegate makes this instance the one getInstance returns.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, new Configuration.Builder().setExecutor(runnable -> { }).build(), inline, true));
    }

    /** The queued work of this worker class. */
    private static WorkSpec queued(Class<?> worker) {
        // Returns the first spec whose worker class name matches, and throws when none is queued.
        androidx.work.impl.model.WorkSpecDao specs = WorkManagerImpl.getInstance().getWorkDatabase().workSpecDao();
        for (String id : specs.getAllWorkSpecIds()) {
            if (specs.getWorkSpec(id).workerClassName.equals(worker.getName())) return specs.getWorkSpec(id);
        }
        throw new AssertionError(worker + " not queued");
    }

    private static WorkerParameters parameters(Data input) {
        // A fresh random work id, the given input, no tags, run attempt 0 and an inline executor;
        // the last two arguments are null.
        return new WorkerParameters(UUID.randomUUID(), input, new ArrayList<String>(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null);
    }

    /** Runs the worker off the main thread, whose looper delivers its service connection. */
    private static ListenableWorker.Result run(Worker worker) throws Exception {
        // The main thread keeps idling its looper every 5 ms while doWork runs on the new thread;
        // get() rethrows anything doWork threw, wrapped in ExecutionException.
        FutureTask<ListenableWorker.Result> work = new FutureTask<>(worker::doWork);
        new Thread(work).start();
        while (!work.isDone()) {
            idle();
            Thread.sleep(5);
        }
        return work.get();
    }

    /** The next activity started for a result (skipping the dashboard's release-notes screen); forgets the others started. */
    private static ShadowActivity.IntentForResult request(Activity screen) {
        ShadowActivity.IntentForResult request;
        do {
            // Pops requests until one is not the release-notes screen; clearing afterwards keeps
            // later lookups from seeing starts made before this point.
            request = shadowOf(screen).getNextStartedActivityForResult();
        } while ("easyhours.intent.action.RELEASE_NOTE".equals(request.intent.getAction()));
        shadowOf(screen).clearNextStartedActivities();
        return request;
    }

    private static File file(String uri) {
        // Turns a URI string from the worker's input into a File by its path.
        return new File(Uri.parse(uri).getPath());
    }

    /** E1 + E2 + E5: the email screen refuses a send with no recipient; a send queues the email job with the body files and the attachment; the job hands it to EmailWorker, which sends it through the Gmail API and deletes the files. */
    @Test
    @Config(shadows = {PlayServicesShadow.class, GoogleAuthUtilShadow.class, GoogleSignInShadow.class},
            instrumentedPackages = {PlayServicesShadow.CLASS, GoogleAuthUtilShadow.CLASS, GoogleSignInShadow.CLASS})
    public void sentEmailIsQueuedAndSentThroughGmail() throws Exception {
        // Installed before sharing so the email job is queued in this test's WorkManager.
        workManager();
        setting(AppSettings.shareCsvKey(), true);
        setting(AppSettings.shareHtmlKey(), true);
        share(context.getString(R.string.email));
        // The started intent with no action wraps the email screen's intent in EXTRA_INTENT; its
        // EXTRA_STREAM file is the attachment, and its CSV is kept to compare with the part that
        // gets sent.
        Intent email = next(null).getParcelableExtra(Intent.EXTRA_INTENT);
        File attachment = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String csv = read(Uri.fromFile(attachment));
        shadowOf(AccountManager.get(context)).addAccount(new Account("me@example.com", "com.google"));
        // With no account chosen the picker opens; cancelling it closes the screen.
        shadowOf(AccountManager.get(context)).addAuthenticator("com.google");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // With no from or token extras the screen asks for an account first, and request() takes
        // that picker request.
        EmailActivity picking = Robolectric.buildActivity(EmailActivity.class, email).setup().get();
        shadowOf(picking).receiveResult(request(picking).intent, Activity.RESULT_CANCELED, null);
        assertTrue(picking.isFinishing());
        // With an account and token already in the intent, the next screen opens ready to write.
        email.putExtra(ShareKeys.KEYS.getFromKey(), "me@example.com");
        email.putExtra(ShareKeys.KEYS.getTokenKey(), "token");
        EmailActivity screen = Robolectric.buildActivity(EmailActivity.class, email).setup().get();
        idle();
        RecipientEditTextView to = screen.findViewById(R.id.toView);
        // An empty To field must keep the screen open and show the recipient error dialog.
        to.setText("");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(context.getString(R.string.recipientError), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // as the contacts picker does: a chip for the address
        to.addRecipient(RecipientEntry.constructTopLevelEntry("Bob", 10, "bob@example.com", 0, null, -1L, null, -1L, (String) null, true, null));
        idle();
        shadowOf(screen).clickMenuItem(R.id.action_send);
        idle();

        // Sending queues a JobServiceWorker with a tag starting with emailtask rather than sending
        // the email directly.
        WorkSpec job = queued(JobServiceWorker.class);
        assertTrue(WorkManagerImpl.getInstance().getWorkDatabase().workTagDao().getTagsForWorkSpecId(job.id).stream().anyMatch(tag -> tag.startsWith("emailtask")));
        EmailService service = Robolectric.buildService(EmailService.class).create().get();
        // A bind to EmailService is answered with this service's binder, so the worker's
        // connection reaches it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(context, EmailService.class), service.onBind(null));
        // Once the job has run, an EmailWorker is queued whose input names the attachment and the
        // HTML and text body files.
        assertEquals(ListenableWorker.Result.success(), run(new JobServiceWorker(context, parameters(job.input))));

        Data send = queued(EmailWorker.class).input;
        assertEquals(Uri.fromFile(attachment).toString(), send.getStringArray("attachments")[0]);
        // The attachment and both body files must exist before sending and be gone afterwards.
        File[] files = {attachment, file(send.getString("html")), file(send.getString("text"))};
        for (File file : files) {
            assertTrue(file.exists());
        }
        List<String> requests = new ArrayList<>();
        List<String> bodies = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the method, path and Authorization header of each request, inflates a gzip body
        // before keeping it, and answers with a JSON message id.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            java.io.InputStream body = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) body = new java.util.zip.GZIPInputStream(body);
            bodies.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"id\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            // gmailRootUrl sends the worker's API calls to the loopback server; the finally stops
            // the server even when the send fails.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("gmailRootUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            // The account holds the gmail.send scope, so the worker sends instead of returning
            // retry as the next test's worker does.
            GoogleSignInShadow.account = GoogleSignInShadow.signedInAccount("me@example.com", GMAIL_SEND);
            assertEquals(ListenableWorker.Result.success(), new EmailWorker(context, parameters(send)).doWork());
        } finally {
            server.stop(0);
        }
        assertEquals(List.of("POST /gmail/v1/users/me/messages/send Bearer " + GoogleAuthUtilShadow.TOKEN), requests);
        // The message travels base64url-encoded in the JSON field raw; it is parsed back with
        // JavaMail to check the recipient and body part 1, the attachment.
        byte[] raw = Base64.getUrlDecoder().decode(new JSONObject(bodies.get(0)).getString("raw"));
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw));
        assertEquals(new InternetAddress("bob@example.com"), message.getRecipients(Message.RecipientType.TO)[0]);
        Part part = ((Multipart) message.getContent()).getBodyPart(1);
        assertEquals(attachment.getName(), part.getFileName());
        assertEquals(csv, new String(part.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }
    }

    /** E3: EmailAuthActivity forwards the email screen's intent with the picked account and its token; with no account, "share another way" sends the report text. */
    @Test
    @Config(shadows = {PlayServicesShadow.class, GoogleAuthUtilShadow.class},
            instrumentedPackages = {PlayServicesShadow.CLASS, GoogleAuthUtilShadow.CLASS})
    public void emailAuthForwardsAccountAndTokenOrSharesAnotherWay() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(context)).addAccount(new Account("me@example.com", "com.google"));
        // AsyncTasks run inline, so the token lookup after the account pick completes during the
        // idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        share(context.getString(R.string.email));
        // Sharing by email starts the authorization screen with an intent that has no action.
        Intent authorize = next(null);
        EmailAuthActivity auth = Robolectric.buildActivity(EmailAuthActivity.class, authorize).setup().get();
        ShadowActivity.IntentForResult picker = request(auth);
        // The picker answers with the account name; the screen then starts EmailActivity carrying
        // that name and the token.
        shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        idle();
        Intent email = shadowOf(auth).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), email.getComponent().getClassName());
        assertEquals(GoogleAuthUtilShadow.TOKEN, email.getStringExtra(ShareKeys.KEYS.getTokenKey()));
        assertEquals("me@example.com", email.getStringExtra(ShareKeys.KEYS.getFromKey()));
        assertTrue(auth.isFinishing());

        // the picker cancelled: the error view's "share another way" hands the CSV text to another app
        share(context.getString(R.string.email));
        // A second share opens a fresh authorization screen, this time with its picker cancelled.
        auth = Robolectric.buildActivity(EmailAuthActivity.class, next(null)).setup().get();
        picker = request(auth);
        shadowOf(auth).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        auth.findViewById(R.id.sendView).performClick();
        Intent sent = next(Intent.ACTION_SEND);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("\"Alpha\""));
    }

    /** E4: EmailWorker with nobody signed in retries and posts the -300 notification; the screen it opens answers RESULT_OK only for a sign-in granted gmail.send. */
    @Test
    @Config(shadows = {PlayServicesShadow.class, GoogleSignInShadow.class},
            instrumentedPackages = {PlayServicesShadow.CLASS, GoogleSignInShadow.CLASS})
    public void chooseAccountNeedsTheGmailSendScope() throws Exception {
        // The static account is shared across tests, so it is reset before each use.
        GoogleSignInShadow.account = null;
        dashboard.pause().stop(); // the app out of sight, so the notification is not shown in it
        // Only a recipient is given; with nobody signed in the worker returns retry and posts
        // notification -300, whose content intent opens the account chooser.
        Data send = new Data.Builder().putString("to", "bob@example.com").build();
        assertEquals(ListenableWorker.Result.retry(), new EmailWorker(context, parameters(send)).doWork());
        idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent choose = shadowOf(shadowOf(notifications).getNotification(-300).contentIntent).getSavedIntent();
        // The empty scope list is a sign-in that lacks gmail.send: it yields RESULT_CANCELED, the
        // one with the scope RESULT_OK, and the screen finishes in both cases.
        for (String[] scopes : new String[][] {{}, {GMAIL_SEND}}) {
            GoogleSignInShadow.account = null;
            ChooseEmailAccountActivity screen = Robolectric.buildActivity(ChooseEmailAccountActivity.class, choose).setup().get();
            ShadowActivity.IntentForResult signIn = request(screen);
            // as the Play services sign-in screen answers
            GoogleSignInShadow.account = GoogleSignInShadow.signedInAccount("me@example.com", scopes);
            shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
            assertTrue(screen.isFinishing());
            assertEquals(scopes.length == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(screen).getResultCode());
        }
        // An account signed in before is taken as it is only when it holds the scope.
        for (String[] scopes : new String[][] {{}, {GMAIL_SEND}}) {
            GoogleSignInShadow.account = GoogleSignInShadow.signedInAccount("me@example.com", scopes);
            ChooseEmailAccountActivity screen = Robolectric.buildActivity(ChooseEmailAccountActivity.class, choose).setup().get();
            // With a prior sign-in, setup alone finishes the screen only when the account already
            // holds gmail.send; otherwise it stays open for a new sign-in.
            assertEquals(scopes.length != 0, screen.isFinishing());
        }
    }

    private static WebView webView(View view) {
        // Depth-first, returning the first WebView found, or null when the subtree has none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** E6: Print lays the week's HTML report out in the dashboard's web view and hands it to PrintManager; the older path's print screen opens the Cloud Print dialog page. */
    @Test
    @Config(shadows = PrintManagerShadow.class)
    public void printHandsTheReportToThePrintManager() throws Exception {
        // jobs is static, so it is cleared to count only this test's print job.
        PrintManagerShadow.jobs.clear();
        share(context.getString(R.string.print));
        WebView page = webView(weekly.getWindow().getDecorView());
        // The report was loaded as base64 data, so it is decoded before checking for both jobs.
        String html = new String(android.util.Base64.decode(shadowOf(page).getLastLoadData().data, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Alpha") && html.contains("Beta"));
        // Finishing the page load starts printing; the half-second idle lets any delayed step
        // reach PrintManager.
        shadowOf(page).getWebViewClient().onPageFinished(page, "data:text/html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, PrintManagerShadow.jobs.size());

        // before KitKat: a PNG of the page sent to PrintDialogActivity, as ShareComposer sends it
        File png = new File(context.getFilesDir(), "shared/reports/week.png");
        // An empty PNG file is enough here: the print screen is checked only for the page it loads
        // and the title its JavaScript bridge returns.
        png.getParentFile().mkdirs();
        png.createNewFile();
        Intent print = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TITLE, "Week")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png))
                .setComponent(new ComponentName(context, PrintDialogActivity.class));
        PrintDialogActivity screen = Robolectric.buildActivity(PrintDialogActivity.class, print).setup().get();
        WebView dialog = screen.findViewById(R.id.webView);
        assertEquals("https://www.google.com/cloudprint/dialog.html", shadowOf(dialog).getLastLoadedUrl());
        // The bridge registered as AndroidPrintDialog returns the EXTRA_TITLE given in the intent.
        assertEquals("Week", ((PrintDialogActivity.CloudPrintBridge) shadowOf(dialog).getJavascriptInterface("AndroidPrintDialog")).getTitle());
    }
}
