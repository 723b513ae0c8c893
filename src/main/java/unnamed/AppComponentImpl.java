/*
 * Builds the app's object graph and hands it out. Builder.build checks for an AppModule, and
 * initialize turns each binding into a provider chained to the providers it depends on. Getters
 * and inject overloads then take instances from those providers. Nearly every provider is wrapped
 * in DoubleCheck, so the first get() runs the factory and each later get() returns that same
 * object. The BusRegistrar binding and the dispatcher from AppModule.provideDispatcher are not
 * cached here. Platform-created objects are filled either through per-class injector helpers or by
 * writing their fields directly.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.answers.Answers;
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
import com.ralnenex.handsfreetime.job.GpsDozeReceiver;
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
import com.squareup.otto.Bus;

import java.util.List;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Converter;

/**
 * Holds one provider per binding for the life of the component. Activities, services, receivers
 * and widgets are not built here: they are handed in after creation and have their fields filled.
 * Bindings wrapped in DoubleCheck give one shared instance per component, so two components
 * would hold two separate databases and two settings objects.
 */
public final class AppComponentImpl implements AppComponent {
  /**
   * Context taken from the AppModule; most factories below take this provider, so it is assigned
   * first.
   */
  private Provider<Context> appContext;

  /**
   * AppCache built from the context; used by the database, settings, dashboards, sync and several
   * workers.
   */
  private Provider<AppCache> appCache;

  private Provider<Handler> handler;

  /**
   * Holds the Otto Bus, built from the handler binding. Every dispatcher injected below comes from
   * passing this one shared Bus through AppModule.provideDispatcher.
   */
  private Provider<Bus> scheduler;

  /**
   * BusRegistrar provider with no DoubleCheck wrapper, so this component does not cache it. Each
   * get() goes straight to EventBusProvider.
   */
  private Provider<BusRegistrar> eventBus;

  /**
   * Shared HoursDatabase. The stores, the database replacer, EasyHours and TagsActivity all build
   * on or receive this single instance.
   */
  private Provider<HoursDatabase> database;

  private Provider<BackupManager> backupManager;

  private Provider<TelephonyManager> telephonyManager;

  /**
   * SharedPreferences from the module; in this class only the settings factory consumes it.
   */
  private Provider<SharedPreferences> sharedPreferences;

  /**
   * AppSettings, the most widely shared binding: every activity overload receives it through the
   * base injector, as do several services and workers.
   */
  private Provider<AppSettings> settings;

  /**
   * JobActivityStore over the shared database; handed out by getAppDatabaseHelper and injected as
   * the activity store or state saver.
   */
  private Provider<JobActivityStore> appDatabaseHelper;

  /**
   * Holds the LocationDao. Inject targets receive it under several names, such as job store, sync
   * UI and filter selection.
   */
  private Provider<LocationDao> locationCache;

  /**
   * LocationReminderStore built only from the database; used by the job edit screen, the reminder
   * receiver and the job action service.
   */
  private Provider<LocationReminderStore> reminderStore;

  /**
   * Holds the TagDao, built from the database and settings; injected as tag store, tag DAO and
   * filter sort.
   */
  private Provider<TagDao> preferenceStore;

  /**
   * AvatarIconProvider built by AddressSourceFactory from the context; EmailActivity is its only
   * consumer here, through setPreferences.
   */
  private Provider<AvatarIconProvider> avatarIconProvider;

  private Provider<AlarmManager> alarmManager;

  private Provider<NotificationManager> notificationManager;

  /**
   * NotificationHelper built from the notification manager, event bus and settings; injected into
   * every activity and into services, workers and geofence managers.
   */
  private Provider<NotificationHelper> notificationHelper;

  private Provider<RelativeDateFormatter> relativeDateFormatter;

  private Provider<Vibrator> vibrator;

  private Provider<ContentResolver> contentResolver;

  /**
   * Notifier built from the ComponentBaseModule rather than the AppModule.
   */
  private Provider<Notifier> notifier;

  private Provider<ConnectivityManager> connectivityManager;

  private Provider<LocationManager> locationManager;

  private Provider<PowerManager> powerManager;

  /**
   * ConnectivityChecker combining the connectivity, location and power managers with the content
   * resolver.
   */
  private Provider<ConnectivityChecker> connectivityChecker;

  /**
   * Holds a TaskScheduler from the ComponentBaseModule; only EasyHours receives this instance.
   */
  private Provider<TaskScheduler> sessionHelper;

  private Provider<InputMethodManager> inputMethodManager;

  private Provider<ShareSheetPresenter> shareSheetPresenter;

  private Provider<Answers> answers;

  /**
   * Analytics wrapper over the Answers instance; injected as the event tracker almost everywhere.
   */
  private Provider<Analytics> applicationEventTracker;

  /**
   * ShareTargetResolver; needs the tracker, connectivity checker and settings, so it is assigned
   * after all three.
   */
  private Provider<ShareTargetResolver> launcherResolver;

  private AppModule appModule;

  /**
   * ContactAddressQuery from the context; only JobMapActivity uses it.
   */
  private Provider<ContactAddressQuery> contactAddressQuery;

  /**
   * HTML renderer for the custom dashboard; each of the four tables below serves exactly one
   * dashboard screen.
   */
  private Provider<DashboardTableA> dashboardTableA;

  /**
   * HTML renderer for the daily dashboard.
   */
  private Provider<DashboardTableB> dashboardTableB;

  /**
   * HTML renderer for the monthly dashboard.
   */
  private Provider<DashboardTableC> dashboardTableC;

  /**
   * HTML renderer for the weekly dashboard.
   */
  private Provider<DashboardTableD> dashboardTableD;

  /**
   * One CSV renderer shared by the custom, daily, monthly, weekly and yearly dashboards; since it
   * is scoped, all five screens hold the same object.
   */
  private Provider<CsvReport> csvReport;

  /**
   * HTML renderer that only the yearly dashboard receives.
   */
  private Provider<MonthSummary> monthSummary;

  /**
   * Scoped list of navigation items, so every drawer controller injected by this component shares
   * one list.
   */
  private Provider<List<NavigationItem>> navigationItemListProvider;

