/*
 * Settings screen that copies stored preferences into its views, turns each user action into a
 * write to AppSettings plus an analytics event, and refreshes format-dependent previews whenever
 * it resumes. onCreate reads getPreferences() to fill switches, text fields and tab selections,
 * then attaches one listener per row; each listener updates the stored value first and then
 * refreshes its own view from that value. Several fields are shared between onCreate, onResume and
 * the listeners (weekDays, roundToValues and roundToIndex, timesheetDateFormats, timeFormatter,
 * colorNames and reportColors), so they must be filled before any listener can fire. All view
 * lookups go through findCachedView, which fills a map lazily. Name and organization are saved
 * when their field loses focus, when done or enter is pressed, and again in onPause.
 */
package com.ralnenex.handsfreetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;

import unnamed.ActivityHelper;
import unnamed.AppSettings;
import unnamed.LifecycleCallbacks;
import unnamed.BusRegistrar;
import unnamed.ClearButtonTouchListener;
import unnamed.ColorHelper;
import unnamed.DurationUtils;
import unnamed.Intents;
import unnamed.Label;
import unnamed.NavigationDrawerController;
import unnamed.NotchedPopup;
import unnamed.NotificationEvent;
import unnamed.NullSafeText;
import unnamed.RelativeDateFormatter;
import unnamed.RevealAnimationKt;
import unnamed.SoundUtilsKt;
import unnamed.ThemeUtils;
import unnamed.TimePopup;

public final class PersonalizeActivity extends FlavorActivity {
    /**
     * Holds no state; it is created once in the static initializer through the constructor that
     * takes a byte.
     */
    public static final Companion companion;
    /**
     * Fixed sample duration passed to both DurationUtils formatters, so the two hours-style tabs
     * preview the same amount in each style.
     */
    private static int durationStyle;
    /**
     * Request code used when the currency chooser is started for a result; it is read through
     * getRequestCode().
     */
    private static int requestCode;
    /**
     * Maps view ids to views found by findViewById. It is created on first use, and an id that
     * finds no view is stored as null, so that id is looked up again on every call.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Injected in onCreate and then cast to LifecycleCallbacks, so the injected object must also
     * implement that interface or the cast throws.
     */
    @Inject
    public BusRegistrar busRegistrar;
    /**
     * Weekday names for the default locale, indexed by the Calendar day constants that
     * DateFormatSymbols.getWeekdays() uses. Filled in onCreate before updateWeekStartView first
     * reads it.
     */
    private String[] weekDays;
    /**
     * Allowed rounding steps in minutes, loaded from resources. The index search in onCreate keeps
     * the last entry not above the stored value, which gives the nearest lower step only when the
     * array is in ascending order.
     */
    private int[] roundToValues;
    /**
     * Position of the current rounding step in roundToValues. The plus and minus buttons move it
     * by one and wrap at both ends.
     */
    private int roundToIndex;
    /**
     * Date pattern keys offered in the date-style dialog. The stored date format is matched
     * against these entries with indexOf, which yields -1 when the stored value is not among them.
     */
    private String[] timesheetDateFormats;
    /**
     * Parallel to reportColors: the name at index i describes the color at index i and becomes the
     * icon's content description.
     */
    private String[] colorNames;
    private int[] reportColors;
    /**
     * Short time format rebuilt in each onResume. The start and end time popups use it when they
     * are dismissed, to show the newly picked time.
     */
    private DateFormat timeFormatter;

    /**
     * Shared by both EditTextListeners; it brings up the soft keyboard on touch. It returns false
     * so the touch still reaches the field's own handling, such as focusing and placing the
     * cursor.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            ApplicationActivity.showSoftKeyboardNow(PersonalizeActivity.this, view);
            return false;
        }
    };

    static {
        durationStyle = 225;
        requestCode = 4079;
        // The byte argument only selects the public constructor, which delegates to the private
        // one.
        companion = new Companion((byte) 0);
        durationStyle = 225;
        requestCode = 4079;
    }

    /**
     * Static accessor so the currency row's click listener can pass the same request code to
     * startActivityForResultWithSharedElement.
     */
    public static final int getRequestCode() {
        return requestCode;
    }

