/*
 * Declares the application-wide object graph. It has getters for shared objects and one inject
 * overload for each class that receives dependencies: activities, services, receivers, workers,
 * fragments, the widget and EasyHours. Java picks an overload by the static type of the argument
 * at compile time. A new class that needs dependencies therefore needs its own overload here to be
 * matched exactly. Because the interface is marked @Singleton, bindings with that scope are shared
 * by every caller of one component instance.
 */
package unnamed;

import android.app.AlarmManager;
import android.os.Handler;
import android.os.Vibrator;

import com.ralnenex.handsfreetime.AcknowledgementActivity;
import com.ralnenex.handsfreetime.BootCompletedReceiver;
import com.ralnenex.handsfreetime.ChooseCurrencyActivity;
import com.ralnenex.handsfreetime.EasyHours;
import com.ralnenex.handsfreetime.GeneralPreferencesActivity;
import com.ralnenex.handsfreetime.HelpActivity;
import com.ralnenex.handsfreetime.PermissionRequestActivity;
import com.ralnenex.handsfreetime.PersonalizeActivity;
import com.ralnenex.handsfreetime.ReleaseNoteActivity;
import com.ralnenex.handsfreetime.StorageTaskService;
import com.ralnenex.handsfreetime.StorageTaskWorker;
import com.ralnenex.handsfreetime.UpdaterTaskService;
import com.ralnenex.handsfreetime.UpdaterTaskWorker;
import com.ralnenex.handsfreetime.activity.JobActivityActivity;
import com.ralnenex.handsfreetime.backup.BackupRestoreActivity;
import com.ralnenex.handsfreetime.backup.ExportActivity;
import com.ralnenex.handsfreetime.activity.JobActivitySplitActivity;
import com.ralnenex.handsfreetime.activity.TagsActivity;
import com.ralnenex.handsfreetime.dashboard.ChartDashboardActivity;
import com.ralnenex.handsfreetime.dashboard.CustomDashboardActivity;
import com.ralnenex.handsfreetime.dashboard.DailyDashboardActivity;
import com.ralnenex.handsfreetime.dashboard.FilterActivity;
import com.ralnenex.handsfreetime.dashboard.MonthlyDashboardActivity;
import com.ralnenex.handsfreetime.dashboard.WeeklyDashboardActivity;
import com.ralnenex.handsfreetime.dashboard.YearlyDashboardActivity;
import com.ralnenex.handsfreetime.job.JobActionService;
import com.ralnenex.handsfreetime.job.JobAddActivity;
import com.ralnenex.handsfreetime.job.JobColorActivity;
import com.ralnenex.handsfreetime.job.JobDashboardActivity;
import com.ralnenex.handsfreetime.job.JobEditActivity;
import com.ralnenex.handsfreetime.job.JobReminderReceiver;
import com.ralnenex.handsfreetime.job.LocationChangeDetectionService;
import com.ralnenex.handsfreetime.job.LocationProviderReceiver;
import com.ralnenex.handsfreetime.job.MarshmallowGpsDozeReceiver;
import com.ralnenex.handsfreetime.maps.CurrentLocationTaskFragment;
import com.ralnenex.handsfreetime.maps.GeocodeTaskFragment;
import com.ralnenex.handsfreetime.maps.JobMapActivity;
import com.ralnenex.handsfreetime.share.EmailActivity;
import com.ralnenex.handsfreetime.share.EmailAuthActivity;
import com.ralnenex.handsfreetime.share.ChooseEmailAccountActivity;
import com.ralnenex.handsfreetime.share.EmailService;
import com.ralnenex.handsfreetime.share.EmailWorker;
import com.ralnenex.handsfreetime.share.PrintDialogActivity;
import com.ralnenex.handsfreetime.share.ReportColorActivity;
import com.ralnenex.handsfreetime.sync.DriveEventService;
import com.ralnenex.handsfreetime.sync.SyncActivity;
import com.ralnenex.handsfreetime.sync.SyncTaskService;
import com.ralnenex.handsfreetime.upgrade.ImportActivity;
import com.ralnenex.handsfreetime.upgrade.UpgradeImportActivity;
import com.ralnenex.handsfreetime.widget.TodayWidget;

import javax.inject.Singleton;

/**
 * Singleton-scoped component: the getters and the inject(..) overloads.
 */
@Singleton
public interface AppComponent {
  
    /**
     * The getters let code obtain shared objects directly from the component instead of going
     * through an inject overload.
     */
    AlarmManager getAlarmManager();

    LocationReminderStore getDao();

    TagDao getPreferenceStore();