  /**
   * Holds the shared OkHttpClient; feeds the geocode service and is injected into the updater
   * service and worker.
   */
  private Provider<OkHttpClient> preferencesProvider;

  /**
   * Holds the Retrofit Converter.Factory; the geocode service is its only consumer.
   */
  private Provider<Converter.Factory> httpClientBuilderProvider;

  /**
   * GeocodeService built from the module, the OkHttpClient and the converter factory; the first
   * link of the address lookup chain.
   */
  private Provider<GeocodeService> geocodeServiceProvider;

  /**
   * AddressGeocoder wrapping the geocode service.
   */
  private Provider<AddressGeocoder> addressGeocoderProvider;

  /**
   * AddressLookup combining the context with the geocoder; the end of the chain, injected into
   * GeocodeTaskFragment.
   */
  private Provider<AddressLookup> addressLookupProvider;

  /**
   * GpsDozeReceiver from the module; read only inside injectGeofenceManager.
   */
  private Provider<GpsDozeReceiver> gpsDozeReceiverProvider;

  /**
   * DatabaseReplacer over the database, context, cache and event bus; used by sync, SyncActivity
   * and the import and export screens.
   */
  private Provider<DatabaseReplacer> databaseReplacerProvider;

  /**
   * ZipArchiver from context and cache; consumed by the sync delegate and by ExportActivity and
   * the backup ImportActivity.
   */
  private Provider<ZipArchiver> syncZipProvider;

  /**
   * SyncStore built from context, settings and event bus; shared by the sync delegate, the sync
   * manager and DriveEventService.
   */
  private Provider<SyncStore> bindStoreProvider;

  /**
   * DriveBackupManager from SyncDelegateFactory; the largest dependency set in the graph, with
   * eight providers.
   */
  private Provider<DriveBackupManager> bindDelegateProvider;

  /**
   * SyncManager built on the sync delegate and sync store; injected only into SyncActivity.
   */
  private Provider<SyncManager> bindRepositoryProvider;

  /**
   * ShareComposer built from the cache; only AppShareService receives it.
   */
  private Provider<ShareComposer> bindComposerProvider;

  /**
   * Private, so the only path here is Builder.build, which has already checked the AppModule and
   * defaulted the ComponentBaseModule before initialize reads them.
   */
  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point. It returns an empty builder; module(...) must be called before build(), or
   * build() throws.
   */
  public static Builder create() {
    return new Builder();
  }

