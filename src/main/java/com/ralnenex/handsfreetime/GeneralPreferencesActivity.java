/*
 * Preferences screen with three switches, for notifications, vibration and LED, each set from
 * AppSettings when the screen is created. Tapping a switch's surrounding row flips the switch and
 * compares it with the stored value. Only when they differ does the row log an analytics event and
 * write the new boolean through AppSettings.put. Like the other screens, onCreate injects and sets
 * the lifecycle callbacks before super.onCreate. Navigation returns RESULT_OK with the current
 * intent, which onNewIntent keeps up to date.
 */
package com.ralnenex.handsfreetime;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import java.util.HashMap;

import javax.inject.Inject;

import unnamed.LifecycleCallbacks;
import unnamed.BusRegistrar;
import unnamed.AppSettings;
import unnamed.NotificationEvent;
import unnamed.Label;

/**
 * Lets the user toggle the notification, vibration and LED preferences.
 */

public final class GeneralPreferencesActivity extends FlavorActivity {
    @Inject
    public BusRegistrar busRegistrar;

    @Override
    public final String getScreenName() {
        return "General Preferences";
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_general_preferences;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Injection comes first because the next line reads busRegistrar, and both must be set
        // before super.onCreate runs.
        getAppComponent().inject(this);
        lifecycleCallbacks = (LifecycleCallbacks) busRegistrar;
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            ApplicationActivity.setupNavigation((ApplicationActivity) this);
            SwitchCompat notificationsSwitch = (SwitchCompat) findCachedView(R.id.notificationsEnabledView);
            // The initial switch states come from the stored settings.
            notificationsSwitch.setChecked(getPreferences().isNotificationsEnabled());
            SwitchCompat vibrateSwitch = (SwitchCompat) findCachedView(R.id.vibrateEnabledView);
            vibrateSwitch.setChecked(getPreferences().isVibrationEnabled());
            SwitchCompat ledSwitch = (SwitchCompat) findCachedView(R.id.ledEnabledView);
            ledSwitch.setChecked(getPreferences().isLedEnabled());
            ((LinearLayout) findCachedView(R.id.notificationsEnabledGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SwitchCompat notificationsSwitch = (SwitchCompat) findCachedView(R.id.notificationsEnabledView);
                    SwitchCompat notificationsSwitch2 = (SwitchCompat) findCachedView(R.id.notificationsEnabledView);
                    // Flips the switch first. For example, with stored true and the switch shown
                    // on, a tap turns the switch off, and false differs from the stored true, so
                    // the change is logged and false is saved.
                    notificationsSwitch.setChecked(!notificationsSwitch2.isChecked());
                    boolean speechEnabled = getPreferences().isNotificationsEnabled();
                    SwitchCompat notificationsSwitch3 = (SwitchCompat) findCachedView(R.id.notificationsEnabledView);
                    // The write and the event happen only when the switch disagrees with the
                    // stored setting, so a tap that leaves them matching changes nothing.
                    if (speechEnabled != notificationsSwitch3.isChecked()) {
                        ApplicationActivity.trackEventWithDefaults(GeneralPreferencesActivity.this, "onNotificationsChange", null, 6);
                        AppSettings prefs = getPreferences();
                        SwitchCompat notificationsSwitch4 = (SwitchCompat) findCachedView(R.id.notificationsEnabledView);
                        boolean value = notificationsSwitch4.isChecked();
                        SharedPreferences sharedPreferences = prefs.sharedPreferences;
                        // Stores the switch's new state, boxed as a Boolean, under the
                        // notifications key in the settings' SharedPreferences.
                        prefs.put(sharedPreferences, AppSettings.getNotificationsKey(), (Object) Boolean.valueOf(value));
                    }
                }
            });
            ((LinearLayout) findCachedView(R.id.vibrateEnabledGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SwitchCompat vibrateSwitch = (SwitchCompat) findCachedView(R.id.vibrateEnabledView);
                    SwitchCompat vibrateSwitch2 = (SwitchCompat) findCachedView(R.id.vibrateEnabledView);
                    // Same flip, compare and write sequence as the notifications row, logged as
                    // onVibrateChange and stored under getVibrateKey.
                    vibrateSwitch.setChecked(!vibrateSwitch2.isChecked());
                    boolean speechEnabled = getPreferences().isVibrationEnabled();
                    SwitchCompat vibrateSwitch3 = (SwitchCompat) findCachedView(R.id.vibrateEnabledView);
                    if (speechEnabled != vibrateSwitch3.isChecked()) {
                        ApplicationActivity.trackEventWithDefaults(GeneralPreferencesActivity.this, "onVibrateChange", null, 6);
                        AppSettings prefs = getPreferences();
                        SwitchCompat vibrateSwitch4 = (SwitchCompat) findCachedView(R.id.vibrateEnabledView);
                        boolean value = vibrateSwitch4.isChecked();
                        SharedPreferences sharedPreferences = prefs.sharedPreferences;
                        prefs.put(sharedPreferences, AppSettings.getVibrateKey(), (Object) Boolean.valueOf(value));
                    }

                }
            });
            ((LinearLayout) findCachedView(R.id.ledEnabledGroup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    SwitchCompat ledSwitch = (SwitchCompat) findCachedView(R.id.ledEnabledView);
                    SwitchCompat ledSwitch2 = (SwitchCompat) findCachedView(R.id.ledEnabledView);
                    // Same flip, compare and write sequence, logged as onLedChange and stored
                    // under getLedKey.
                    ledSwitch.setChecked(!ledSwitch2.isChecked());
                    boolean speechEnabled = getPreferences().isLedEnabled();
                    SwitchCompat ledSwitch3 = (SwitchCompat) findCachedView(R.id.ledEnabledView);
                    if (speechEnabled != ledSwitch3.isChecked()) {
                        ApplicationActivity.trackEventWithDefaults(GeneralPreferencesActivity.this, "onLedChange", null, 6);
                        AppSettings prefs = getPreferences();
                        SwitchCompat ledSwitch4 = (SwitchCompat) findCachedView(R.id.ledEnabledView);
                        boolean value = ledSwitch4.isChecked();
                        SharedPreferences sharedPreferences = prefs.sharedPreferences;
                        prefs.put(sharedPreferences, AppSettings.getLedKey(), (Object) Boolean.valueOf(value));
                    }
                }
            });
        }
    }

    @Override
    public final void onNavigationClicked() {
        // Returns the current intent with RESULT_OK. Because onNewIntent calls setIntent, this is
        // the most recently delivered intent.
        setResult(Activity.RESULT_OK, getIntent());
        super.onNavigationClicked();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resets the toolbar title on every resume.
        setToolbarTitleRes(R.string.preferences);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent that first launched the
        // activity.
        setIntent(intent);
    }

    @Subscribe
    public final void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }

    @Subscribe
    public final void snackAvailable(Label message) {
        super.showMessage(message);
    }

    @Override
    public final View findCachedView(int i) {
        // This screen keeps its own view cache map instead of the one in FlavorActivity.
        if (this.viewCache6 == null) {
            this.viewCache6 = new HashMap();
        }

        View view = (View) this.viewCache6.get(Integer.valueOf(i));
        if (view == null) {
            view = this.findViewById(i);
            this.viewCache6.put(Integer.valueOf(i), view);
        }

        return view;
    }

    private HashMap viewCache6;
}