    AppSettings getSettings();

    JobActivityStore getAppDatabaseHelper();

    Vibrator getVibrator();

    LocationDao getCache();

    /**
     * AppModule's provider registers each NotificationHelper it builds with its BusRegistrar
     * before returning it.
     */
    NotificationHelper getNotificationHelper();

    /**
     * This is the shared android.os.Handler. AppModule.provideMainHandler creates one on the main
     * Looper, so work posted to it runs on the UI thread.
     */
    Handler getHandler();

    /**
     * Services and broadcast receivers are instantiated by the Android system rather than by the
     * graph. They call these overloads to receive their dependencies.
     */
    void inject(JobActionService job);
    void inject(BootCompletedReceiver boot);
    void inject(JobReminderReceiver boot);
    void inject(LocationProviderReceiver boot);

    /**
     * Activities are also created by the framework, so each one calls its own overload.
     */
    void inject(JobDashboardActivity activity);

    void inject(JobAddActivity activity);
    void inject(JobEditActivity activity);
    void inject(JobColorActivity activity);
    void inject(JobActivityActivity activity);

    void inject(TagsActivity activity);

    /**
     * EasyHours is also the type that AppModule's constructor takes. BackupManagerFactory casts it
     * to Context when it builds a BackupManager.
     */
    void inject(EasyHours easyHoursApp);

    void inject(DailyDashboardActivity activity);

    void inject(EmailService emailService);

    void inject(EmailAuthActivity emailAuthActivity);

    void inject(EmailActivity emailActivity);

    void inject(PrintDialogActivity printDialogActivity);

    void inject(ReportColorActivity reportColorActivity);

    void inject(CustomDashboardActivity customDashboardActivity);

    void inject(FilterActivity filterActivity);

    void inject(JobActivitySplitActivity jobActivitySplitActivity);

    void inject(ChartDashboardActivity chartDashboardActivity);

    void inject(WeeklyDashboardActivity weeklyDashboardActivity);

    void inject(MonthlyDashboardActivity monthlyDashboardActivity);

    /**
     * NavigationDrawerController, LauncherSheet, TokenFetchTask, TodayWidgetRemoteViewsFactory,
     * AppShareService and TaskScheduler are in this package, which is why they need no import.
     */
    void inject(NavigationDrawerController navigationDrawerController);

    void inject(LocationChangeDetectionService service);

    void inject(StorageTaskService taskService);

    void inject(MarshmallowGpsDozeReceiver reciever);

    void inject(TokenFetchTask task);

    /**
     * The framework recreates fragments on its own, so they inject themselves rather than taking
     * constructor arguments.
     */
    void inject(CurrentLocationTaskFragment fragment);

    void inject(JobMapActivity activity);

    void inject(GeocodeTaskFragment fragment);

    void inject(LauncherSheet launcherSheet);

    void inject(HelpActivity helpActivity);

    void inject(UpdaterTaskService updaterTaskService);

    void inject(ReleaseNoteActivity activity);

    void inject(AcknowledgementActivity activity);

    void inject(PersonalizeActivity activity);

    void inject(YearlyDashboardActivity activity);

    void inject(GeneralPreferencesActivity activity);

    void inject(ChooseCurrencyActivity activity);

    void inject(PermissionRequestActivity activity);

    void inject(SyncTaskService syncTaskService);

    void inject(DriveEventService driveEventService);

    void inject(SyncActivity syncActivity);

    /**
     * TodayWidget is imported from the widget package, while TodayWidgetRemoteViewsFactory comes
     * from this package.
     */
    void inject(TodayWidget todayWidget);

    void inject(TodayWidgetRemoteViewsFactory todayWidgetRemoteViewsFactory);

    void inject(AppShareService appShareService);

    void inject(TaskScheduler taskScheduler);

    /**
     * Through the import, the simple name ImportActivity resolves to the upgrade package's class.
     * The backup package's class with the same simple name needs the fully qualified overload
     * further down.
     */
    void inject(ImportActivity importActivity);

    void inject(BackupRestoreActivity activity);

    void inject(ExportActivity activity);

    /**
     * This is fully qualified because the simple name ImportActivity already refers to
     * com.ralnenex.handsfreetime.upgrade.ImportActivity in this file.
     */
    void inject(com.ralnenex.handsfreetime.backup.ImportActivity activity);

    void inject(UpgradeImportActivity activity);

    void inject(StorageTaskWorker storageTaskWorker);

    void inject(ChooseEmailAccountActivity activity);

    void inject(UpdaterTaskWorker updaterTaskWorker);

    void inject(EmailWorker emailWorker);

}