  // Scoped bindings are wrapped so each is created once; the event bus binding is not.
  private void initialize(final Builder builder) {

    // Each factory below captures the provider reference it is given at this moment. A field still
    // null when passed would stay null inside that factory, so the assignment order here has to
    // follow the dependency order.
    this.appContext = DoubleCheck.provider(ContextProvider.create(builder.appModule));

    // DoubleCheck is lazy: the cache object is not built here but on the first get(), which may
    // come from a getter, an inject call or another provider.
    this.appCache = DoubleCheck.provider(AppCacheFactory.create(appContext));

    // The handler must be assigned before the next line, which passes it to the Bus factory.
    this.handler = DoubleCheck.provider(HandlerProvider.create(builder.appModule));

    // The Bus depends on the handler; everything that later derives a dispatcher reads this
    // provider.
    this.scheduler = DoubleCheck.provider(SchedulerProvider.create(builder.appModule, handler));

    // Built from the module and the Bus provider; with no DoubleCheck, how often a new
    // BusRegistrar appears depends on EventBusProvider, not on this class.
    this.eventBus = EventBusProvider.create(builder.appModule, scheduler);

    // The database receives the eventBus provider itself, not an instance, so it gets whatever
    // EventBusProvider yields when it asks.
    this.database =
        DoubleCheck.provider(
            HoursDatabaseProvider.create(builder.appModule, appCache, eventBus));

    // Backup and telephony managers, like the other system services here, are scoped so the module
    // is asked once per component.
    this.backupManager =
        DoubleCheck.provider(BackupManagerFactory.create(builder.appModule));

    this.telephonyManager =
        DoubleCheck.provider(TelephonyManagerProvider.create(builder.appModule));

    this.sharedPreferences =
        DoubleCheck.provider(SharedPreferencesProvider.create(builder.appModule));

    // Settings depend on six providers, all assigned above; every binding below that takes
    // settings must stay after this statement.
    this.settings =
        DoubleCheck.provider(
            ServiceFactory.create(
                appContext,
                backupManager,
                telephonyManager,
                appCache,
                sharedPreferences,
                eventBus));

    // The activity store and the location DAO take the same four inputs but are separate scoped
    // objects.
    this.appDatabaseHelper =
        DoubleCheck.provider(
            JobActivityStoreFactory.create(appContext, database, eventBus, settings));

    this.locationCache =
        DoubleCheck.provider(
            LocationDaoFactory.create(appContext, database, eventBus, settings));

    this.reminderStore =
        DoubleCheck.provider(LocationReminderStoreFactory.create(database));

    // The TagDao needs both the database and settings.
    this.preferenceStore =
        DoubleCheck.provider(TagDaoFactory.create(database, settings));

    // AddressSourceFactory yields the AvatarIconProvider binding; the type, not the factory name,
    // decides where it is injected.
    this.avatarIconProvider =
        DoubleCheck.provider(AddressSourceFactory.create(appContext));

    this.alarmManager = DoubleCheck.provider(AlarmManagerProvider.create(builder.appModule));

    this.notificationManager =
        DoubleCheck.provider(NotificationManagerProvider.create(builder.appModule));

    // The notification helper reads the notification manager assigned just above, plus the event
    // bus and settings.
    this.notificationHelper =
        DoubleCheck.provider(
            NotificationHelperProvider.create(
                builder.appModule, notificationManager, eventBus, settings));

    // The date formatter needs context and settings; every activity and four dashboard tables
    // depend on it.
    this.relativeDateFormatter =
        DoubleCheck.provider(RelativeDateFormatter_Factory.create(appContext, settings));

    this.vibrator = DoubleCheck.provider(VibratorProvider.create(builder.appModule));

    this.contentResolver =
        DoubleCheck.provider(ContentResolverProvider.create(builder.appModule));

    // Comes from the ComponentBaseModule, which build() guarantees is non-null even when the
    // caller never set one.
    this.notifier =
        DoubleCheck.provider(NotifierProvider.create(builder.componentBaseModule));

    // Connectivity, location and power managers must exist before the connectivity checker on the
    // following statement.
    this.connectivityManager =
        DoubleCheck.provider(ConnectivityManagerProvider.create(builder.appModule));

    this.locationManager =
        DoubleCheck.provider(LocationManagerProvider.create(builder.appModule));

    this.powerManager = DoubleCheck.provider(PowerManagerProvider.create(builder.appModule));

    // Combines three system managers and the content resolver; several later bindings and most
    // inject targets rely on it.
    this.connectivityChecker =
        DoubleCheck.provider(
            ConnectivityCheckerProvider.create(
                connectivityManager, locationManager, powerManager, contentResolver));

    // TaskScheduler is built by the ComponentBaseModule from the context.
    this.sessionHelper =
        DoubleCheck.provider(
            SessionHelperProvider.create(builder.componentBaseModule, appContext));

    // Input method manager; only the base activity injector uses it.
    this.inputMethodManager =
        DoubleCheck.provider(InputMethodManagerProvider.create(builder.appModule));

    // Share sheet presenter from the ComponentBaseModule; part of the base activity field set.
    this.shareSheetPresenter =
        DoubleCheck.provider(
            ShareSheetPresenterProvider.create(builder.componentBaseModule, appContext));

    // Answers must come first, because the Analytics wrapper on the next statement is built from
    // it.
    this.answers = DoubleCheck.provider(AnswersFactory.create(builder.appModule));

    // Analytics wraps Answers; the launcher resolver and most inject targets take this tracker.
    this.applicationEventTracker =
        DoubleCheck.provider(AnalyticsProvider.create(builder.appModule, answers));

    // The last of the nine base activity dependencies to be built; it needs the tracker, the
    // connectivity checker and settings already assigned.
    this.launcherResolver =
        DoubleCheck.provider(
            ShareTargetResolver_Factory.create(
                appContext, applicationEventTracker, connectivityChecker, settings));

    this.appModule = builder.appModule;

    // Contact address query from context alone.
    this.contactAddressQuery =
        DoubleCheck.provider(ContactAddressQueryFactory.create(appContext));

    // The four dashboard tables and the two report renderers after them share one input list:
    // context, cache, settings and date formatter.
    this.dashboardTableA =
        DoubleCheck.provider(
            DashboardTableAFactory.create(appContext, appCache, settings, relativeDateFormatter));

    this.dashboardTableB =
        DoubleCheck.provider(
            DashboardTableBFactory.create(appContext, appCache, settings, relativeDateFormatter));

    this.dashboardTableC =
        DoubleCheck.provider(
            DashboardTableCFactory.create(appContext, appCache, settings, relativeDateFormatter));

    this.dashboardTableD =
        DoubleCheck.provider(
            DashboardTableDFactory.create(appContext, appCache, settings, relativeDateFormatter));

    // CSV report renderer; a single scoped instance later goes into five dashboard screens.
    this.csvReport =
        DoubleCheck.provider(
            CsvReportFactory.create(appContext, appCache, settings, relativeDateFormatter));

    // Month summary; despite sharing inputs with the tables, only the yearly dashboard receives
    // it.
    this.monthSummary =
        DoubleCheck.provider(
            MonthSummaryFactory.create(appContext, appCache, settings, relativeDateFormatter));

    // Navigation items from the ComponentBaseModule; a list value, scoped like the rest.
    this.navigationItemListProvider =
        DoubleCheck.provider(
            NavigationItemsProvider.create(builder.componentBaseModule, appContext));

    // The OkHttpClient must be assigned before the geocode service factory below captures it.
    this.preferencesProvider = DoubleCheck.provider(OkHttpClientProvider.create(builder.appModule));

    // The Retrofit converter factory, the other HTTP input to the geocode service.
    this.httpClientBuilderProvider =
        DoubleCheck.provider(ConverterFactoryProvider.create(builder.appModule));

    // Geocode service from the module, the client and the converter factory.
    this.geocodeServiceProvider =
        DoubleCheck.provider(
            GeocodeServiceProvider.create(
                builder.appModule, preferencesProvider, httpClientBuilderProvider));

    // Geocoder over the geocode service.
    this.addressGeocoderProvider =
        DoubleCheck.provider(AddressGeocoderFactory.create(geocodeServiceProvider));

    // Address lookup combines the context with the geocoder.
    this.addressLookupProvider =
        DoubleCheck.provider(AddressLookup_Factory.create(appContext, addressGeocoderProvider));

    // GpsDozeReceiver from the module and context; consumed only by injectGeofenceManager.
    this.gpsDozeReceiverProvider =
        DoubleCheck.provider(GpsDozeReceiverProvider.create(builder.appModule, appContext));

    // The database replacer takes the database first, then context, cache and event bus.
    this.databaseReplacerProvider =
        DoubleCheck.provider(
            DatabaseReplacerFactory.create(database, appContext, appCache, eventBus));

    // Zip archiver from context and cache.
    this.syncZipProvider =
        DoubleCheck.provider(ZipArchiverFactory.create(appContext, appCache));

    // Sync store from context, settings and event bus; it must precede both the delegate and the
    // manager below.
    this.bindStoreProvider =
        DoubleCheck.provider(SyncStoreFactory.create(appContext, settings, eventBus));

    // The sync delegate needs the connectivity checker, cache, event bus, database replacer,
    // settings, archiver, sync store and context. Every one of these must be assigned before this
    // statement.
    this.bindDelegateProvider =
        DoubleCheck.provider(
            SyncDelegateFactory.create(
                connectivityChecker,
                appCache,
                eventBus,
                databaseReplacerProvider,
                settings,
                syncZipProvider,
                bindStoreProvider,
                appContext));

    // The sync manager shares the same delegate and store instances that SyncTaskService and
    // DriveEventService later receive.
    this.bindRepositoryProvider =
        DoubleCheck.provider(SyncManagerFactory.create(bindDelegateProvider, bindStoreProvider));

    // Share composer from the cache alone.
    this.bindComposerProvider =
        DoubleCheck.provider(ShareSessionFactory.create(appCache));
  }

