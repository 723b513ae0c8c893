/*
 * Application class that installs multidex and starts Crashlytics and Answers through Fabric. It
 * then builds the dependency component and uses the injected services to optimize the database,
 * schedule tasks and create an alarm channel and a service notification channel. Other classes
 * reach the dependencies through getComponent, which returns null until onCreate has built the
 * component. It also reports package version details with fallbacks, and closes the database in
 * onTerminate.
 */
package com.ralnenex.handsfreetime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationManagerCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import javax.inject.Inject;

import unnamed.ConnectivityChecker;
import unnamed.NotificationHelper;
import unnamed.AppSettings;
import unnamed.TaskScheduler;
import unnamed.AppComponent;
import unnamed.AppComponentImpl;
import unnamed.AppModule;
import unnamed.HoursDatabase;
import unnamed.ThemeUtils;

/**
 * Installs dependencies, initializes external components, prepares the database
 * and creates the notification channels.
 */
public class EasyHours extends MultiDexApplication {
    @Inject
    public HoursDatabase database;

    @Inject
    public ConnectivityChecker bus;

    @Inject
    public AppSettings preferences;

    @Inject
    public TaskScheduler tasker;

    @Inject
    public NotificationHelper messaging;
    public boolean initialized;
    private AppComponent component;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run in attachBaseContext so the secondary dex files are loaded before onCreate
        // or any other app code runs.
        MultiDex.install((Context) this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.initialized = true;
        Fabric.with((Context) this,
                (Kit) (new Crashlytics.Builder())
                        .core((new CrashlyticsCore.Builder())
                        .disabled(false)
                        .build())
                .build(), (Kit) (new Answers()));
        // The component is built and injected before any @Inject field is read, so the calls below
        // depend on this order.
        this.component = AppComponentImpl.create().module(new AppModule(this)).build();
        AppComponent component = this.component;
        component.inject(this);
        HoursDatabase easyHoursDbo = database;
        easyHoursDbo.optimize();
        tasker.scheduleTasks((Context) this);
        NotificationHelper messaging = this.messaging;
        EasyHours context = this;
        // The alarm channel uses high importance, a colour resolved from the theme's ledColor
        // attribute (with R.color.actionColor also passed), the shared vibration pattern and the
        // chimey raw sound.
        int defaultSeverity = NotificationManagerCompat.IMPORTANCE_HIGH;
        NotificationHelper notificationHelper = messaging;
        String alarmChannelId = NotificationHelper.NotificationConstants.getAlarmChannelId();
        String string = context.getString(R.string.alarms);
        int lightColor = ThemeUtils.resolveThemeColor((Context) context, R.attr.ledColor, R.color.actionColor);
        messaging.createChannel((Context) context, alarmChannelId, string, defaultSeverity, lightColor, NotificationHelper.NotificationConstants.getVibrationPattern(), R.raw.chimey);
        String serviceChannelId = NotificationHelper.NotificationConstants.getServiceChannelId();
        String string1 = context.getString(R.string.service);
        // The service channel uses low importance and passes 0 for the light colour, an empty
        // vibration pattern and 0 for the sound.
        notificationHelper.createChannel((Context) context, serviceChannelId, string1, NotificationManagerCompat.IMPORTANCE_LOW, 0, new long[0], 0);
    }

    public final AppComponent getComponent() {
        AppComponent appComponent = this.component;
        return appComponent;
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this close cannot be relied
        // on to run.
        HoursDatabase easyHoursDbo = this.database;
        easyHoursDbo.close();
        super.onTerminate();
    }

    public final String getPreferencesValue() {
        AppSettings appSettings = this.preferences;
        return appSettings.getValue();
    }

    public final String getVersionName() {
        // Returns an empty string when the package info cannot be read, and otherwise whatever
        // versionName holds, which may itself be null.
        PackageInfo whichPackageInfo = getPackageInfo2();
        String str = "";
        if (whichPackageInfo != null) {
            str = whichPackageInfo.versionName;
        }

        return str;
    }

    final PackageInfo getPackageInfo2() {
        PackageInfo info = null;

        // Looks up the app's own package with no flags. A NameNotFoundException is swallowed, and
        // null is returned instead.
        try {
            info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return info;
    }

    public final int getVersionCode() {
        PackageInfo whichPackageInfo = getPackageInfo2();
        // -1 marks that the package info could not be read.
        int versionCode = whichPackageInfo != null ? whichPackageInfo.versionCode : -1;
        return versionCode;
    }
}