    @Override
    public final String getScreenName() {
        return "Personalize";
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_personalize;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Injection must run first, because the next line casts busRegistrar, and both must be
        // done before super.onCreate so the base class already sees lifecycleCallbacks set.
        getAppComponent().inject(this);
        lifecycleCallbacks = (LifecycleCallbacks) busRegistrar;
        super.onCreate(savedInstanceState);
        // When the activity is already finishing after super.onCreate, no views are bound and no
        // listeners are attached.
        if (!isFinishing()) {
            backHandler = new NavigationDrawerController(this);
            ((EditText) findCachedView(R.id.nameView)).setText(getPreferences().getName());
            // One EditTextListener acts as the touch, text-change, focus and editor-action
            // listener for the field, and its onDone callback saves the name.
            EditText nameView = (EditText) findCachedView(R.id.nameView);
            // Kotlin's Function0 must return a value, so the callback returns Unit.INSTANCE after
            // saving.
            Function0<Unit> onNameDone = new Function0<Unit>() {
                @Override
                public final Unit invoke() {
                    PersonalizeActivity.this.saveName();
                    return Unit.INSTANCE;
                }
            };
            // The name field's listener gets touchListener so that a touch still opens the
            // keyboard alongside the base clear-button handling.
            EditTextListener nameListener = new EditTextListener(nameView, onNameDone, touchListener);
            ((EditText) findCachedView(R.id.nameView)).setOnTouchListener(nameListener);
            ((EditText) findCachedView(R.id.nameView)).addTextChangedListener((TextWatcher) nameListener);
            ((EditText) findCachedView(R.id.nameView))
                    .setOnFocusChangeListener((View.OnFocusChangeListener) nameListener);
            ((EditText) findCachedView(R.id.nameView))
                    .setOnEditorActionListener((TextView.OnEditorActionListener) nameListener);
            ((EditText) findCachedView(R.id.organizationNameView)).setText(getPreferences().getOrganization());
            // Same wiring as the name field, with onDone saving the organization instead.
            EditText organizationNameView = (EditText) findCachedView(R.id.organizationNameView);
            Function0<Unit> onOrganizationDone = new Function0<Unit>() {
                @Override
                public final Unit invoke() {
                    PersonalizeActivity.this.saveOrganization();
                    return Unit.INSTANCE;
                }
            };
            EditTextListener organizationListener =
                    new EditTextListener(organizationNameView, onOrganizationDone, touchListener);
            ((EditText) findCachedView(R.id.organizationNameView)).setOnTouchListener(organizationListener);
            ((EditText) findCachedView(R.id.organizationNameView))
                    .addTextChangedListener((TextWatcher) organizationListener);
            ((EditText) findCachedView(R.id.organizationNameView))
                    .setOnFocusChangeListener((View.OnFocusChangeListener) organizationListener);
            ((EditText) findCachedView(R.id.organizationNameView))
                    .setOnEditorActionListener((TextView.OnEditorActionListener) organizationListener);
            ((SwitchCompat) findCachedView(R.id.allowOneClockInView))
                    .setChecked(getPreferences().getAllowOneClockIn());
            ((SwitchCompat) findCachedView(R.id.dashboardShowTimesView))
                    .setChecked(getPreferences().getDashboardShowTimes());
            ((SwitchCompat) findCachedView(R.id.soundEnabledView)).setChecked(getPreferences().isSoundEnabled());
            // Weekday names follow the device's default locale, so the week-start label is
            // localized.
            DateFormatSymbols symbols = DateFormatSymbols.getInstance(Locale.getDefault());
            weekDays = symbols.getWeekdays();
            // Must run after weekDays is assigned, because updateWeekStartView indexes into that
            // array.
            updateWeekStartView();
            roundToValues = getResources().getIntArray(R.array.round_minutes);
            // Stays 0 when the stored minutes are below every entry.
            roundToIndex = 0;
            int count = roundToValues.length;
            // Keeps the last index whose step does not exceed the stored minutes. For example,
            // with steps 0, 5, 10, 15 and a stored 12, indices 0, 1 and 2 match, so roundToIndex
            // ends at 2.
            for (int i = 0; i < count; i++) {
                int roundTo = getPreferences().getRoundingMinutes();
                if (roundTo >= roundToValues[i]) {
                    roundToIndex = i;
                }
            }
            // Runs after the index search so the label shows the stored minutes on first display.
            updateRoundingView();
            // Loaded here and read later by the date-style dialog's label builder and its positive
            // button.
            timesheetDateFormats = getResources().getStringArray(R.array.timesheetDateFormats);
            // The tab's tag holds the format's string resource id, which onTabSelected reads back
            // as the value to store.
            TabLayout.Tab hourMinuteTab = ((TabLayout) findCachedView(R.id.hoursStyleTabLayout)).newTab();
            hourMinuteTab.setText((CharSequence) DurationUtils.formatHourMinute(this, durationStyle));
            hourMinuteTab.setTag(Integer.valueOf(R.string.hourMinuteDurationFormat));
            ((TabLayout) findCachedView(R.id.hoursStyleTabLayout)).addTab(hourMinuteTab);
            TabLayout.Tab decimalTab = ((TabLayout) findCachedView(R.id.hoursStyleTabLayout)).newTab();
            decimalTab.setText((CharSequence) DurationUtils.formatDecimal(this, durationStyle));
            decimalTab.setTag(Integer.valueOf(R.string.decimalDurationFormat));
            ((TabLayout) findCachedView(R.id.hoursStyleTabLayout)).addTab(decimalTab,
                    getPreferences().getHoursFormat() == R.string.decimalDurationFormat);
            ((TabLayout) findCachedView(R.id.hoursStyleTabLayout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public final void onTabSelected(TabLayout.Tab tab) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    // A null tab or missing tag falls back to the hour-minute format.
                    Integer tag = (Integer) (tab != null ? tab.getTag() : null);
                    int format;
                    if (tag != null) {
                        format = tag;
                    } else {
                        format = R.string.hourMinuteDurationFormat;
                    }
                    // Writes only when the chosen format differs from the stored one, so tapping
                    // the tab that is already current does nothing.
                    if (PersonalizeActivity.this.getPreferences().getHoursFormat() != format) {
                        AppSettings settings = PersonalizeActivity.this.getPreferences();
                        // Compared against the cached format before the put, so resetFormatters
                        // runs only when formatters built for the previous format need clearing.
                        boolean changed = format != settings.cachedHoursFormat;
                        settings.put(settings.sharedPreferences, AppSettings.hoursFormatKey(), Integer.valueOf(format));
                        if (changed) {
                            settings.resetFormatters();
                        }
                        // The label records which style was picked, shown as a sample of each
                        // style.
                        PersonalizeActivity.this.trackEvent("onHoursFormatChange", "name",
                                format == R.string.hourMinuteDurationFormat ? "03:45" : "3.75h");
                    }
                }

                @Override
                public final void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public final void onTabReselected(TabLayout.Tab tab) {
                }
            });
            ((LinearLayout) findCachedView(R.id.soundEnabledGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    SwitchCompat soundSwitch =
                            (SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.soundEnabledView);
                    soundSwitch.setChecked(!((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.soundEnabledView)).isChecked());
                    // Compares the saved value with the switch as it stands after the flip; they
                    // normally differ, so each tap stores the new state and logs it.
                    boolean soundEnabled = PersonalizeActivity.this.getPreferences().isSoundEnabled();
                    if (soundEnabled != ((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.soundEnabledView)).isChecked()) {
                        PersonalizeActivity.this.trackEvent("onSoundChange", "status",
                                ((SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.soundEnabledView))
                                        .isChecked() ? "on" : "off");
                        AppSettings settings = PersonalizeActivity.this.getPreferences();
                        boolean checked = ((SwitchCompat) PersonalizeActivity.this
                                .findCachedView(R.id.soundEnabledView)).isChecked();
                        settings.put(settings.sharedPreferences, AppSettings.soundEnabledKey(), Boolean.valueOf(checked));
                    }
                }
            });
            ((LinearLayout) findCachedView(R.id.allowOneClockInGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    SwitchCompat oneClockInSwitch =
                            (SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.allowOneClockInView);
                    oneClockInSwitch.setChecked(!((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.allowOneClockInView)).isChecked());
                    boolean allowed = PersonalizeActivity.this.getPreferences().getAllowOneClockIn();
                    if (allowed != ((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.allowOneClockInView)).isChecked()) {
                        AppSettings settings = PersonalizeActivity.this.getPreferences();
                        boolean checked = ((SwitchCompat) PersonalizeActivity.this
                                .findCachedView(R.id.allowOneClockInView)).isChecked();
                        settings.put(settings.sharedPreferences, AppSettings.allowOneClockInKey(), Boolean.valueOf(checked));
                        PersonalizeActivity.this.trackEvent("onOneClockInChange", "status",
                                ((SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.allowOneClockInView))
                                        .isChecked() ? "on" : "off");
                    }
                }
            });
            ((LinearLayout) findCachedView(R.id.dateStyleGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    // One timestamp is shared by all labels so every item previews the same
                    // instant.
                    Date now = new Date();
                    Iterable indices = (Iterable) ArraysKt.getIndices(PersonalizeActivity.this.timesheetDateFormats);
                    // Sized to the number of indices, which equals the number of patterns, so
                    // labels line up one to one with timesheetDateFormats.
                    Collection<String> labels =
                            new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
                    Iterator iterator = indices.iterator();
                    while (iterator.hasNext()) {
                        int index = ((IntIterator) iterator).nextInt();
                        labels.add(RelativeDateFormatter.DateFormats.getBestPattern(PersonalizeActivity.this,
                                PersonalizeActivity.this.timesheetDateFormats[index]).format(now));
                    }
                    List<String> items = (List<String>) labels;
                    // Item i in the dialog corresponds to timesheetDateFormats[i], which lets the
                    // positive button map the selected index straight back to a pattern.
                    new MaterialDialog.Builder(PersonalizeActivity.this).title(R.string.dateStyle)
                            .items((Collection) items).negativeText(R.string.cancel)
                            .positiveText(R.string.ok)
                            .itemsCallbackSingleChoice(ArraysKt.indexOf(PersonalizeActivity.this.timesheetDateFormats,
                                    PersonalizeActivity.this.getPreferences().getDateFormat()),
                                    new MaterialDialog.ListCallbackSingleChoice() {
                                        @Override
                                        public final boolean onSelection(MaterialDialog dialog, View itemView,
                                                int which, CharSequence text) {
                                            // Returning true accepts the tapped item as the
                                            // selection; nothing is stored until the positive
                                            // button is pressed.
                                            return true;
                                        }
                                    })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public final void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public final void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Looks up the pattern by the dialog's selected index, relying
                                    // on item order matching the pattern array.
                                    String selected =
                                            PersonalizeActivity.this.timesheetDateFormats[dialog.getSelectedIndex()];
                                    // Picking the pattern already stored leaves settings, the
                                    // sound and the preview untouched.
                                    if (!selected.equals(PersonalizeActivity.this.getPreferences().getDateFormat())) {
                                        dialog.dismiss();
                                        AppSettings settings = PersonalizeActivity.this.getPreferences();
                                        // Checked against the cached pattern before the put, so
                                        // resetFormatters runs only when formatters built for
                                        // another pattern must be cleared.
                                        boolean changed = !selected.equals(settings.cachedDateFormat);
                                        settings.put(settings.sharedPreferences, AppSettings.dateFormatKey(), selected);
                                        if (changed) {
                                            settings.resetFormatters();
                                        }
                                        PersonalizeActivity.this.trackEvent("onDateFormatChange", "code",
                                                Integer.valueOf(dialog.getSelectedIndex()));
                                        // Plays a confirmation sound, then reformats the row
                                        // preview with the newly stored pattern.
                                        SoundUtilsKt.playResource(PersonalizeActivity.this, R.raw.crystal_clear);
                                        TextView dateStyleView =
                                                (TextView) PersonalizeActivity.this.findCachedView(R.id.dateStyleView);
                                        dateStyleView.setText(RelativeDateFormatter.DateFormats
                                                .getBestPattern(PersonalizeActivity.this, selected).format(new Date()));
                                    }
                                }
                            }).show();
                }
            });
            ((LinearLayout) findCachedView(R.id.currencyGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    Intent intent = Intents.chooseCurrency(PersonalizeActivity.this);
                    ActivityHelper.startActivityForResultWithSharedElement(PersonalizeActivity.this, intent, getRequestCode(),
                            (LinearLayout) PersonalizeActivity.this.findCachedView(R.id.currencyGroup));
                }
            });
            ((LinearLayout) findCachedView(R.id.startTimeGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    // popupWindow is the popup currently shown; if one is open, tapping the row
                    // closes it instead of stacking a second one.
                    NotchedPopup shownPopup = PersonalizeActivity.this.popupWindow;
                    if (shownPopup != null && shownPopup.isShowing()) {
                        PersonalizeActivity.this.restoreContentView();
                    } else {
                        // The popup starts at the stored start time; its selectedTime is read back
                        // when it is dismissed.
                        final TimePopup popup = new TimePopup(PersonalizeActivity.this,
                                PersonalizeActivity.this.getPreferences().getStartTime());
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public final void onDismiss() {
                                // The content view is restored on every dismiss, whether or not
                                // the time changed.
                                PersonalizeActivity.this.restoreContentView();
                                // Stores, logs, plays a sound and redraws only when the picked
                                // time differs from the stored one.
                                if (PersonalizeActivity.this.getPreferences().getStartTime() != popup.selectedTime) {
                                    AppSettings settings = PersonalizeActivity.this.getPreferences();
                                    int time = popup.selectedTime;
                                    settings.put(settings.sharedPreferences, AppSettings.startTimeKey(), Integer.valueOf(time));
                                    ApplicationActivity.trackEventWithDefaults(PersonalizeActivity.this,
                                            "onStartTimeChange", null, 6);
                                    SoundUtilsKt.playResource(PersonalizeActivity.this, R.raw.crystal_clear);
                                    TextView startTimeView =
                                            (TextView) PersonalizeActivity.this.findCachedView(R.id.startTimeView);
                                    // timeFormatter was set in onResume, which has run by the time
                                    // the user can open a popup.
                                    startTimeView.setText(PersonalizeActivity.this.timeFormatter
                                            .format(DurationUtils.durationToCalendar(popup.selectedTime).getTime()));
                                }
                            }
                        });
                        // Anchored to the start-time text, with a horizontal offset taken from
                        // dimension resources.
                        ApplicationActivity.showPopup(PersonalizeActivity.this, popup,
                                (TextView) PersonalizeActivity.this.findCachedView(R.id.startTimeView),
                                PersonalizeActivity.this.getResources().getDimensionPixelOffset(R.dimen.time_popup_x));
                    }
                }
            });
            ((LinearLayout) findCachedView(R.id.endTimeGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    NotchedPopup shownPopup = PersonalizeActivity.this.popupWindow;
                    if (shownPopup != null && shownPopup.isShowing()) {
                        PersonalizeActivity.this.restoreContentView();
                    } else {
                        final TimePopup popup = new TimePopup(PersonalizeActivity.this,
                                PersonalizeActivity.this.getPreferences().getEndTime());
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public final void onDismiss() {
                                PersonalizeActivity.this.restoreContentView();
                                if (PersonalizeActivity.this.getPreferences().getEndTime() != popup.selectedTime) {
                                    AppSettings settings = PersonalizeActivity.this.getPreferences();
                                    int time = popup.selectedTime;
                                    settings.put(settings.sharedPreferences, AppSettings.endTimeKey(), Integer.valueOf(time));
                                    ApplicationActivity.trackEventWithDefaults(PersonalizeActivity.this,
                                            "onEndTimeChange", null, 6);
                                    SoundUtilsKt.playResource(PersonalizeActivity.this, R.raw.crystal_clear);
                                    TextView endTimeView =
                                            (TextView) PersonalizeActivity.this.findCachedView(R.id.endTimeView);
                                    endTimeView.setText(PersonalizeActivity.this.timeFormatter
                                            .format(DurationUtils.durationToCalendar(popup.selectedTime).getTime()));
                                }
                            }
                        });
                        ApplicationActivity.showPopup(PersonalizeActivity.this, popup,
                                (TextView) PersonalizeActivity.this.findCachedView(R.id.endTimeView),
                                PersonalizeActivity.this.getResources().getDimensionPixelOffset(R.dimen.time_popup_x));
                    }
                }
            });
            ((Button) findCachedView(R.id.roundToPlusView)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    // Moves to the next rounding step and wraps to the first after the last. For
                    // example, with five steps, index 4 becomes 5 and then resets to 0.
                    PersonalizeActivity.this.roundToIndex = PersonalizeActivity.this.roundToIndex + 1;
                    if (PersonalizeActivity.this.roundToIndex >= PersonalizeActivity.this.roundToValues.length) {
                        PersonalizeActivity.this.roundToIndex = 0;
                    }
                    // The setter stores the minutes; updateRoundingView then reads them back, so
                    // the label shows the value actually saved.
                    PersonalizeActivity.this.getPreferences()
                            .setRoundingMinutes(PersonalizeActivity.this.roundToValues[PersonalizeActivity.this.roundToIndex]);
                    PersonalizeActivity.this.updateRoundingView();
                    // Logs the chosen minute value, not the index.
                    PersonalizeActivity.this.trackEvent("onRoundingChange", "code",
                            Integer.valueOf(PersonalizeActivity.this.roundToValues[PersonalizeActivity.this.roundToIndex]));
                }
            });
            ((Button) findCachedView(R.id.roundToMinusView)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    // Moves to the previous step; going below 0 wraps to the last index, so with
                    // five steps index 0 becomes 4.
                    PersonalizeActivity.this.roundToIndex = PersonalizeActivity.this.roundToIndex - 1;
                    if (PersonalizeActivity.this.roundToIndex < 0) {
                        PersonalizeActivity.this.roundToIndex = PersonalizeActivity.this.roundToValues.length - 1;
                    }
                    PersonalizeActivity.this.getPreferences()
                            .setRoundingMinutes(PersonalizeActivity.this.roundToValues[PersonalizeActivity.this.roundToIndex]);
                    PersonalizeActivity.this.updateRoundingView();
                    PersonalizeActivity.this.trackEvent("onRoundingChange", "code",
                            Integer.valueOf(PersonalizeActivity.this.roundToValues[PersonalizeActivity.this.roundToIndex]));
                }
            });
            ((Button) findCachedView(R.id.weekStartPlusView)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    // Stores the current value plus one; the label is refreshed and the event
                    // logged only afterwards, so both read the value the setter kept.
                    PersonalizeActivity.this.getPreferences()
                            .setFirstDayOfWeek(PersonalizeActivity.this.getPreferences().getFirstDayOfWeek() + 1);
                    PersonalizeActivity.this.updateWeekStartView();
                    PersonalizeActivity.this.trackEvent("onWeekStartChange", "code",
                            Integer.valueOf(PersonalizeActivity.this.getPreferences().getFirstDayOfWeek()));
                }
            });
            ((Button) findCachedView(R.id.weekStartMinusView)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    // Mirror of the plus button, storing the current value minus one.
                    PersonalizeActivity.this.getPreferences()
                            .setFirstDayOfWeek(PersonalizeActivity.this.getPreferences().getFirstDayOfWeek() - 1);
                    PersonalizeActivity.this.updateWeekStartView();
                    PersonalizeActivity.this.trackEvent("onWeekStartChange", "code",
                            Integer.valueOf(PersonalizeActivity.this.getPreferences().getFirstDayOfWeek()));
                }
            });
            ((LinearLayout) findCachedView(R.id.dashboardShowTimesGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    SwitchCompat showTimesSwitch =
                            (SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.dashboardShowTimesView);
                    showTimesSwitch.setChecked(!((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.dashboardShowTimesView)).isChecked());
                    boolean showTimes = PersonalizeActivity.this.getPreferences().getDashboardShowTimes();
                    if (showTimes != ((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.dashboardShowTimesView)).isChecked()) {
                        AppSettings settings = PersonalizeActivity.this.getPreferences();
                        boolean checked = ((SwitchCompat) PersonalizeActivity.this
                                .findCachedView(R.id.dashboardShowTimesView)).isChecked();
                        settings.put(settings.sharedPreferences, AppSettings.dashboardShowTimesKey(), Boolean.valueOf(checked));
                        PersonalizeActivity.this.trackEvent("onDashboardTimesChange", "status",
                                ((SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.dashboardShowTimesView))
                                        .isChecked() ? "on" : "off");
                    }
                }
            });
            // Loaded before onResume runs, since onResume uses both arrays to label the report
            // color icon.
            colorNames = getResources().getStringArray(R.array.color_names);
            reportColors = getResources().getIntArray(R.array.report_colors);
            getSettings();
            // The group holding the share, open-in and report color rows is shown unconditionally.
            LinearLayout proGroup = (LinearLayout) findCachedView(R.id.proGroup);
            proGroup.setVisibility(View.VISIBLE);
            ((SwitchCompat) findCachedView(R.id.shareAmountView)).setChecked(getPreferences().getShareAmount());
            ((SwitchCompat) findCachedView(R.id.shareTagView)).setChecked(getPreferences().getShareTag());
            ((SwitchCompat) findCachedView(R.id.shareTimesView)).setChecked(getPreferences().getShareTimes());
            // Each share tab carries its label's string resource id as its tag so the selection
            // listener can tell which format was picked.
            TabLayout.Tab shareHtmlTab = ((TabLayout) findCachedView(R.id.shareTabLayout)).newTab();
            shareHtmlTab.setText(R.string.html);
            shareHtmlTab.setTag(Integer.valueOf(R.string.html));
            if (getPreferences().getShareHtml()) {
                shareHtmlTab.select();
            }
            ((TabLayout) findCachedView(R.id.shareTabLayout)).addTab(shareHtmlTab);
            TabLayout.Tab shareCsvTab = ((TabLayout) findCachedView(R.id.shareTabLayout)).newTab();
            shareCsvTab.setText(R.string.csv);
            shareCsvTab.setTag(Integer.valueOf(R.string.csv));
            if (getPreferences().getShareCsv()) {
                shareCsvTab.select();
            }
            ((TabLayout) findCachedView(R.id.shareTabLayout)).addTab(shareCsvTab);
            TabLayout.Tab shareBothTab = ((TabLayout) findCachedView(R.id.shareTabLayout)).newTab();
            shareBothTab.setText(R.string.both);
            shareBothTab.setTag(Integer.valueOf(R.string.both));
            // The both tab is marked selected when both the CSV and HTML flags are set.
            if (getPreferences().getShareCsv() && getPreferences().getShareHtml()) {
                shareBothTab.select();
            }
            ((TabLayout) findCachedView(R.id.shareTabLayout)).addTab(shareBothTab);
            ((TabLayout) findCachedView(R.id.shareTabLayout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public final void onTabSelected(TabLayout.Tab tab) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    Integer tag = (Integer) (tab != null ? tab.getTag() : null);
                    // A null tab or tag is treated as the both choice.
                    switch (tag != null ? tag.intValue() : R.string.both) {
                        case R.string.both: {
                            // Clears the stored share flags before setting one, so exactly one
                            // share choice is set afterwards.
                            PersonalizeActivity.this.getPreferences().clearShareFormats();
                            AppSettings settings = PersonalizeActivity.this.getPreferences();
                            settings.put(settings.sharedPreferences, AppSettings.shareBothKey(), Boolean.valueOf(true));
                            // Choosing both logs one event for each format.
                            PersonalizeActivity.this.trackEvent("onMailHTMLChange", "status", "on");
                            PersonalizeActivity.this.trackEvent("onMailCSVChange", "status", "on");
                            break;
                        }
                        case R.string.csv:
                            PersonalizeActivity.this.getPreferences().clearShareFormats();
                            PersonalizeActivity.this.getPreferences().put(PersonalizeActivity.this.getPreferences().sharedPreferences, AppSettings.shareCsvKey(), Boolean.valueOf(true));
                            PersonalizeActivity.this.trackEvent("onMailCSVChange", "status", "on");
                            break;
                        case R.string.html:
                            PersonalizeActivity.this.getPreferences().clearShareFormats();
                            PersonalizeActivity.this.getPreferences().put(PersonalizeActivity.this.getPreferences().sharedPreferences, AppSettings.shareHtmlKey(), Boolean.valueOf(true));
                            PersonalizeActivity.this.trackEvent("onMailHTMLChange", "status", "on");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public final void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public final void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // Exactly one open-in tab is selected at start, because the two conditions are
            // complements of the same flag.
            TabLayout.Tab openInHtmlTab = ((TabLayout) findCachedView(R.id.openInTabLayout)).newTab();
            openInHtmlTab.setText(R.string.html);
            openInHtmlTab.setTag(Integer.valueOf(R.string.html));
            if (getPreferences().getOpenInHtml()) {
                openInHtmlTab.select();
            }
            ((TabLayout) findCachedView(R.id.openInTabLayout)).addTab(openInHtmlTab);
            TabLayout.Tab openInCsvTab = ((TabLayout) findCachedView(R.id.openInTabLayout)).newTab();
            openInCsvTab.setText(R.string.csv);
            openInCsvTab.setTag(Integer.valueOf(R.string.csv));
            if (!getPreferences().getOpenInHtml()) {
                openInCsvTab.select();
            }
            ((TabLayout) findCachedView(R.id.openInTabLayout)).addTab(openInCsvTab);
            ((TabLayout) findCachedView(R.id.openInTabLayout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public final void onTabSelected(TabLayout.Tab tab) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    Integer tag = (Integer) (tab != null ? tab.getTag() : null);
                    // A null tab or tag is treated as HTML.
                    switch (tag != null ? tag.intValue() : R.string.html) {
                        case R.string.csv:
                            PersonalizeActivity.this.getPreferences().setOpenInHtml(false);
                            PersonalizeActivity.this.trackEvent("onOpenInFormatChange", "name", "CSV");
                            break;
                        case R.string.html:
                            PersonalizeActivity.this.getPreferences().setOpenInHtml(true);
                            PersonalizeActivity.this.trackEvent("onOpenInFormatChange", "name", "HTML");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public final void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public final void onTabReselected(TabLayout.Tab tab) {
                }
            });
            ((LinearLayout) findCachedView(R.id.shareTimesGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    SwitchCompat shareTimesSwitch =
                            (SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.shareTimesView);
                    shareTimesSwitch.setChecked(!((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.shareTimesView)).isChecked());
                    boolean shareTimes = PersonalizeActivity.this.getPreferences().getShareTimes();
                    if (shareTimes != ((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.shareTimesView)).isChecked()) {
                        AppSettings settings = PersonalizeActivity.this.getPreferences();
                        boolean checked = ((SwitchCompat) PersonalizeActivity.this
                                .findCachedView(R.id.shareTimesView)).isChecked();
                        settings.put(settings.sharedPreferences, AppSettings.shareTimesKey(), Boolean.valueOf(checked));
                        PersonalizeActivity.this.trackEvent("onShareTimesChange", "status",
                                ((SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.shareTimesView))
                                        .isChecked() ? "on" : "off");
                    }
                }
            });
            ((LinearLayout) findCachedView(R.id.shareAmountGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    SwitchCompat shareAmountSwitch =
                            (SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.shareAmountView);
                    shareAmountSwitch.setChecked(!((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.shareAmountView)).isChecked());
                    boolean shareAmount = PersonalizeActivity.this.getPreferences().getShareAmount();
                    if (shareAmount != ((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.shareAmountView)).isChecked()) {
                        AppSettings settings = PersonalizeActivity.this.getPreferences();
                        boolean checked = ((SwitchCompat) PersonalizeActivity.this
                                .findCachedView(R.id.shareAmountView)).isChecked();
                        settings.put(settings.sharedPreferences, AppSettings.shareAmountKey(), Boolean.valueOf(checked));
                        PersonalizeActivity.this.trackEvent("onShareAmountChange", "status",
                                ((SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.shareAmountView))
                                        .isChecked() ? "on" : "off");
                    }
                }
            });
            ((LinearLayout) findCachedView(R.id.shareTagGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    SwitchCompat shareTagSwitch =
                            (SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.shareTagView);
                    shareTagSwitch.setChecked(!((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.shareTagView)).isChecked());
                    boolean shareTag = PersonalizeActivity.this.getPreferences().getShareTag();
                    if (shareTag != ((SwitchCompat) PersonalizeActivity.this
                            .findCachedView(R.id.shareTagView)).isChecked()) {
                        AppSettings settings = PersonalizeActivity.this.getPreferences();
                        boolean checked = ((SwitchCompat) PersonalizeActivity.this
                                .findCachedView(R.id.shareTagView)).isChecked();
                        settings.put(settings.sharedPreferences, AppSettings.shareTagKey(), Boolean.valueOf(checked));
                        PersonalizeActivity.this.trackEvent("onShareTagChange", "status",
                                ((SwitchCompat) PersonalizeActivity.this.findCachedView(R.id.shareTagView))
                                        .isChecked() ? "on" : "off");
                    }
                }
            });
            ((LinearLayout) findCachedView(R.id.reportColorGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ApplicationActivity.hideKeyboardFor(PersonalizeActivity.this);
                    Intent intent = Intents.reportColor(PersonalizeActivity.this);
                    ActivityHelper.startActivityWithSharedElement(PersonalizeActivity.this, intent,
                            PersonalizeActivity.this.findCachedView(R.id.iconView));
                }
            });
        }
    }

    /**
     * Called once in onCreate after weekDays is filled, and again after each plus or minus tap.
     */
    private final void updateWeekStartView() {
        TextView weekStartView = (TextView) findCachedView(R.id.weekStart);
        // The stored week start is used directly as an index into the Calendar-indexed weekday
        // array, so it must stay within 1..7. The plus and minus buttons add or subtract 1 and
        // leave any bounds handling to setFirstDayOfWeek.
        weekStartView.setText(weekDays[getPreferences().getFirstDayOfWeek()]);
    }

    private final void updateRoundingView() {
        // Zero or a negative value means rounding is off; in that case the minutes text is
        // cleared.
        boolean rounding = getPreferences().getRoundingMinutes() > 0;
        ((TextView) findCachedView(R.id.roundToNearestView))
                .setText(rounding ? R.string.roundToNearest : R.string.roundingOff);
        TextView roundToView = (TextView) findCachedView(R.id.roundToView);
        // For example, a stored 15 renders minutesFormat with 15, while 0 shows the off label and
        // sets the minutes text to null.
        roundToView.setText(rounding
                ? (CharSequence) getString(R.string.minutesFormat, Integer.valueOf(getPreferences().getRoundingMinutes()))
                : null);
    }

    /**
     * Compares the stored name with the untrimmed field text and, only when they differ, logs the
     * change and stores the trimmed text.
     */
    private final void saveName() {
        EditText nameView = (EditText) findCachedView(R.id.nameView);
        Editable text = nameView.getText();
        // Compares null-safely, so a null stored name and a null field count as equal and nothing
        // is written.
        if (!NullSafeText.equalsNullSafe(getPreferences().getName(), text)) {
            ApplicationActivity.trackEventWithDefaults(this, "onNameChange", null, 6);
            AppSettings settings = getPreferences();
            String trimmed;
            if (text != null) {
                CharSequence chars = text.toString();
                int end = chars.length() - 1;
                boolean startFound = false;
                int start = 0;
                // Strip leading and trailing characters up to and including the space.
                while (start <= end) {
                    // First advances start past blank characters; once a non-blank is seen,
                    // startFound flips and the loop tests from the end instead, moving end back
                    // past trailing blanks. For example, with input "   " of length 3, start
                    // reaches 3 while end stays 2, and the result is the empty string.
                    boolean blank = chars.charAt(!startFound ? start : end) <= ' ';
                    if (!startFound) {
                        if (!blank) {
                            startFound = true;
                            continue;
                        }
                        start++;
                        continue;
                    }
                    if (!blank) {
                        break;
                    }
                    end--;
                }
                // end is inclusive, hence end + 1. For example, input "  abc \n" gives start 2 and
                // end 4, so the stored text is "abc".
                trimmed = chars.subSequence(start, end + 1).toString();
            } else {
                // A null field text is stored as null.
                trimmed = null;
            }
            settings.put(settings.sharedPreferences, AppSettings.nameKey(), trimmed);
        }
    }

    /**
     * Same flow as saveName, but for the organization field and key.
     */
    private final void saveOrganization() {
        EditText organizationNameView = (EditText) findCachedView(R.id.organizationNameView);
        Editable text = organizationNameView.getText();
        if (!NullSafeText.equalsNullSafe(getPreferences().getOrganization(), text)) {
            ApplicationActivity.trackEventWithDefaults(this, "onOrganizationChange", null, 6);
            AppSettings settings = getPreferences();
            String trimmed;
            if (text != null) {
                CharSequence chars = text.toString();
                int end = chars.length() - 1;
                boolean startFound = false;
                int start = 0;
                // Strip leading and trailing characters up to and including the space.
                while (start <= end) {
                    // Same two-phase scan as in saveName: first skip leading blanks, then trailing
                    // ones.
                    boolean blank = chars.charAt(!startFound ? start : end) <= ' ';
                    if (!startFound) {
                        if (!blank) {
                            startFound = true;
                            continue;
                        }
                        start++;
                        continue;
                    }
                    if (!blank) {
                        break;
                    }
                    end--;
                }
                trimmed = chars.subSequence(start, end + 1).toString();
            } else {
                trimmed = null;
            }
            settings.put(settings.sharedPreferences, AppSettings.organizationKey(), trimmed);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        setToolbarTitleRes(R.string.personalize);
        TextView dateStyleView = (TextView) findCachedView(R.id.dateStyleView);
        dateStyleView.setText(RelativeDateFormatter.DateFormats.getUserDateFormat(this).format(new Date()));
        TextView currencyView = (TextView) findCachedView(R.id.currencyView);
        // The currency row previews a fixed sample amount in the current currency format.
        currencyView.setText((CharSequence) RelativeDateFormatter.DateFormats.getCurrencyFormat(this).format(1234.56));
        // Rebuilt on each resume, so the time previews and the popup dismiss listeners use the
        // current short-time format.
        timeFormatter = RelativeDateFormatter.DateFormats.getShortTimeFormat(this);
        TextView startTimeView = (TextView) findCachedView(R.id.startTimeView);
        startTimeView.setText(timeFormatter
                .format(DurationUtils.durationToCalendar(getPreferences().getStartTime()).getTime()));
        TextView endTimeView = (TextView) findCachedView(R.id.endTimeView);
        endTimeView.setText(timeFormatter
                .format(DurationUtils.durationToCalendar(getPreferences().getEndTime()).getTime()));
        getSettings();
        // Falls back to the theme's default color when the stored report color cannot be parsed.
        Integer parsedColor = ColorHelper.parseColor(getPreferences().getReportColor());
        int color;
        if (parsedColor != null) {
            color = parsedColor;
        } else {
            color = ThemeUtils.getDefaultColor(this);
        }
        View iconView = findCachedView(R.id.iconView);
        iconView.setBackground(ThemeUtils.tintDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_square), color));
        // When the color is not in the palette, indexOf gives -1 and the content description is
        // left unchanged.
        int colorIndex = ArraysKt.indexOf(reportColors, color);
        if (colorIndex >= 0) {
            View colorIconView = findCachedView(R.id.iconView);
            colorIconView.setContentDescription(colorNames[colorIndex]);
        }
    }

    @Override
    public final void onPause() {
        // Saves both text fields so edits are kept even when the screen is left without a focus
        // change or a done action.
        super.onPause();
        saveName();
        saveOrganization();
    }

    /**
     * Otto calls this for each posted NotificationEvent while this object is registered on the
     * bus; it forwards the event to the base class.
     */
    @Subscribe
    public final void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }

    /**
     * Otto delivers posted Label events here, and the base class shows them as a message.
     */
    @Subscribe
    public final void snackAvailable(Label event) {
        super.showMessage(event);
    }

    @Override
    public final boolean navigateUpToParent() {
        // Reported to the caller before navigating up.
        setResult(Activity.RESULT_OK);
        return super.navigateUpToParent();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflates this screen's menu before the base class adds its own items.
        getMenuInflater().inflate(R.menu.personalize, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Opens the app settings screen with a reveal animation from the toolbar, using an x
            // position of the toolbar width minus 40; for a 1080-pixel toolbar that is 1040.
            case R.id.action_general: {
                Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
                int width = toolbar.getWidth();
                Intent intent = Intents.appSettings(this);
                findCachedView(R.id.toolbar);
                Toolbar anchor = (Toolbar) findCachedView(R.id.toolbar);
                ActivityHelper.startActivityCompat(this, intent,
                        RevealAnimationKt.makeBundle((View) anchor, width - 40, 40, 40));
                handled = true;
                break;
            }
            default:
                // Any other item goes to the base class.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent() calls return the newest one instead of
        // the one that created the activity.
        setIntent(intent);
    }

    @Override
    public final View findCachedView(int id) {
        // Created on first lookup, which can happen before onCreate's first findCachedView or from
        // onResume.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Inner listener that adds a completion callback to the clear-button touch handling; it fires
     * onDone when the field loses focus or the editor reports done or enter.
     */
    final class EditTextListener extends ClearButtonTouchListener<EditText> implements TextView.OnEditorActionListener {
        private final Function0<Unit> onDone;

        public EditTextListener(EditText editText, Function0<Unit> onDone, View.OnTouchListener touchListener) {
            super(editText, touchListener);
            this.onDone = onDone;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // The base handling runs first; the callback runs only when focus leaves the field.
            super.onFocusChange(v, hasFocus);
            if (!hasFocus) {
                onDone.invoke();
            }
        }

        @Override
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled;
            // 6 is the IME "done" action, 66 the enter key.
            if (actionId != 6 && (actionId != 0 || event == null || event.getKeyCode() != 66)) {
                handled = false;
            } else {
                // Returning true after saving marks the action as consumed.
                onDone.invoke();
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Holds no fields or methods; the only instance is the one the static initializer creates.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