  /**
   * Returns the component-wide JobActivityStore; the first call, from anywhere, runs its factory
   * and later calls return that object.
   */
  @Override
  public JobActivityStore getAppDatabaseHelper() {
    return appDatabaseHelper.get();
  }

  /**
   * Returns the shared LocationDao, the same object injected as job store into many screens.
   */
  @Override
  public LocationDao getCache() {
    return locationCache.get();
  }

  /**
   * Returns the shared LocationReminderStore.
   */
  @Override
  public LocationReminderStore getDao() {
    return reminderStore.get();
  }

  /**
   * Returns the shared TagDao.
   */
  @Override
  public TagDao getPreferenceStore() {
    return preferenceStore.get();
  }

  /**
   * Returns the single AppSettings; calling this twice yields the same object both times.
   */
  @Override
  public AppSettings getSettings() {
    return settings.get();
  }

  /**
   * Returns the scoped AlarmManager, the same one given to the widget and the doze receiver.
   */
  @Override
  public AlarmManager getAlarmManager() {
    return alarmManager.get();
  }

  /**
   * Returns the scoped NotificationHelper.
   */
  @Override
  public NotificationHelper getNotificationHelper() {
    return notificationHelper.get();
  }

  /**
   * Returns the scoped Handler that the Bus was built with.
   */
  @Override
  public Handler getHandler() {
    return handler.get();
  }

  /**
   * Returns the scoped Vibrator; this getter is its only consumer in this class.
   */
  @Override
  public Vibrator getVibrator() {
    return vibrator.get();
  }

  /**
   * Five injectMembers overloads, chosen by argument type, set the database, connectivity checker,
   * settings, task scheduler and notification helper.
   */
  @Override
  public void inject(EasyHours easyHours) {
    EasyHoursInjector.injectMembers(easyHours, database.get());
    EasyHoursInjector.injectMembers(easyHours, connectivityChecker.get());
    EasyHoursInjector.injectMembers(easyHours, settings.get());
    EasyHoursInjector.injectMembers(easyHours, sessionHelper.get());
    EasyHoursInjector.injectMembers(easyHours, notificationHelper.get());
  }

