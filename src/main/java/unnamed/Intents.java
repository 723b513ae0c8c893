/*
 * Builds the Intents the app uses to open its own screens, to run job-tracking actions in
 * JobActionService, and to reach outside targets such as system settings, a store listing, a FAQ
 * page or an email composer. Most builders pin the intent to the caller's package and carry the
 * target as a content URI: a single job or activity URI when an id is known, otherwise the
 * collection URI, with filters such as start and end times added as query parameters named by
 * schema columns. The private helpers jobUri and emailAuthorizeIntent are shared by several
 * builders. No mutable state is kept, so the methods can be called in any order.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.job.JobActionService;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Reminder;
import com.ralnenex.handsfreetime.model.Tag;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// Methods taking an int mask reset each parameter whose bit is set to its default value.
public final class Intents {
    /**
     * Single shared instance; every builder below is static and does not read it.
     */
    public static final Intents INSTANCE = new Intents();

    /**
     * Private so the only instance is INSTANCE.
     */
    private Intents() {
    }

    public static boolean isDrilldown(Intent intent) {
        // Tests only whether the extra is present, not its value, so an intent holding the
        // drilldown extra set to false still counts as a drilldown. A null intent gives false.
        return intent != null ? intent.hasExtra("easyhours.intent.extra.DRILLDOWN") : false;
    }

    public static Intent putDrilldown(Intent intent) {
        // Pairs with isDrilldown; the extra is stored as true, though only the presence of its key
        // is checked later.
        return intent.putExtra("easyhours.intent.extra.DRILLDOWN", true);
    }

    public static boolean isShortcut(Intent intent) {
        // A null intent compares the constant to null and gives false rather than throwing.
        return Intrinsics.areEqual("easyhours.intent.action.SHORTCUT", intent != null ? intent.getAction() : null);
    }

    /**
     * Mask bits map by position: 0b10 clears startTimeSecs, 0b100 clears jobId, and 0b1000
     * replaces packageName with the context's own. For example, mask 0b1010 keeps jobId but drops
     * the start time and targets this app's package. Bit 0b1 is not tested.
     */
    public static Intent dailyDashboard(Context context, Long startTimeSecs, Long jobId, String packageName, int mask) {
        if ((mask & 0b10) != 0) {
            startTimeSecs = null;
        }
        if ((mask & 0b100) != 0) {
            jobId = null;
        }
        if ((mask & 0b1000) != 0) {
            packageName = context.getPackageName();
        }
        // A null jobId gives the job collection URI, meaning the dashboard is not limited to one
        // job.
        Uri uri = jobUri(jobId);
        if (startTimeSecs != null) {
            Uri.Builder builder = uri.buildUpon();
            // For example, jobId 42 with startTimeSecs 3600 yields the URI for job 42 with the
            // start-time column as key and "3600" as value; without a start time the URI is left
            // bare.
            uri = builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn(), String.valueOf(startTimeSecs.longValue())).build();
        }
        Intent intent = new Intent("easyhours.intent.action.DAILY_DASHBOARD").setPackage(packageName);
        return intent.setDataAndType(uri, ReminderSchema.JobSchema.getContentType());
    }

    /**
     * Same mask layout and URI construction as dailyDashboard; only the action differs, so the
     * receiving screen picks the weekly view.
     */
    public static Intent weeklyDashboard(Context context, Long startTimeSecs, Long jobId, String packageName, int mask) {
        if ((mask & 0b10) != 0) {
            startTimeSecs = null;
        }
        if ((mask & 0b100) != 0) {
            jobId = null;
        }
        if ((mask & 0b1000) != 0) {
            packageName = context.getPackageName();
        }
        Uri uri = jobUri(jobId);
        if (startTimeSecs != null) {
            Uri.Builder builder = uri.buildUpon();
            uri = builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn(), String.valueOf(startTimeSecs.longValue())).build();
        }
        Intent intent = new Intent("easyhours.intent.action.WEEKLY_DASHBOARD").setPackage(packageName);
        return intent.setDataAndType(uri, ReminderSchema.JobSchema.getContentType());
    }

    /**
     * Same mask layout and URI construction as dailyDashboard, with the monthly action.
     */
    public static Intent monthlyDashboard(Context context, Long startTimeSecs, Long jobId, String packageName, int mask) {
        if ((mask & 0b10) != 0) {
            startTimeSecs = null;
        }
        if ((mask & 0b100) != 0) {
            jobId = null;
        }
        if ((mask & 0b1000) != 0) {
            packageName = context.getPackageName();
        }
        Uri uri = jobUri(jobId);
        if (startTimeSecs != null) {
            Uri.Builder builder = uri.buildUpon();
            uri = builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn(), String.valueOf(startTimeSecs.longValue())).build();
        }
        Intent intent = new Intent("easyhours.intent.action.MONTHLY_DASHBOARD").setPackage(packageName);
        return intent.setDataAndType(uri, ReminderSchema.JobSchema.getContentType());
    }

    /**
     * Takes no job or time filter, so it always uses the job collection URI and this app's
     * package.
     */
    public static Intent yearlyDashboard(Context context) {
        String packageName = context.getPackageName();
        Uri uri = jobUri((Long) null);
        Intent intent = new Intent("easyhours.intent.action.YEARLY_DASHBOARD").setPackage(packageName);
        return intent.setDataAndType(uri, ReminderSchema.JobSchema.getContentType());
    }

    /**
     * Because of the extra endTimeSecs parameter, the bits shift by one place compared with the
     * other dashboards: 0b10 start, 0b100 end, 0b1000 jobId, 0b10000 package.
     */
    public static Intent customDashboard(Context context, Long startTimeSecs, Long endTimeSecs, Long jobId, String packageName, int mask) {
        if ((mask & 0b10) != 0) {
            startTimeSecs = null;
        }
        if ((mask & 0b100) != 0) {
            endTimeSecs = null;
        }
        if ((mask & 0b1000) != 0) {
            jobId = null;
        }
        if ((mask & 0b10000) != 0) {
            packageName = context.getPackageName();
        }
        Uri uri = jobUri(jobId);
        // The range is written only when both ends are given; with just one of them, neither is
        // added and the URI carries no time filter. tags() handles the two times separately
        // instead.
        if (startTimeSecs != null && endTimeSecs != null) {
            Uri.Builder builder = uri.buildUpon();
            Uri.Builder startBuilder = builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn(), String.valueOf(startTimeSecs.longValue()));
            uri = startBuilder.appendQueryParameter(ReminderSchema.JobActivitySchema.getEndTimeColumn(), String.valueOf(endTimeSecs.longValue())).build();
        }
        Intent intent = new Intent("easyhours.intent.action.CUSTOM_DASHBOARD").setPackage(packageName);
        return intent.setDataAndType(uri, ReminderSchema.JobSchema.getContentType());
    }

    /**
     * Like yearlyDashboard, it always uses the unfiltered job collection URI.
     */
    public static Intent chartDashboard(Context context) {
        String packageName = context.getPackageName();
        Uri uri = jobUri((Long) null);
        Intent intent = new Intent("easyhours.intent.action.CHART_DASHBOARD").setPackage(packageName);
        return intent.setDataAndType(uri, ReminderSchema.JobSchema.getContentType());
    }

    public static Intent dashboardFilter(Context context) {
        String packageName = context.getPackageName();
        return new Intent("easyhours.intent.action.DASHBOARD_FILTER").setPackage(packageName);
    }

    public static Intent personalize(Context context) {
        String packageName = context.getPackageName();
        return new Intent("easyhours.intent.action.PERSONALIZE").setPackage(packageName);
    }

    public static Intent reportColor(Context context) {
        String packageName = context.getPackageName();
        return new Intent("easyhours.intent.action.REPORT_COLOR").setPackage(packageName);
    }

    public static Intent newJob(Context context) {
        String packageName = context.getPackageName();
        // Uses the standard insert action on the job collection URI, so the handler is found by
        // action plus job MIME type inside this package.
        Intent intent = new Intent("android.intent.action.INSERT").setPackage(packageName);
        Uri contentUri = ReminderSchema.JobSchema.getContentUri();
        return intent.setDataAndType(contentUri, ReminderSchema.JobSchema.getContentType());
    }

    public static Intent sync(Context context) {
        String packageName = context.getPackageName();
        return new Intent("easyhours.intent.action.SYNC").setPackage(packageName);
    }

    public static Intent viewApp(Context context) {
        String packageName = context.getPackageName();
        // Mask 2 sets only bit 0b10, which clears jobId; the package is passed explicitly, so the
        // result is a VIEW of the whole job collection in this app.
        return viewJobById(context, (Long) null, packageName, 2);
    }

    public static Intent permissionRequest(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent("easyhours.intent.action.PERMISSION_REQUEST").setPackage(packageName);
        // Sets a MIME type without data; setType leaves the intent with no URI.
        return intent.setType(ReminderSchema.JobSchema.getContentType());
    }

    /**
     * Bit 0b10 clears jobId and bit 0b100 swaps packageName for the context's own. A null jobId
     * selects the collection URI; otherwise the per-job URI is used.
     */
    public static Intent viewJobById(Context context, Long jobId, String packageName, int mask) {
        if ((mask & 0b10) != 0) {
            jobId = null;
        }
        if ((mask & 0b100) != 0) {
            packageName = context.getPackageName();
        }
        Intent intent = new Intent("android.intent.action.VIEW").setPackage(packageName);
        Uri uri;
        if (jobId == null) {
            uri = ReminderSchema.JobSchema.getContentUri();
        } else {
            uri = ReminderSchema.JobSchema.JobUris.forJob(jobId.longValue());
        }
        return intent.setDataAndType(uri, ReminderSchema.JobSchema.getContentType());
    }

    public static Intent map(Context context, Job job) {
        String packageName = context.getPackageName();
        Intent intent = new Intent("easyhours.intent.action.MAP").setPackage(packageName);
        // Copies the job's stored fields into query parameters on the job's own URI, in a fixed
        // order, so the map screen can read them from the data URI.
        Uri.Builder builder = ReminderSchema.JobSchema.JobUris.forJob(job.id).buildUpon();
        builder = builder.appendQueryParameter(ReminderSchema.JobSchema.getColorColumn(), job.color);
        builder = builder.appendQueryParameter(ReminderSchema.JobSchema.getCityColumn(), job.city);
        builder = builder.appendQueryParameter(ReminderSchema.JobSchema.getProvinceColumn(), job.province);
        builder = builder.appendQueryParameter(ReminderSchema.JobSchema.getPostalCodeColumn(), job.postalCode);
        builder = builder.appendQueryParameter(ReminderSchema.JobSchema.getCountryColumn(), job.country);
        builder = builder.appendQueryParameter(ReminderSchema.JobSchema.getArchivedColumn(), String.valueOf(job.archived));
        builder = builder.appendQueryParameter(ReminderSchema.JobSchema.getNameColumn(), job.name);
        String latitudeColumn = ReminderSchema.JobSchema.getLatitudeColumn();
        Double latitude = job.latitude;
        // Latitude and longitude are turned into text only when present; a null coordinate is
        // passed on as a null parameter value.
        builder = builder.appendQueryParameter(latitudeColumn, latitude != null ? String.valueOf(latitude.doubleValue()) : null);
        String longitudeColumn = ReminderSchema.JobSchema.getLongitudeColumn();
        Double longitude = job.longitude;
        builder = builder.appendQueryParameter(longitudeColumn, longitude != null ? String.valueOf(longitude.doubleValue()) : null);
        builder = builder.appendQueryParameter(ReminderSchema.JobSchema.getFenceEnabledColumn(), String.valueOf(job.fenceEnabled));
        Uri uri = builder.appendQueryParameter(ReminderSchema.JobSchema.getFenceRangeColumn(), String.valueOf(job.fenceRange)).build();
        return intent.setDataAndType(uri, ReminderSchema.JobSchema.getContentType());
    }

    public static Intent jobColor(Context context, Job job) {
        String packageName = context.getPackageName();
        Intent intent = new Intent("easyhours.intent.action.JOB_COLOR").setPackage(packageName);
        // Only the color travels, and it rides on the collection URI rather than a per-job URI, so
        // the receiver gets no job id from this intent.
        Uri.Builder builder = ReminderSchema.JobSchema.getContentUri().buildUpon();
        Uri uri = builder.appendQueryParameter(ReminderSchema.JobSchema.getColorColumn(), job.color).build();
        return intent.setDataAndType(uri, ReminderSchema.JobSchema.getContentType());
    }

    public static Intent editActivity(Context context, Long jobActivityId, Long dateMillis) {
        String packageName = context.getPackageName();
        // A null jobActivityId throws a NullPointerException through the Kotlin intrinsic before
        // any URI is built.
        if (jobActivityId == null) {
            Intrinsics.throwNpe();
        }
        Uri.Builder builder = ReminderSchema.JobActivitySchema.LocationActivityColumnsCompanion.forActivity(jobActivityId).buildUpon();
        if (dateMillis != null) {
            // The given time is reduced to the start of its day by
            // CalendarRanges.CalendarUtil.startOfDay before being stored under the DATE key.
            // insertActivity, by contrast, stores its date unchanged.
            long startOfDay = CalendarRanges.CalendarUtil.startOfDay(dateMillis).getTimeInMillis();
            builder.appendQueryParameter("easyhours.DATE", String.valueOf(startOfDay));
        }
        Intent intent = new Intent("android.intent.action.EDIT").setPackage(packageName);
        Uri uri = builder.build();
        return intent.setDataAndType(uri, ReminderSchema.JobActivitySchema.getContentType());
    }

    public static Intent editJob(Context context, long jobId) {
        String packageName = context.getPackageName();
        Intent intent = new Intent("android.intent.action.EDIT").setPackage(packageName);
        Uri uri = ReminderSchema.JobSchema.JobUris.forJob(jobId);
        return intent.setDataAndType(uri, ReminderSchema.JobSchema.getContentType());
    }

    public static Intent splitJob(Context context, long activityId) {
        String packageName = context.getPackageName();
        Intent intent = new Intent("easyhours.intent.action.SPLIT").setPackage(packageName);
        Uri uri = ReminderSchema.JobActivitySchema.LocationActivityColumnsCompanion.forActivity(activityId);
        // Adds ".split" to the activity MIME type so the split screen can be matched by type apart
        // from plain activity edits; a type T becomes "T.split".
        return intent.setDataAndType(uri, ReminderSchema.JobActivitySchema.getContentType() + ".split");
    }

    public static Intent chooseCurrency(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent("easyhours.intent.action.CHOOSE_CURRENCY").setPackage(packageName);
        // Sets data with no MIME type, using the schema's base URI.
        return intent.setData(ReminderSchema.getBaseUri());
    }

    /**
     * Bits 0b10, 0b100 and 0b1000 clear jobActivity, dateMillis and packageName in turn; with a
     * null jobActivity only the date, if any, is added to the bare activity collection URI.
     */
    public static Intent insertActivity(Context context, JobActivity jobActivity, Long dateMillis, String packageName, int mask) {
        if ((mask & 0b10) != 0) {
            jobActivity = null;
        }
        if ((mask & 0b100) != 0) {
            dateMillis = null;
        }
        if ((mask & 0b1000) != 0) {
            packageName = context.getPackageName();
        }
        Job job;
        Long locationId;
        // The location id comes from the activity's job; an activity with no job falls back to the
        // collection URI below.
        if (jobActivity != null && (job = jobActivity.job) != null) {
            locationId = job.id;
        } else {
            locationId = null;
        }
        Uri.Builder builder;
        if (locationId != null) {
            builder = ReminderSchema.JobActivitySchema.LocationActivityColumnsCompanion.forJob(locationId).buildUpon();
            // The job id is written twice: once in the per-job URI path and again as the
            // location-id query parameter.
            builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getLocationIdColumn(), String.valueOf(locationId.longValue()));
        } else {
            builder = ReminderSchema.JobActivitySchema.getContentUri().buildUpon();
        }
        // Start and end times are added independently, so an activity with only a start time
        // produces a URI with only that parameter.
        if ((jobActivity != null ? jobActivity.startTime : null) != null) {
            String startTimeColumn = ReminderSchema.JobActivitySchema.getStartTimeColumn();
            Long startTime = jobActivity.startTime;
            builder.appendQueryParameter(startTimeColumn, startTime != null ? String.valueOf(startTime.longValue()) : null);
        }
        if ((jobActivity != null ? jobActivity.endTime : null) != null) {
            String endTimeColumn = ReminderSchema.JobActivitySchema.getEndTimeColumn();
            Long endTime = jobActivity.endTime;
            builder.appendQueryParameter(endTimeColumn, endTime != null ? String.valueOf(endTime.longValue()) : null);
        }
        if (jobActivity != null) {
            String note = jobActivity.note;
            // Notes that are empty or contain only whitespace are skipped, so the new-activity
            // form sees no note parameter at all.
            if (note != null && !StringsKt.isBlank(note)) {
                builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getNoteColumn(), jobActivity.note);
            }
        }
        if (dateMillis != null) {
            // The date is stored as raw milliseconds, not rounded to the start of the day as in
            // editActivity.
            builder.appendQueryParameter("easyhours.DATE", String.valueOf(dateMillis.longValue()));
        }
        Intent intent = new Intent("android.intent.action.INSERT").setPackage(packageName);
        Uri uri = builder.build();
        return intent.setDataAndType(uri, ReminderSchema.JobActivitySchema.getContentType());
    }

    /**
     * Unlike customDashboard, each time bound is appended on its own, so passing only
     * startTimeSecs still filters from that start; with neither bound the URI is left untouched.
     */
    public static Intent tags(Context context, Long startTimeSecs, Long endTimeSecs, Long jobId) {
        String packageName = context.getPackageName();
        Uri uri = jobUri(jobId);
        if (startTimeSecs != null || endTimeSecs != null) {
            Uri.Builder builder = uri.buildUpon();
            if (startTimeSecs != null) {
                builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn(), String.valueOf(startTimeSecs.longValue()));
            }
            if (endTimeSecs != null) {
                builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getEndTimeColumn(), String.valueOf(endTimeSecs.longValue()));
            }
            uri = builder.build();
        }
        Intent intent = new Intent("easyhours.intent.action.TAGS").setPackage(packageName);
        return intent.setDataAndType(uri, ReminderSchema.JobSchema.getContentType());
    }

    /**
     * Shared by the dashboard builders and tags: a non-null id selects that job's URI, null
     * selects the collection URI.
     */
    private static Uri jobUri(Long jobId) {
        Uri uri;
        if (jobId != null) {
            uri = ReminderSchema.JobSchema.JobUris.forJob(jobId.longValue());
        } else {
            uri = ReminderSchema.JobSchema.getContentUri();
        }
        return uri;
    }

    /**
     * Builds the same TAGS action as tags() but from one activity and with the activity-tag MIME
     * type, so the handler can tell the two apart by type.
     */
    public static Intent activityTags(Context context, JobActivity activity) {
        String packageName = context.getPackageName();
        Job job = activity.job;
        Long locationId = (job != null) ? Long.valueOf(job.id) : null;
        Uri.Builder builder;
        if (locationId != null) {
            Job activityJob = activity.job;
            if (activityJob == null) {
                Intrinsics.throwNpe();
            }
            builder = ReminderSchema.JobActivitySchema.LocationActivityColumnsCompanion.forJob(activityJob.id).buildUpon();
            String jobIdColumn = ReminderSchema.JobActivitySchema.getLocationIdColumn();
            Job currentJob = activity.job;
            // The job id is written as text into the location-id parameter, repeating the id
            // already in the per-job path.
            builder.appendQueryParameter(jobIdColumn, String.valueOf(currentJob != null ? Long.valueOf(currentJob.id) : null));
        } else {
            builder = ReminderSchema.JobActivitySchema.getContentUri().buildUpon();
        }
        if (activity.startTime != null) {
            builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getStartTimeColumn(), String.valueOf(activity.startTime));
        }
        if (activity.endTime != null) {
            builder.appendQueryParameter(ReminderSchema.JobActivitySchema.getEndTimeColumn(), String.valueOf(activity.endTime));
        }
        Set<Tag> tags = activity.tags;
        if (tags != null) {
            // Each tag adds another parameter under the same key, so tags with ids 3 and 7 give
            // two tag-id parameters, 3 then 7, in the set's iteration order; a reader needs to
            // collect every value for that key, not just the first.
            for (Tag tag : tags) {
                builder.appendQueryParameter(ReminderSchema.JobActivityTag.getTagIdColumn(), String.valueOf(tag.id));
            }
        }
        Intent intent = new Intent("easyhours.intent.action.TAGS").setPackage(packageName);
        Uri uri = builder.build();
        return intent.setDataAndType(uri, ReminderSchema.JobActivityTag.getContentType());
    }

    public static Intent help(Context context) {
        String packageName = context.getPackageName();
        return new Intent("easyhours.intent.action.HELP").setPackage(packageName);
    }

    public static Intent releaseNotes(Context context) {
        String packageName = context.getPackageName();
        return new Intent("easyhours.intent.action.RELEASE_NOTE").setPackage(packageName);
    }

    public static Intent appSettings(Context context) {
        String packageName = context.getPackageName();
        Intent intent;
        // From API level 26 the system app-details screen for this package is opened through a
        // "package:" URI and the intent is not pinned to a package; earlier versions open the
        // app's own general preferences screen instead.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null));
        } else {
            intent = new Intent("easyhours.intent.action.GENERAL_PREFERENCE").setPackage(packageName);
        }
        return intent;
    }

    public static Intent acknowledgment(Context context) {
        String packageName = context.getPackageName();
        return new Intent("easyhours.intent.action.ACKNOWLEDGMENT").setPackage(packageName);
    }

    public static Intent feedbackEmail(Context context) {
        String packageName = context.getPackageName();
        // The inner intent has no action; it only carries the plain-text type and the mail extras.
        Intent intent = new Intent().setType(ExportFormat.PLAIN.toString());
        // The subject is formatted from the app name, version name, OS release and device model,
        // so every report identifies the build and device it came from.
        String subject = context.getString(R.string.feedbackSubject, context.getString(R.string.appName), SoundUtilsKt.getEasyHours(context).getVersionName(), Build.VERSION.RELEASE, Build.MODEL);
        intent = intent.putExtra("android.intent.extra.SUBJECT", subject);
        String body = context.getString(R.string.feedbackBody);
        intent = intent.putExtra("android.intent.extra.TEXT", body);
        String email = context.getString(R.string.feedbackEmail);
        intent = intent.putExtra("android.intent.extra.EMAIL", new String[]{email});
        // The mail intent is wrapped as the EXTRA_INTENT of an EMAIL_AUTHORIZE intent, so the
        // caller launches the authorize screen, which receives the composed mail intent as an
        // extra.
        return emailAuthorizeIntent(packageName).putExtra("android.intent.extra.INTENT", (Parcelable) intent);
    }

    /**
     * Shared by feedbackEmail and emailAuthorize so both target the same action within the given
     * package.
     */
    private static Intent emailAuthorizeIntent(String packageName) {
        return new Intent("easyhours.intent.action.EMAIL_AUTHORIZE").setPackage(packageName);
    }

    public static Intent emailAuthorize(Context context) {
        String packageName = context.getPackageName();
        return emailAuthorizeIntent(packageName);
    }

    /**
     * Not pinned to a package, so any app that can view the URL may handle it.
     */
    public static Intent faq(Context context, String fragment) {
        Intent intent = new Intent("android.intent.action.VIEW").addCategory("android.intent.category.DEFAULT");
        Uri faqUri = Uri.parse(context.getString(R.string.faqURL));
        Uri.Builder builder = faqUri.buildUpon();
        // A null or empty fragment falls back to the default fragment resource; for example
        // faqDefault passes null and lands on that default section.
        String uriFragment = TextUtils.isEmpty((CharSequence) fragment) ? context.getString(R.string.faqFragment) : fragment;
        Uri uri = builder.fragment(uriFragment).build();
        return intent.setData(uri);
    }

    public static Intent faqDefault(Context context) {
        return faq(context, (String) null);
    }

    public static Intent benefits(Context context) {
        String packageName = context.getPackageName();
        return new Intent("easyhours.intent.action.BENEFITS").setPackage(packageName);
    }

    public static Intent upgradeImport(Context context) {
        String packageName = context.getPackageName();
        return new Intent("easyhours.intent.action.UPGRADE_IMPORT").setPackage(packageName);
    }

    public static Intent exportActivity(Context context, Uri uri, String action) {
        // Targets an explicit component by package name and class name, with the package name read
        // from a resource; the caller chooses both the action and the data URI.
        return new Intent(action, uri).setComponent(new ComponentName(context.getString(R.string.importPackageName), "com.ralnenex.handsfreetime.upgrade.ExportActivity"));
    }

    public static Intent rateApp(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = (new Intent("android.intent.action.VIEW", Uri.parse(context.getString(R.string.rateURL, packageName)))).addCategory("android.intent.category.DEFAULT");
        // Asks the package manager, with no extra flags, which activities can open the rating URL.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        Iterator<ResolveInfo> iterator = infos.iterator();
        // Prefer the Play Store app when it can handle the rating link.
        ResolveInfo element;
        // Stops at the first handler whose package matches the store package; when the list runs
        // out, element becomes null and the loop ends.
        while (true) {
            if (iterator.hasNext()) {
                element = iterator.next();
                if (!Intrinsics.areEqual("com.android.vending", element.activityInfo.packageName)) {
                    continue;
                }
            } else {
                element = null;
            }
            break;
        }
        ResolveInfo info = element;
        if (info == null) {
            // With no store app installed, the same VIEW intent is kept but its data is swapped
            // for the web listing URL, so a browser can open it instead.
            intent.setData(Uri.parse(context.getString(R.string.playStoreURL, packageName)));
        } else {
            ActivityInfo activityInfo = info.activityInfo;
            // When the store app is found, the intent becomes explicit so it opens in that app
            // rather than through a chooser.
            intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
        }
        // NO_HISTORY | NEW_TASK | NEW_DOCUMENT
        intent.setFlags(1342701568);
        return intent;
    }

    public static Intent startJob(Context context, Job job, String referrerName, int mask) {
        // Bit 0b100 drops the referrer; no bit is tested for job, and the event-name extra is
        // always null here.
        String referrer = (mask & 0b100) != 0 ? null : referrerName;
        Intent intent = (new Intent(context, JobActionService.class)).setAction("easyhours.intent.action.START");
        // Both extras are put even when null, so the service sees each key present and must handle
        // a null value.
        return intent.setData(ReminderSchema.JobSchema.JobUris.forJob(job.id)).putExtra("android.intent.extra.REFERRER_NAME", referrer).putExtra("easyhours.intent.extra.EVENT_NAME", (String) null);
    }

    public static Intent stopJob(Context context, Job job, String referrerName, String eventName, int mask) {
        // Bit 0b100 drops the referrer and 0b1000 drops the event name, matching their positions
        // after job.
        String referrer = (mask & 0b100) != 0 ? null : referrerName;
        String event = (mask & 0b1000) != 0 ? null : eventName;
        Intent intent = (new Intent(context, JobActionService.class)).setAction("easyhours.intent.action.STOP");
        return intent.setData(ReminderSchema.JobSchema.JobUris.forJob(job.id)).putExtra("android.intent.extra.REFERRER_NAME", referrer).putExtra("easyhours.intent.extra.EVENT_NAME", event);
    }

    public static Intent snoozeReminder(Context context, Reminder reminder) {
        Intent intent = (new Intent(context, JobActionService.class)).setAction("easyhours.intent.action.SNOOZE");
        // Unlike the other service actions, the data is the reminder's URI, not a job URI, so the
        // service resolves the reminder by its id.
        return intent.setData(ReminderSchema.LocationReminderColumns.ReminderUris.forReminder(reminder.id)).putExtra("android.intent.extra.REFERRER_NAME", (String) null).putExtra("easyhours.intent.extra.EVENT_NAME", (String) null);
    }

    public static Intent snoozeBreak(Context context, Job job) {
        // Break snoozing is tied to the job, so the job URI is used.
        Intent intent = (new Intent(context, JobActionService.class)).setAction("easyhours.intent.action.SNOOZE_BREAK");
        return intent.setData(ReminderSchema.JobSchema.JobUris.forJob(job.id)).putExtra("android.intent.extra.REFERRER_NAME", (String) null).putExtra("easyhours.intent.extra.EVENT_NAME", (String) null);
    }

    public static Intent startBreak(Context context, Job job) {
        Intent intent = (new Intent(context, JobActionService.class)).setAction("easyhours.intent.action.START_BREAK");
        return intent.setData(ReminderSchema.JobSchema.JobUris.forJob(job.id)).putExtra("android.intent.extra.REFERRER_NAME", (String) null).putExtra("easyhours.intent.extra.EVENT_NAME", (String) null);
    }

    /**
     * Same mask layout as stopJob: 0b100 clears the referrer and 0b1000 clears the event name.
     */
    public static Intent stopBreak(Context context, Job job, String referrerName, String eventName, int mask) {
        String referrer = (mask & 0b100) != 0 ? null : referrerName;
        String event = (mask & 0b1000) != 0 ? null : eventName;
        Intent intent = (new Intent(context, JobActionService.class)).setAction("easyhours.intent.action.STOP_BREAK");
        return intent.setData(ReminderSchema.JobSchema.JobUris.forJob(job.id)).putExtra("android.intent.extra.REFERRER_NAME", referrer).putExtra("easyhours.intent.extra.EVENT_NAME", event);
    }

    /**
     * Unlike viewJobById, this sends VIEW to JobActionService as an explicit component. Bit 0b10
     * clears job, which falls back to the collection URI, and 0b100 clears the referrer.
     */
    public static Intent viewJob(Context context, Job job, String referrerName, int mask) {
        if ((mask & 0b10) != 0) {
            job = null;
        }
        if ((mask & 0b100) != 0) {
            referrerName = null;
        }
        Intent intent = (new Intent(context, JobActionService.class)).setAction("android.intent.action.VIEW");
        Uri uri;
        if (job == null) {
            uri = ReminderSchema.JobSchema.getContentUri();
        } else {
            uri = ReminderSchema.JobSchema.JobUris.forJob(job.id);
        }
        return intent.setData(uri).putExtra("android.intent.extra.REFERRER_NAME", referrerName).putExtra("easyhours.intent.extra.EVENT_NAME", (String) null);
    }

    public static Intent widgetUpdate(Uri uri, String mimeType) {
        Intent intent = new Intent("com.ralnenex.handsfreetime.APPWIDGET_UPDATE");
        // The branches are needed because Intent.setData clears any type and setType clears any
        // data, so when both are given only setDataAndType keeps them. With both null, the
        // broadcast carries just the action.
        if (uri != null && mimeType != null) {
            intent.setDataAndType(uri, mimeType);
        } else if (uri != null) {
            intent.setData(uri);
        } else if (mimeType != null) {
            intent.setType(mimeType);
        }
        return intent;
    }
}
