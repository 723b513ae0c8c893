/*
 * Builds a new job from a name field, a rate field and a color picked in JobColorActivity, saves
 * it through the injected job store and returns an INSERT result intent. Text watchers write
 * straight into the job field as the user types, and onActivityResult writes the color, so that
 * one object is what gets saved. onCreate must run first to load the palette and rate divisor that
 * updateIcon and the rate watcher read; onResume refreshes both each time the screen returns.
 */
package com.ralnenex.handsfreetime.job;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnenex.handsfreetime.ApplicationActivity;
import com.ralnenex.handsfreetime.FlavorActivity;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

import javax.inject.Inject;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import unnamed.BusRegistrar;
import unnamed.ColorHelper;
import unnamed.RelativeDateFormatter;
import unnamed.EditTextClearHelper;
import unnamed.Intents;
import unnamed.ReminderSchema;
import unnamed.Label;
import unnamed.LocationDao;
import unnamed.NotificationEvent;
import unnamed.Notifier;
import unnamed.SoundUtilsKt;
import unnamed.SpanRefreshWatcher;
import unnamed.TextWatcherAdapter;
import unnamed.ThemeUtils;

public final class JobAddActivity extends FlavorActivity {
    /**
     * Request code for launching the color picker; onActivityResult applies a color only when the
     * returned code matches it.
     */
    private static int requestCode = 2005;
    /**
     * The job being edited; the listeners and the color result change it in place, and the save
     * action hands this same object to the job store.
     */
    private Job job = new Job(0L, null, null, false, 0, null, 16383);
    /**
     * Set from the currency format in onCreate and again on each onResume.
     */
    private double rateDivisor;
    private HashMap viewCache;
    @Inject public BusRegistrar busRegistrar;
    @Inject public LocationDao jobStore;
    /**
     * Palette from R.array.colors, loaded in onCreate; index 0 is the fallback color, and
     * colorNames must line up with it index for index so updateIcon can pick a description.
     */
    public int[] colors;
    public String[] colorNames;
    public static final Companion Companion = new Companion((byte) 0);

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    /**
     * Static accessors that let the anonymous listeners and SaveJob reach the request code, the
     * job, the divisor and the settings object.
     */
    public static final int access$getRequestCode$cp() {
        return requestCode;
    }

    public static final Job access$getJob$p(JobAddActivity receiver$0) {
        return receiver$0.job;
    }

    public static final double access$getRateDivisor$p(JobAddActivity receiver$0) {
        return receiver$0.rateDivisor;
    }

    public static final Notifier access$getFlavor(JobAddActivity receiver$0) {
        return receiver$0.getSettings();
    }