  /**
   * Every activity overload opens with the same nine BaseActivityInjector calls; a new shared base
   * field has to be added to each of them.
   */
  @Override
  public void inject(JobEditActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    // The dispatcher is derived anew from the shared Bus on each injection. checkNotNull throws
    // NullPointerException with this message if provideDispatcher returns null.
    JobEditActivityInjector.injectDispatcher(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    // After the dispatcher, the edit screen gets the location DAO, the activity store and the
    // reminder store.
    JobEditActivityInjector.injectLocationDao(activity, locationCache.get());
    JobEditActivityInjector.injectJobActivityStore(activity, appDatabaseHelper.get());
    JobEditActivityInjector.injectReminderStore(activity, reminderStore.get());
  }

  /**
   * The only screen given the contact address query; it also gets the location DAO as job store
   * and the activity store.
   */
  @Override
  public void inject(JobMapActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    // The map screen receives the same dispatcher value, under the name bus registrar.
    JobMapActivityInjector.injectBusRegistrar(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    JobMapActivityInjector.injectContactStore(activity, contactAddressQuery.get());
    JobMapActivityInjector.injectJobStore(activity, locationCache.get());
    JobMapActivityInjector.injectActivityStore(activity, appDatabaseHelper.get());
  }

  /**
   * The split screen adds only the activity store and the dispatcher to the base fields.
   */
  @Override
  public void inject(JobActivitySplitActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    JobActivitySplitInjector.injectJobActivityStore(activity, appDatabaseHelper.get());
    JobActivitySplitInjector.injectBusRegistrar(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * Gets the activity store, location DAO and tag DAO, plus the dispatcher under the bus registrar
   * name.
   */
  @Override
  public void inject(JobActivityActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    JobActivityInjector.injectBusRegistrar(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    JobActivityInjector.injectJobActivityStore(activity, appDatabaseHelper.get());
    JobActivityInjector.injectJobStore(activity, locationCache.get());
    JobActivityInjector.injectTagStore(activity, preferenceStore.get());
  }

  /**
   * ActivityFieldInjector fills the dispatcher and the two stores used by every dashboard.
   * Renderers are then written straight into fields, which must stay public because this class is
   * in another package.
   */
  @Override
  public void inject(CustomDashboardActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    ActivityFieldInjector.injectDispatcher(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    ActivityFieldInjector.injectJobActivityStore(activity, appDatabaseHelper.get());
    ActivityFieldInjector.injectLocationDao(activity, locationCache.get());
    // The custom dashboard pairs table A for HTML with the shared CSV renderer.
    activity.htmlCustomDashboardRenderer = dashboardTableA.get();
    activity.csvCustomDashboardRenderer = csvReport.get();
  }

  /**
   * Same shape as the custom dashboard; only the HTML renderer and field names differ.
   */
  @Override
  public void inject(DailyDashboardActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    ActivityFieldInjector.injectDispatcher(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    ActivityFieldInjector.injectJobActivityStore(activity, appDatabaseHelper.get());
    ActivityFieldInjector.injectLocationDao(activity, locationCache.get());
    // The daily dashboard uses table B for HTML.
    activity.htmlDailyDashboardRenderer = dashboardTableB.get();
    activity.csvDashboardRenderer = csvReport.get();
  }

  /**
   * Same shape as the other dashboards; the HTML renderer comes from table C.
   */
  @Override
  public void inject(MonthlyDashboardActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    ActivityFieldInjector.injectDispatcher(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    ActivityFieldInjector.injectJobActivityStore(activity, appDatabaseHelper.get());
    ActivityFieldInjector.injectLocationDao(activity, locationCache.get());
    // Monthly HTML uses table C; the CSV renderer is the shared instance.
    activity.htmlMonthlyDashboardRenderer = dashboardTableC.get();
    activity.csvMonthlyDashboardRenderer = csvReport.get();
  }

  /**
   * Same shape again; the weekly screen names its renderer fields htmlRenderer and csvRenderer.
   */
  @Override
  public void inject(WeeklyDashboardActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    ActivityFieldInjector.injectDispatcher(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    ActivityFieldInjector.injectJobActivityStore(activity, appDatabaseHelper.get());
    ActivityFieldInjector.injectLocationDao(activity, locationCache.get());
    // Weekly HTML uses table D.
    activity.htmlRenderer = dashboardTableD.get();
    activity.csvRenderer = csvReport.get();
  }

  /**
   * Same field names as the weekly screen, but a different HTML renderer.
   */
  @Override
  public void inject(YearlyDashboardActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    ActivityFieldInjector.injectDispatcher(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    ActivityFieldInjector.injectJobActivityStore(activity, appDatabaseHelper.get());
    ActivityFieldInjector.injectLocationDao(activity, locationCache.get());
    // The month summary goes only here, so a change to it affects the yearly dashboard alone.
    activity.htmlRenderer = monthSummary.get();
    activity.csvRenderer = csvReport.get();
  }

  /**
   * The filter screen receives the dispatcher via setFilterSource, the LocationDao via
   * setFilterSelection and the TagDao via setFilterSort.
   */
  @Override
  public void inject(FilterActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    FilterActivityInjector.setFilterSource(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    FilterActivityInjector.setFilterSelection(activity, locationCache.get());
    FilterActivityInjector.setFilterSort(activity, preferenceStore.get());
  }

  /**
   * The job dashboard gets the dispatcher, activity store, tag DAO and location DAO.
   */
  @Override
  public void inject(JobDashboardActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    JobDashboardActivityInjector.injectDispatcher(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    JobDashboardActivityInjector.injectJobActivityStore(activity, appDatabaseHelper.get());
    JobDashboardActivityInjector.injectTagDao(activity, preferenceStore.get());
    JobDashboardActivityInjector.injectLocationDao(activity, locationCache.get());
  }

  /**
   * The add screen needs only the location DAO and the dispatcher beyond the base fields.
   */
  @Override
  public void inject(JobAddActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    JobAddActivityInjector.injectLocationDao(activity, locationCache.get());
    JobAddActivityInjector.injectDispatcher(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * Adds the cache and the dispatcher through two injectMembers overloads picked by argument type.
   */
  @Override
  public void inject(AcknowledgementActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    // The cache goes in first; the two calls set different fields, so their order only matters if
    // the injector itself relies on it.
    AcknowledgementActivityInjector.injectMembers(activity, appCache.get());
    AcknowledgementActivityInjector.injectMembers(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * GeneralPreferencesInjector.injectSettings receives the dispatcher here; AppSettings itself
   * already arrived through the base injector.
   */
  @Override
  public void inject(GeneralPreferencesActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    GeneralPreferencesInjector.injectSettings(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * The help screen gets the cache through injectHelpTracker and the dispatcher through
   * injectSettings.
   */
  @Override
  public void inject(HelpActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    HelpActivityInjector.injectHelpTracker(activity, appCache.get());
    HelpActivityInjector.injectSettings(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * The release note screen gets the cache and the dispatcher, the latter through a method named
   * injectSettings.
   */
  @Override
  public void inject(ReleaseNoteActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    ActivityInjector.injectCache(activity, appCache.get());
    ActivityInjector.injectSettings(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * The personalize screen adds only the dispatcher to the base fields.
   */
  @Override
  public void inject(PersonalizeActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    PersonalizeActivityInjector.injectSettings(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * Not an activity, so no base fields: the drawer controller gets only the tracker and the shared
   * navigation item list.
   */
  @Override
  public void inject(NavigationDrawerController navigationDrawerController) {
    NavigationDrawerInjector.setEventTracker(navigationDrawerController, applicationEventTracker.get());
    NavigationDrawerInjector.setNavigationItems(
        navigationDrawerController, navigationItemListProvider.get());
  }

  /**
   * The sheet gets the share target resolver and, through injectAppSettings, the Analytics
   * tracker.
   */
  @Override
  public void inject(LauncherSheet launcherSheet) {
    LauncherSheetInjector.injectLauncherResolver(launcherSheet, launcherResolver.get());
    LauncherSheetInjector.injectAppSettings(launcherSheet, applicationEventTracker.get());
  }

  /**
   * The reminder receiver reads from two stores: reminders and locations.
   */
  @Override
  public void inject(JobReminderReceiver jobReminderReceiver) {
    JobReminderReceiverInjector.injectReminderStore(jobReminderReceiver, reminderStore.get());
    JobReminderReceiverInjector.injectJobStore(jobReminderReceiver, locationCache.get());
  }

  /**
   * Apart from the connectivity checker, this fragment is the only consumer of the
   * LocationManager.
   */
  @Override
  public void inject(CurrentLocationTaskFragment currentLocationTaskFragment) {
    CurrentLocationTaskFragmentInjector.injectLocationManager(
        currentLocationTaskFragment, locationManager.get());
  }

  /**
   * Receives the end of the geocode chain; the first use builds the OkHttpClient, converter
   * factory, service and geocoder if none exists yet.
   */
  @Override
  public void inject(GeocodeTaskFragment geocodeTaskFragment) {
    GeocodeTaskFragmentInjector.injectAddressLookup(geocodeTaskFragment, addressLookupProvider.get());
  }

  /**
   * The chart dashboard takes the dispatcher and stores like the other dashboards, but no HTML or
   * CSV renderer.
   */
  @Override
  public void inject(ChartDashboardActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    ActivityFieldInjector.injectDispatcher(
        activity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    ActivityFieldInjector.injectJobActivityStore(activity, appDatabaseHelper.get());
    ActivityFieldInjector.injectLocationDao(activity, locationCache.get());
  }

  /**
   * The color screen needs nothing beyond the nine base fields.
   */
  @Override
  public void inject(JobColorActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
  }

  /**
   * The service gets settings and the OkHttpClient, the same pair UpdaterTaskWorker receives.
   */
  @Override
  public void inject(UpdaterTaskService updaterTaskService) {
    UpdaterInjector.injectTaskState(updaterTaskService, settings.get());
    UpdaterInjector.injectPreferences(updaterTaskService, preferencesProvider.get());
  }

  /**
   * The tags screen gets the dispatcher, all three data stores and the raw HoursDatabase; apart
   * from EasyHours, it is the only target given the database itself.
   */
  @Override
  public void inject(TagsActivity tagsActivity) {
    BaseActivityInjector.injectNotifier(tagsActivity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(tagsActivity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(tagsActivity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(tagsActivity, settings.get());
    BaseActivityInjector.injectInputMethodManager(tagsActivity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(tagsActivity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(tagsActivity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(tagsActivity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(tagsActivity, connectivityChecker.get());
    TagsActivityInjector.injectBusRegistrar(
        tagsActivity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    TagsActivityInjector.injectJobActivityStore(tagsActivity, appDatabaseHelper.get());
    TagsActivityInjector.injectJobStore(tagsActivity, locationCache.get());
    TagsActivityInjector.injectTagStore(tagsActivity, preferenceStore.get());
    TagsActivityInjector.injectEasyHoursDatabase(tagsActivity, database.get());
  }

  /**
   * The storage service needs only the cache.
   */
  @Override
  public void inject(StorageTaskService storageTaskService) {
    ServiceInjector.injectCache(storageTaskService, appCache.get());
  }

  /**
   * The job action service gets the activity and reminder stores, the tracker and the notification
   * helper, with no dispatcher.
   */
  @Override
  public void inject(JobActionService jobActionService) {
    JobActionServiceInjector.injectJobActivityStore(jobActionService, appDatabaseHelper.get());
    JobActionServiceInjector.injectReminderStore(jobActionService, reminderStore.get());
    JobActionServiceInjector.injectEventTracker(jobActionService, applicationEventTracker.get());
    JobActionServiceInjector.injectNotificationHelper(jobActionService, notificationHelper.get());
  }

  /**
   * The email screen's setTracker receives the dispatcher, setPreferences the AvatarIconProvider
   * and setSession the cache.
   */
  @Override
  public void inject(EmailActivity emailActivity) {
    BaseActivityInjector.injectNotifier(emailActivity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(emailActivity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(emailActivity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(emailActivity, settings.get());
    BaseActivityInjector.injectInputMethodManager(emailActivity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(emailActivity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(emailActivity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(emailActivity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(emailActivity, connectivityChecker.get());
    EmailActivityInjector.setTracker(
        emailActivity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    EmailActivityInjector.setPreferences(emailActivity, avatarIconProvider.get());
    EmailActivityInjector.setSession(emailActivity, appCache.get());
  }

  /**
   * Like EmailActivity without the AvatarIconProvider: dispatcher and cache only.
   */
  @Override
  public void inject(EmailAuthActivity emailAuthActivity) {
    BaseActivityInjector.injectNotifier(emailAuthActivity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(emailAuthActivity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(emailAuthActivity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(emailAuthActivity, settings.get());
    BaseActivityInjector.injectInputMethodManager(emailAuthActivity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(emailAuthActivity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(emailAuthActivity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(emailAuthActivity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(emailAuthActivity, connectivityChecker.get());
    EmailAuthActivityInjector.setTracker(
        emailAuthActivity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    EmailAuthActivityInjector.setSession(emailAuthActivity, appCache.get());
  }

  /**
   * Not an activity; the token task gets only the context and the dispatcher.
   */
  @Override
  public void inject(TokenFetchTask tokenFetchTask) {
    TokenFetchTaskInjector.injectContext(tokenFetchTask, appContext.get());
    TokenFetchTaskInjector.injectBus(
        tokenFetchTask,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * The email service gets the connectivity checker through injectSettingsStore and the cache
   * through injectPrefs.
   */
  @Override
  public void inject(EmailService emailService) {
    EmailServiceInjector.injectSettingsStore(emailService, connectivityChecker.get());
    EmailServiceInjector.injectPrefs(emailService, appCache.get());
  }

  /**
   * Base fields only.
   */
  @Override
  public void inject(ReportColorActivity reportColorActivity) {
    BaseActivityInjector.injectNotifier(reportColorActivity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(reportColorActivity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(reportColorActivity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(reportColorActivity, settings.get());
    BaseActivityInjector.injectInputMethodManager(reportColorActivity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(reportColorActivity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(reportColorActivity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(reportColorActivity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(reportColorActivity, connectivityChecker.get());
  }

  /**
   * The print dialog adds the dispatcher, through injectBus.
   */
  @Override
  public void inject(PrintDialogActivity printDialogActivity) {
    BaseActivityInjector.injectNotifier(printDialogActivity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(printDialogActivity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(printDialogActivity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(printDialogActivity, settings.get());
    BaseActivityInjector.injectInputMethodManager(printDialogActivity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(printDialogActivity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(printDialogActivity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(printDialogActivity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(printDialogActivity, connectivityChecker.get());
    PrintDialogActivityInjector.injectBus(
        printDialogActivity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * The currency screen adds the dispatcher through injectMembers.
   */
  @Override
  public void inject(ChooseCurrencyActivity chooseCurrencyActivity) {
    BaseActivityInjector.injectNotifier(chooseCurrencyActivity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(chooseCurrencyActivity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(chooseCurrencyActivity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(chooseCurrencyActivity, settings.get());
    BaseActivityInjector.injectInputMethodManager(chooseCurrencyActivity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(chooseCurrencyActivity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(chooseCurrencyActivity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(chooseCurrencyActivity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(chooseCurrencyActivity, connectivityChecker.get());
    ChooseCurrencyActivityInjector.injectMembers(
        chooseCurrencyActivity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * The location change service gets both stores, the tracker and the connectivity checker; it
   * receives no dispatcher.
   */
  @Override
  public void inject(
      LocationChangeDetectionService locationChangeDetectionService) {
    LocationChangeDetectionServiceInjector.injectActivityStore(
        locationChangeDetectionService, appDatabaseHelper.get());
    LocationChangeDetectionServiceInjector.injectJobStore(
        locationChangeDetectionService, locationCache.get());
    LocationChangeDetectionServiceInjector.injectLocationTracker(
        locationChangeDetectionService, applicationEventTracker.get());
    LocationChangeDetectionServiceInjector.injectConnectivityChecker(
        locationChangeDetectionService, connectivityChecker.get());
  }

  /**
   * GeofenceManager is not scoped here. Each call takes one from GeofenceManagerFactory.create()
   * and fills it with injectGeofenceManager, so this component does not share it between targets.
   */
  @Override
  public void inject(BootCompletedReceiver bootCompletedReceiver) {
    bootCompletedReceiver.jobFenceService =
        injectGeofenceManager(GeofenceManagerFactory.create());
  }

  /**
   * Base fields, then a geofence manager prepared the same way as for the boot receiver.
   */
  @Override
  public void inject(PermissionRequestActivity permissionRequestActivity) {
    BaseActivityInjector.injectNotifier(permissionRequestActivity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(permissionRequestActivity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(permissionRequestActivity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(permissionRequestActivity, settings.get());
    BaseActivityInjector.injectInputMethodManager(permissionRequestActivity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(permissionRequestActivity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(permissionRequestActivity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(permissionRequestActivity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(permissionRequestActivity, connectivityChecker.get());
    permissionRequestActivity.jobFenceService =
        injectGeofenceManager(GeofenceManagerFactory.create());
  }

  /**
   * The doze receiver gets the power and alarm managers, both scoped system services.
   */
  @Override
  public void inject(
      MarshmallowGpsDozeReceiver marshmallowGpsDozeReceiver) {
    MarshmallowGpsDozeReceiverInjector.injectPowerManager(
        marshmallowGpsDozeReceiver, powerManager.get());
    MarshmallowGpsDozeReceiverInjector.injectAlarmManager(
        marshmallowGpsDozeReceiver, alarmManager.get());
  }

  /**
   * Same geofence manager path as the boot receiver and permission screen.
   */
  @Override
  public void inject(LocationProviderReceiver locationProviderReceiver) {
    locationProviderReceiver.jobFenceService =
        injectGeofenceManager(GeofenceManagerFactory.create());
  }

  /**
   * The sync service receives the same scoped DriveBackupManager that SyncManager was built on, so
   * both drive one delegate.
   */
  @Override
  public void inject(SyncTaskService syncTaskService) {
    syncTaskService.syncDelegate = bindDelegateProvider.get();
  }

  /**
   * The dispatcher is written directly into a field, so busRegistrar must stay accessible from
   * this package.
   */
  @Override
  public void inject(DriveEventService driveEventService) {
    driveEventService.busRegistrar =
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    // Then settings, the shared sync store, the notification helper (via injectDriveHelper) and
    // the connectivity checker.
    DriveEventServiceInjector.injectSettings(driveEventService, settings.get());
    DriveEventServiceInjector.injectSyncStore(driveEventService, bindStoreProvider.get());
    DriveEventServiceInjector.injectDriveHelper(driveEventService, notificationHelper.get());
    DriveEventServiceInjector.injectConnectivityChecker(driveEventService, connectivityChecker.get());
  }

  /**
   * The sync screen gets the sync manager, the LocationDao as sync UI, the activity store as state
   * saver, the database replacer and the dispatcher.
   */
  @Override
  public void inject(SyncActivity syncActivity) {
    BaseActivityInjector.injectNotifier(syncActivity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(syncActivity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(syncActivity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(syncActivity, settings.get());
    BaseActivityInjector.injectInputMethodManager(syncActivity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(syncActivity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(syncActivity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(syncActivity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(syncActivity, connectivityChecker.get());
    SyncActivityInjector.injectSyncManager(syncActivity, bindRepositoryProvider.get());
    SyncActivityInjector.injectSyncUi(syncActivity, locationCache.get());
    SyncActivityInjector.injectStateSaver(syncActivity, appDatabaseHelper.get());
    SyncActivityInjector.injectUpgradeHelper(syncActivity, databaseReplacerProvider.get());
    SyncActivityInjector.injectEventBusRef(
        syncActivity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * The widget provider gets settings, tracker, alarm manager and both stores; no dispatcher.
   */
  @Override
  public void inject(TodayWidget todayWidget) {
    TodayWidgetProviderInjector.injectSettings(todayWidget, settings.get());
    TodayWidgetProviderInjector.injectEventTracker(todayWidget, applicationEventTracker.get());
    TodayWidgetProviderInjector.injectAlarmManager(todayWidget, alarmManager.get());
    TodayWidgetProviderInjector.injectLocationDao(todayWidget, locationCache.get());
    TodayWidgetProviderInjector.injectJobActivityStore(todayWidget, appDatabaseHelper.get());
  }

  /**
   * The widget's remote views factory reads the two stores, settings and the cache.
   */
  @Override
  public void inject(
      TodayWidgetRemoteViewsFactory todayWidgetRemoteViewsFactory) {
    TodayWidgetInjector.injectJobActivityStore(
        todayWidgetRemoteViewsFactory, appDatabaseHelper.get());
    TodayWidgetInjector.injectJobStore(todayWidgetRemoteViewsFactory, locationCache.get());
    TodayWidgetInjector.injectPreferences(todayWidgetRemoteViewsFactory, settings.get());
    TodayWidgetInjector.injectStorage(todayWidgetRemoteViewsFactory, appCache.get());
  }

  /**
   * The share service gets the resolver as config, settings as share data, the composer as report
   * runner and the cache as prefs.
   */
  @Override
  public void inject(AppShareService appShareService) {
    ShareServiceInjector.injectConfig(appShareService, launcherResolver.get());
    ShareServiceInjector.injectShareData(appShareService, settings.get());
    ShareServiceInjector.injectReportRunner(appShareService, bindComposerProvider.get());
    ShareServiceInjector.injectPrefs(appShareService, appCache.get());
  }

  /**
   * The scoped TaskScheduler comes from its own provider; this overload only sets jobFenceService
   * on whichever instance is passed in.
   */
  @Override
  public void inject(TaskScheduler taskScheduler) {
    taskScheduler.jobFenceService =
        injectGeofenceManager(GeofenceManagerFactory.create());
  }

  /**
   * Takes the ImportActivity from the upgrade package, the one named in the imports; the backup
   * package's ImportActivity has its own overload further down.
   */
  @Override
  public void inject(ImportActivity importActivity) {
    BaseActivityInjector.injectNotifier(importActivity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(importActivity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(importActivity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(importActivity, settings.get());
    BaseActivityInjector.injectInputMethodManager(importActivity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(importActivity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(importActivity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(importActivity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(importActivity, connectivityChecker.get());
    // The upgrade import gets the database replacer, the cache as sync source and the dispatcher.
    ImportActivityInjector.injectImportHelper(importActivity, databaseReplacerProvider.get());
    ImportActivityInjector.injectSyncSource(importActivity, appCache.get());
    ImportActivityInjector.injectImportEventBus(
        importActivity,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * Backup and restore screen: after the base fields, the location DAO, activity store and
   * dispatcher are written straight to public fields.
   */
  @Override
  public void inject(BackupRestoreActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    activity.jobStore = locationCache.get();
    activity.jobActivityStore = appDatabaseHelper.get();
    activity.busRegistrar =
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The export screen gets the database replacer, zip archiver, cache and dispatcher by direct
   * field writes.
   */
  @Override
  public void inject(ExportActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    activity.databaseImportExport = databaseReplacerProvider.get();
    activity.zipper = syncZipProvider.get();
    activity.storage = appCache.get();
    activity.busRegistrar =
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Written fully qualified because the simple name ImportActivity already refers to the upgrade
   * package class; Java picks this overload by parameter type.
   */
  @Override
  public void inject(com.ralnenex.handsfreetime.backup.ImportActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    // Same four fields as ExportActivity, written in a different order; each is an independent
    // field write.
    activity.storage = appCache.get();
    activity.databaseImportExport = databaseReplacerProvider.get();
    activity.busRegistrar =
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    activity.zipper = syncZipProvider.get();
  }

  /**
   * The upgrade import screen gets cache, database replacer and dispatcher, without the zip
   * archiver.
   */
  @Override
  public void inject(UpgradeImportActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
    activity.storage = appCache.get();
    activity.databaseImportExport = databaseReplacerProvider.get();
    activity.busRegistrar =
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The storage worker, like StorageTaskService, needs only the cache.
   */
  @Override
  public void inject(StorageTaskWorker storageTaskWorker) {
    storageTaskWorker.storage = appCache.get();
  }

  /**
   * Same settings and OkHttpClient pair as UpdaterTaskService, set by field instead of through an
   * injector.
   */
  @Override
  public void inject(UpdaterTaskWorker updaterTaskWorker) {
    updaterTaskWorker.preferences = settings.get();
    updaterTaskWorker.okHttpClient = preferencesProvider.get();
  }

  /**
   * The email worker gets the connectivity checker, the cache and the notification helper.
   */
  @Override
  public void inject(EmailWorker emailWorker) {
    emailWorker.connectivity = connectivityChecker.get();
    emailWorker.storage = appCache.get();
    emailWorker.messaging = notificationHelper.get();
  }

  /**
   * Base fields only, like the two color screens.
   */
  @Override
  public void inject(ChooseEmailAccountActivity activity) {
    BaseActivityInjector.injectNotifier(activity, notifier.get());
    BaseActivityInjector.injectNotificationHelper(activity, notificationHelper.get());
    BaseActivityInjector.injectFormatter(activity, relativeDateFormatter.get());
    BaseActivityInjector.injectSettings(activity, settings.get());
    BaseActivityInjector.injectInputMethodManager(activity, inputMethodManager.get());
    BaseActivityInjector.injectShareSheetPresenter(activity, shareSheetPresenter.get());
    BaseActivityInjector.injectLauncherResolver(activity, launcherResolver.get());
    BaseActivityInjector.injectEventTracker(activity, applicationEventTracker.get());
    BaseActivityInjector.injectConnectivityChecker(activity, connectivityChecker.get());
  }

  /**
   * Fills a fresh GeofenceManager with the location DAO, connectivity checker, a newly derived
   * dispatcher, notification helper, GpsDozeReceiver and context. It returns the same object so
   * each caller can assign the result in one expression.
   */
  private GeofenceManager injectGeofenceManager(GeofenceManager geofenceManager) {
    GeofenceManagerInjector.injectJobStore(geofenceManager, locationCache.get());
    GeofenceManagerInjector.injectConnectivity(geofenceManager, connectivityChecker.get());
    // The same null check as every other dispatcher injection; a null from provideDispatcher
    // aborts the calling inject method.
    GeofenceManagerInjector.injectBus(
        geofenceManager,
        Preconditions.checkNotNull(
            AppModule.provideDispatcher(scheduler.get()),
            "Cannot return null from a non-@Nullable @Provides method"));
    GeofenceManagerInjector.injectMessaging(
        geofenceManager, notificationHelper.get());
    GeofenceManagerInjector.injectGpsDozeReceiver(geofenceManager, gpsDozeReceiverProvider.get());
    GeofenceManagerInjector.injectContext(geofenceManager, appContext.get());
    return geofenceManager;
  }

  /**
   * Collects the modules before the component exists; build() can be called more than once, and
   * each call yields a separate component.
   */
  public static final class Builder {
    private AppModule appModule;

    /**
     * No setter is shown for this module, so build() always fills it in with a new
     * ComponentBaseModule.
     */
    private ComponentBaseModule componentBaseModule;

    private Builder() {}

    /**
     * Validates and then constructs. Example: with module(m) called, appModule is m and
     * componentBaseModule is null, so a new ComponentBaseModule is created and the component is
     * built from both.
     */
    public AppComponent build() {
      // The AppModule has no default: without module(...), build fails here with
      // IllegalStateException naming the module class.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Only set when absent, so a later build() on the same builder reuses the module made by the
      // first call.
      if (componentBaseModule == null) {
        this.componentBaseModule = new ComponentBaseModule();
      }
      return new AppComponentImpl(this);
    }

    /**
     * checkNotNull makes module(null) throw NullPointerException at once, instead of failing later
     * in build().
     */
    public Builder module(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