    protected final LocationDao getJobStore() {
        LocationDao jobStore2 = this.jobStore;
        return jobStore2;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Injection comes first so busRegistrar is set before it becomes the lifecycle callbacks,
        // and that assignment precedes super.onCreate so the base setup already has it.
        getAppComponent().inject(this);
        BusRegistrar registrar = this.busRegistrar;
        this.lifecycleCallbacks = registrar;
        super.onCreate(savedInstanceState);
        // When the base onCreate has already finished the activity, all view wiring is skipped.
        if (!isFinishing()) {
            ApplicationActivity.setupNavigation(this);
            EditTextClearHelper.attach((EditText) findCachedView(R.id.nameView));
            ((LinearLayout) findCachedView(R.id.rateGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ((EditText) JobAddActivity.this.findCachedView(R.id.rateView)).requestFocus();
                }
            });
            EditText editText = (EditText) findCachedView(R.id.rateView);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            ((EditText) findCachedView(R.id.rateView)).addTextChangedListener(new SpanRefreshWatcher((Context) this));
            ((EditText) findCachedView(R.id.rateView)).addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    Job currentJob = JobAddActivity.access$getJob$p(JobAddActivity.this);
                    EditText rateView = (EditText) JobAddActivity.this.findCachedView(R.id.rateView);
                    Editable rateText = rateView.getText();
                    // Stores the typed amount divided by the currency scale; with a divisor of
                    // 100, typing 1250 sets the rate to 12.5. The whole field is reparsed after
                    // every change.
                    currentJob.rate = RelativeDateFormatter.DateFormats.parseDouble(rateText)
                            / JobAddActivity.access$getRateDivisor$p(JobAddActivity.this);
                }
            });
            ((EditText) findCachedView(R.id.nameView)).addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    // A null sequence clears the name instead of storing text.
                    JobAddActivity.access$getJob$p(JobAddActivity.this).name = sequence != null ? sequence.toString() : null;
                }
            });
            ((LinearLayout) findCachedView(R.id.colorGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Activity activity = JobAddActivity.this;
                    Intent intent = Intents.jobColor((Context) JobAddActivity.this,
                            JobAddActivity.access$getJob$p(JobAddActivity.this));
                    // Opens the color picker for the current job with a slide animation; the
                    // choice comes back through onActivityResult under requestCode.
                    ActivityCompat.startActivityForResult(activity, intent, JobAddActivity.access$getRequestCode$cp(),
                            ActivityOptionsCompat.makeCustomAnimation((Context) JobAddActivity.this,
                                    R.anim.slide_in_right, R.anim.slide_out_left).toBundle());
                }
            });
            int[] intArray = getResources().getIntArray(R.array.colors);
            this.colors = intArray;
            String[] stringArray = getResources().getStringArray(R.array.color_names);
            this.colorNames = stringArray;
            this.rateDivisor = RelativeDateFormatter.DateFormats.getCurrencyScale(RelativeDateFormatter.DateFormats.getCurrencyFormat((Context) this));
            if (savedInstanceState != null) {
                this.job.color = savedInstanceState.getString(ReminderSchema.JobSchema.getColorColumn());
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Name and color are written only when set; the rate is always written.
        if (outState != null) {
            if (this.job.name != null) {
                String nameColumn = ReminderSchema.JobSchema.getNameColumn();
                outState.putString(nameColumn, this.job.name);
            }
            if (this.job.color != null) {
                String colorColumn = ReminderSchema.JobSchema.getColorColumn();
                outState.putString(colorColumn, this.job.color);
            }
            outState.putDouble(ReminderSchema.JobSchema.getRateColumn(), this.job.rate);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.job_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_job_add;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Recomputed on each return so rate parsing follows the currency format in effect now.
        this.rateDivisor = RelativeDateFormatter.DateFormats.getCurrencyScale(RelativeDateFormatter.DateFormats.getCurrencyFormat((Context) this));
        setToolbarTitleRes(R.string.newJob);
        updateIcon();
        EditText editText = (EditText) findCachedView(R.id.nameView);
        CharSequence name = editText.getText();
        // The keyboard is raised on the name field after a 250 ms delay, and only while the name
        // is still blank.
        if (name == null || StringsKt.isBlank(name)) {
            showSoftKeyboard((EditText) findCachedView(R.id.nameView), 250L);
        }
    }

    @Override
    public final String getScreenName() {
        return "Add Job";
    }

    @Subscribe
    public final void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }

    @Subscribe
    public final void snackAvailable(Label label) {
        super.showMessage(label);
    }

    /**
     * Tints the icon with the job's color and sets its accessibility description to the matching
     * color name. An unset or unparsable color falls back to colors[0]; a color missing from the
     * palette leaves the icon unchanged, since there is no name index for it. A new job with no
     * color gets colors[0] and colorNames[0].
     */
    private final void updateIcon() {
        int color;
        String colorText = this.job.color;
        Integer parseColor;
        if (colorText != null && (parseColor = ColorHelper.parseColor(colorText)) != null) {
            color = parseColor.intValue();
        } else {
            int[] palette = this.colors;
            color = palette[0];
        }
        int[] palette = this.colors;
        int indexOf = ArraysKt.indexOf(palette, color);
        if (indexOf >= 0) {
            View iconView = findCachedView(R.id.iconView);
            iconView.setBackground(ThemeUtils.tintDrawable(ContextCompat.getDrawable((Context) this, R.drawable.rounded_square), color));
            View iconView2 = findCachedView(R.id.iconView);
            String[] names = this.colorNames;
            iconView2.setContentDescription(names[indexOf]);
        }
    }

    /**
     * The job id extra is added only when a job is given, so passing null yields an INSERT intent
     * with no id.
     */
    private static Intent buildInsertIntent(Job job2) {
        Intent resultIntent = new Intent("android.intent.action.INSERT");
        if (job2 != null) {
            resultIntent.putExtra(ReminderSchema.JobSchema.getIdColumn(), job2.id);
        }
        return resultIntent;
    }

    @Override
    public final void onActivityResult(int reqCode, int resultCode, Intent data) {
        Uri uri;
        String queryParameter;
        super.onActivityResult(reqCode, resultCode, data);
        // Any other outcome keeps the current color.
        if (resultCode == Activity.RESULT_OK && reqCode == requestCode) {
            Job currentJob = this.job;
            // With no data, no URI or no color query parameter, the color resets to the first
            // palette entry in hex; JobColorActivity leaves that parameter out when the selection
            // is unchanged or empty.
            if (data == null || (uri = data.getData()) == null
                    || (queryParameter = uri.getQueryParameter(ReminderSchema.JobSchema.getColorColumn())) == null) {
                int[] palette = this.colors;
                queryParameter = ColorHelper.formatHex(palette[0]);
            }
            currentJob.color = queryParameter;
            updateIcon();
        }
    }

    @Override
    public final void onNavigationClicked() {
        // Reports a cancelled result (code 0) with an id-less INSERT intent before the base
        // navigation runs.
        setResult(0, buildInsertIntent((Job) null));
        super.onNavigationClicked();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Passes SaveJob's job-count check to checkSettingsReady; the save below is gated
                // only on a non-empty name.
                checkSettingsReady(new SaveJob(this));
                EditText editText = (EditText) findCachedView(R.id.nameView);
                if (!TextUtils.isEmpty(editText.getText())) {
                    SoundUtilsKt.playResource(this, R.raw.crystal_clear);
                    EditText editText2 = (EditText) findCachedView(R.id.rateView);
                    // The rate event is tracked only when a rate was typed, before the general
                    // save event.
                    if (!TextUtils.isEmpty(editText2.getText())) {
                        ApplicationActivity.trackEventWithDefaults(this, "onRateChange", null, 6);
                    }
                    ApplicationActivity.trackEventWithDefaults(this, "onSave", null, 6);
                    LocationDao locationDao = this.jobStore;
                    locationDao.saveJob(this.job);
                    setResult(Activity.RESULT_OK, buildInsertIntent(this.job));
                    navigateUpToParent();
                }
                // The item counts as handled even when the name is empty and nothing is saved.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Looks a view up by id once and reuses the cached instance afterwards; a null lookup is
     * stored but read back as a miss, so it is searched again on the next call.
     */
    @Override
    public final View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
