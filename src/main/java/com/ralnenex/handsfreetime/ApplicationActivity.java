/*
 * Provides a base activity for the app's screens. It sets up a toolbar with a tappable title and
 * up navigation, and routes the back key first to a dimming popup, then to a drawer, then to the
 * default behaviour. It also runs a rating prompt whose next date is kept in AppSettings, starts
 * the release notes on resume, and replays notifications inside the app as snackbars or dialogs.
 * Smaller helpers cover the keyboard, connectivity and analytics, and analytics events are tagged
 * with each subclass's screen name. Subclasses supply getLayoutResId and getScreenName, and many
 * helpers share the view lookups cached by findCachedView.
 */
package com.ralnenex.handsfreetime;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import unnamed.Analytics;
import unnamed.AppComponent;
import unnamed.AppSettings;
import unnamed.CalendarRanges;
import unnamed.ConnectivityChecker;
import unnamed.SoundUtilsKt;
import unnamed.Intents;
import unnamed.Iterables;
import unnamed.Label;
import unnamed.LauncherSheet;
import unnamed.LifecycleCallbacks;
import unnamed.NavigationDrawerController;
import unnamed.NotchedPopup;
import unnamed.NotificationEvent;
import unnamed.NotificationHelper;
import unnamed.Notifier;
import unnamed.RelativeDateFormatter;
import unnamed.RevealAnimationKt;
import unnamed.ShareSheetPresenter;
import unnamed.ShareTargetResolver;
import unnamed.ThemeUtils;
import unnamed.ViewGroupUtils;

/*
 * The application activity base.
 */
public abstract class ApplicationActivity extends AppCompatActivity
{
    /**
     * Kotlin reflection descriptors for the three lazily built properties, filled in the static
     * block; nothing in this class reads them.
     */
    static final KProperty[] propertyReferences;
    /**
     * Singleton holder created in the static block; it has no members beyond its two constructors.
     */
    public static final Companion companion;
    /**
     * Request codes 10003, 10004 and 10005 are set in the static block; within this class only the
     * third is used, to start the first-run release notes in onResume.
     */
    protected static int requestCodeFirst;
    protected static int requestCodeSecond;
    private static int requestCodeThird;
    /**
     * Rating-prompt delays in days, set in the static block: default 7, remind 7 (copied from the
     * default), cancel 14 (twice the default) and long 365. postponeRatingPrompt adds each of them
     * to a day-truncated time.
     */
    private static int defaultPostponeDays;
    private static int remindDays;
    private static int cancelDays;
    private static int longPostponeDays;
    /**
     * Each lazy computes its value on first access through the initializer classes below. Kotlin's
     * lazy is synchronized by default, so each value is built at most once per activity instance.
     */
    final private Lazy easyHoursLazy = LazyKt.lazy(new EasyHoursInitializer());
    private final Lazy appComponentLazy = LazyKt.lazy(new ComponentInitializer());
    private final Lazy handlerLazy = LazyKt.lazy(HandlerFactory.INSTANCE);
    /**
     * Filled by dependency injection outside this class. messaging, preferences, eventTracker and
     * connectivity are read directly, without the uninitialized checks that the getters apply, so
     * they must be set before onCreate ends and before onResume runs.
     */
    @Inject public Notifier settings;
    @Inject public NotificationHelper messaging;
    @Inject public RelativeDateFormatter formats;
    @Inject public AppSettings preferences;
    @Inject public InputMethodManager inputMethodManager;
    @Inject public ShareSheetPresenter sharer;
    @Inject public ShareTargetResolver launcherResolver;
    @Inject public Analytics eventTracker;
    @Inject public ConnectivityChecker connectivity;
    /**
     * Drawer controller consulted by handleBackPress. It stays null unless a subclass assigns it,
     * and it is cleared in onDestroy.
     */
    protected NavigationDrawerController backHandler;
    /**
     * Optional listener told about resume and pause; when it is null, those calls are skipped.
     */
    protected LifecycleCallbacks lifecycleCallbacks;
    /**
     * Assigned by showPopup. While this popup reports that it is showing, the back key restores
     * the dimmed content instead of leaving the screen.
     */
    public NotchedPopup popupWindow;
    /**
     * Maps boxed resource ids to views; findCachedView creates it on first use.
     */
    private HashMap viewCache;

    public ApplicationActivity()
    {
    }

    public static final int getRequestCodeFirst()
    {
        return requestCodeFirst;
    }

    public static final int getRequestCodeSecond()
    {
        return requestCodeSecond;
    }

    public static final int getRequestCodeThird()
    {
        return requestCodeThird;
    }

    public static final int getRemindDays()
    {
        return remindDays;
    }

    public static final int getCancelDays()
    {
        return cancelDays;
    }

    /**
     * Returns the injected field, or throws Kotlin's UninitializedPropertyAccessException naming
     * the property when injection has not happened. The other injected getters below follow the
     * same pattern.
     */
    protected final Notifier getSettings()
    {
        Notifier settingsVal = this.settings;
        if (settingsVal == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
        }
        return settingsVal;
    }

    protected final RelativeDateFormatter getFormats()
    {
        RelativeDateFormatter formatsVal = this.formats;
        if (formatsVal == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("formats");
        }
        return formatsVal;
    }

    protected final AppSettings getPreferences()
    {
        AppSettings pref = this.preferences;
        if (pref == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
        }
        return pref;
    }

    protected final InputMethodManager getInputMethodManager()
    {
        InputMethodManager inputMethodManagerVal = this.inputMethodManager;
        if (inputMethodManagerVal == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("inputMethodManager");
        }
        return inputMethodManagerVal;
    }

    protected final ShareSheetPresenter getSharer()
    {
        ShareSheetPresenter sharerVal = this.sharer;
        if (sharerVal == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("sharer");
        }
        return sharerVal;
    }

    protected final ShareTargetResolver getLauncherResolver()
    {
        ShareTargetResolver launcherResolverVal = this.launcherResolver;
        if (launcherResolverVal == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("launcherResolver");
        }
        return launcherResolverVal;
    }

    protected final Analytics getEventTracker()
    {
        Analytics eventTrackerVal = this.eventTracker;
        if (eventTrackerVal == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("eventTracker");
        }
        return eventTrackerVal;
    }

    protected final ConnectivityChecker getConnectivity()
    {
        ConnectivityChecker connectivityVal = this.connectivity;
        if (connectivityVal == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("connectivity");
        }
        return connectivityVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A subclass that returns false from isActivityReady ends the activity before any layout
        // or toolbar setup, but the notification cancel at the end of this method still runs.
        if (isActivityReady() == false)
        {
            this.finish();
        }
        else
        {
            int layoutResId = this.getLayoutResId();
            // A layout id of 0 skips setContentView. The toolbar steps below still run, find no
            // views and get null, which is why each of them is null-checked.
            if (layoutResId != 0)
            {
                this.setContentView(layoutResId);
                // Before Lollipop, the overscroll glow and edge are platform drawables looked up
                // by name and tinted with the theme's action colour. A missing name yields id 0
                // and is skipped, and any exception is swallowed so this styling cannot stop
                // startup.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    int actionColor = ThemeUtils.resolveThemeColor((Context) this, R.attr.actionColor, R.color.actionColor);
                    try
                    {
                        int glowResId = this.getResources().getIdentifier("overscroll_glow", "drawable", "android");
                        if (glowResId != 0)
                        {
                            Drawable glow = ContextCompat.getDrawable((Context) this, glowResId);
                            if (glow != null)
                            {
                                glow.setColorFilter(actionColor, PorterDuff.Mode.SRC_IN);
                            }
                        }
                        int edgeResId = this.getResources().getIdentifier("overscroll_edge", "drawable", "android");
                        if (edgeResId != 0)
                        {
                            Drawable edge = ContextCompat.getDrawable((Context) this, edgeResId);
                            if (edge != null)
                            {
                                edge.setColorFilter(actionColor, PorterDuff.Mode.SRC_IN);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            // The toolbar becomes the support action bar, but its built-in title is hidden and
            // cleared, because titles are shown in toolbarTitleView through setTitle.
            this.setSupportActionBar((Toolbar) this.findCachedView(R.id.toolbar));
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setDisplayShowTitleEnabled(false);
            }
            Toolbar toolbar = (Toolbar) this.findCachedView(R.id.toolbar);
            if (toolbar != null)
            {
                toolbar.setTitle((CharSequence) null);
            }
            if (((Toolbar) this.findCachedView(R.id.toolbar)) != null)
            {
                // Elevation 0 removes the toolbar's shadow.
                ViewCompat.setElevation((Toolbar) this.findCachedView(R.id.toolbar), 0);
                TextView titleView = (TextView) this.findCachedView(R.id.toolbarTitleView);
                if (titleView != null)
                {
                    // Tapping the title scrolls the first scrolling child back to the top.
                    titleView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View view)
                        {
                            // Searches every descendant of the coordinator layout. If the first
                            // RecyclerView found has a layout manager, it scrolls to position 0;
                            // otherwise the first NestedScrollView scrolls to 0,0; with neither,
                            // nothing happens.
                            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ApplicationActivity.this.findCachedView(R.id.coordinatorLayout);
                            List allChildren = coordinatorLayout != null ? ViewGroupUtils.getAllChildren((ViewGroup) coordinatorLayout) : null;
                            List recyclerView1 = allChildren != null ? CollectionsKt.filterIsInstance((Iterable) allChildren, RecyclerView.class) : null;
                            RecyclerView recyclerView;
                            RecyclerView.LayoutManager layoutManager = (recyclerView1 == null || (recyclerView = (RecyclerView) Iterables.firstNonNull((Iterable) recyclerView1)) == null) ? null : recyclerView.getLayoutManager();
                            if (layoutManager != null)
                            {
                                layoutManager.scrollToPosition(0);
                            }
                            else
                            {
                                List list;
                                NestedScrollView nestedScrollView;
                                if (allChildren != null && (list = CollectionsKt.filterIsInstance((Iterable) allChildren, NestedScrollView.class)) != null && (nestedScrollView = (NestedScrollView) Iterables.firstNonNull((Iterable) list)) != null)
                                {
                                    nestedScrollView.scrollTo(0, 0);
                                }
                            }
                        }
                    });
                }
            }
        }
        // Cancels every notification this app has posted. onNewIntent and onActivityResult repeat
        // this, so creating, re-entering or returning to a screen clears them.
        this.messaging.getNotificationManager().cancelAll();
    }

    /**
     * Gates the release-notes launch in onResume; a subclass returns false to skip it.
     */
    protected boolean shouldRequestRating()
    {
        return true;
    }

    /**
     * True only when launch intents resolve for both packages named here, meaning each one is
     * installed and launchable.
     */
    protected final boolean hasBothAppsInstalled()
    {
        return getPackageManager().getLaunchIntentForPackage("com.ralnenex.easyhourslite") != null && getPackageManager().getLaunchIntentForPackage("com.ralnenex.handsfreetime") != null;
    }

    /**
     * Layout passed to setContentView in onCreate; 0 means the activity gets no layout.
     */
    public abstract int getLayoutResId();

    /**
     * Checked first in onCreate; returning false finishes the activity at once.
     */
    public boolean isActivityReady()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Order matters here: an open popup is handled first, then an open drawer. The default
        // back behaviour runs only if neither consumes the key.
        if (popupWindow != null && popupWindow.isShowing())
        {
            this.restoreContentView();
        }
        else if (!this.handleBackPress())
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        this.messaging.getNotificationManager().cancelAll();
        // Closes an open drawer, if there is one, and ignores whether one was open.
        this.handleBackPress();
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        this.messaging.getNotificationManager().cancelAll();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Icons are tinted each time the menu is built, and the invalidateOptionsMenu calls in
        // onResume and setProgressVisible trigger that rebuild again.
        tintMenuIcons(menu, ThemeUtils.resolveThemeColor((Context) this, R.attr.actionBarColorAccent, R.color.actionColor));
        return super.onCreateOptionsMenu(menu);
    }

    protected final void setToolbarTitle(CharSequence title)
    {
        // On layouts without toolbarTitleView the call silently does nothing.
        TextView titleView = (TextView) this.findCachedView(R.id.toolbarTitleView);
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    /**
     * Name sent to analytics on every resume and attached to the events sent through trackEvent,
     * trackEventMap, trackScreenAction and trackStatusEvent.
     */
    public abstract String getScreenName();

    /**
     * Gives the toolbar's navigation button an up arrow tinted with the action colour and sends
     * its taps to the overridable onNavigationClicked. It also locks any drawer closed, so the
     * drawer cannot be swiped open on these screens.
     */
    public static void setupNavigation(final ApplicationActivity activity)
    {
        Drawable drawable = ThemeUtils.getActionTintedDrawable((Context) activity, R.drawable.home_as_up);
        Toolbar toolbar = (Toolbar) activity.findCachedView(R.id.toolbar);
        if (toolbar != null)
        {
            toolbar.setNavigationIcon(drawable);
        }
        Toolbar toolbar1 = (Toolbar) activity.findCachedView(R.id.toolbar);
        if (toolbar1 != null)
        {
            toolbar1.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    activity.onNavigationClicked();
                }
            });
        }
        DrawerLayout drawerLayout = (DrawerLayout) activity.findCachedView(R.id.drawerLayout);
        if (drawerLayout != null)
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Default action for the toolbar arrow; a subclass can override it to intercept the arrow.
     */
    public void onNavigationClicked()
    {
        navigateUpToParent();
    }

    /**
     * Final, so the action bar's up path always calls navigateUpToParent directly and bypasses any
     * override of onNavigationClicked.
     */
    @Override
    public final boolean onSupportNavigateUp()
    {
        navigateUpToParent();
        return true;
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Sends the title to toolbarTitleView when the layout has one, because onCreate hides the
        // toolbar's own title; otherwise the framework title is used.
        if ((TextView) this.findCachedView(R.id.toolbarTitleView) != null)
        {
            this.setToolbarTitle(title);
        }
        else
        {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId)
    {
        this.setTitle((CharSequence) this.getString(titleId));
    }

    @Override
    public void onActionModeStarted(ActionMode mode)
    {
        Menu menu = mode.getMenu();
        Intrinsics.checkExpressionValueIsNotNull(menu, "mode.menu");
        // Action-mode menus are tinted with the dark colour, not the accent colour used for the
        // options menu.
        tintMenuIcons(menu, ContextCompat.getColor((Context) this, R.color.dark_color));
        super.onActionModeStarted(mode);
    }

    /**
     * Replaces each top-level item's icon with a tinted copy. Items without icons are left alone,
     * and items inside submenus are not visited.
     */
    private static void tintMenuIcons(Menu menu, int color)
    {
        int counter = 0;
        for (int count = menu.size(); counter < count; counter += 1)
        {
            MenuItem item = menu.getItem(counter);
            Intrinsics.checkExpressionValueIsNotNull(item, "item");
            Drawable iconDrawable = item.getIcon();
            if (iconDrawable != null)
            {
                item.setIcon(ThemeUtils.tintDrawable(iconDrawable, color));
            }
        }
    }

    protected final void setToolbarTitleRes(int resourceId)
    {
        String string = this.getString(resourceId);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(resourceId)");
        this.setToolbarTitle((CharSequence) string);
    }

    protected final EasyHours getEasyHours()
    {
        return (EasyHours) easyHoursLazy.getValue();
    }

    protected final AppComponent getAppComponent()
    {
        return (AppComponent) appComponentLazy.getValue();
    }

    /**
     * The handler binds to the Looper of the thread that makes the first call, so that call must
     * come from a thread with a Looper, such as the main thread where onResume runs.
     */
    protected final Handler getMainHandler()
    {
        return (Handler) handlerLazy.getValue();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (lifecycleCallbacks != null)
        {
            lifecycleCallbacks.onActivityResumed(this);
        }
        // The screen view is logged on every resume, not once per creation.
        this.eventTracker.trackScreen(this.getScreenName());
        this.invalidateOptionsMenu();
        if (this.shouldRequestRating())
        {
            // The release-notes screen opens while the notes of this version are unseen, or on the
            // first run. On the first run it is started for a result under requestCodeThird, which
            // returns through onActivityResult.
            if (!this.preferences.isWhatsNewSeen() || this.preferences.isFirstRun())
            {
                // Runs after 250 ms. The isFinishing check matters because the activity may
                // already be closing when the runnable fires.
                this.getMainHandler().postDelayed((Runnable) (new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        if (!ApplicationActivity.this.isFinishing())
                        {
                            // Reads the first-run flag again when the runnable fires instead of
                            // reusing the value checked above. Both branches slide the notes in
                            // from the top, paired with R.anim.nothing for this activity.
                            if (ApplicationActivity.this.getPreferences().isFirstRun())
                            {
                                ActivityCompat.startActivityForResult((Activity) ApplicationActivity.this, Intents.releaseNotes((Context) ApplicationActivity.this), getRequestCodeThird(), ActivityOptionsCompat.makeCustomAnimation((Context) ApplicationActivity.this, R.anim.slide_in_down, R.anim.nothing).toBundle());
                            }
                            else
                            {
                                ActivityCompat.startActivity((Context) ApplicationActivity.this, Intents.releaseNotes((Context) ApplicationActivity.this), ActivityOptionsCompat.makeCustomAnimation((Context) ApplicationActivity.this, R.anim.slide_in_down, R.anim.nothing).toBundle());
                            }
                        }
                    }
                }), 250L);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // With the drawer controller gone, any later handleBackPress call returns false.
        backHandler = null;
        super.onDestroy();
    }

    /**
     * Stores the next prompt date in milliseconds under the remind-date key. It takes the value
     * CalendarRanges returns from truncateToDay(null) and advances it by days through
     * Calendar.DATE; for example, days 14 moves that value fourteen calendar days ahead.
     */
    public final void postponeRatingPrompt(int days)
    {
        long tomorrow = CalendarRanges.CalendarUtil.truncateToDay((Long) null).getTimeInMillis();
        AppSettings prefs = preferences;
        Long remindTime = CalendarRanges.CalendarUtil.addField(Long.valueOf(tomorrow), Calendar.DATE, days).getTimeInMillis();
        prefs.put(prefs.sharedPreferences, AppSettings.getRemindDateKey(), remindTime);
    }

    /**
     * Runs only after the release notes have been seen and outside the first run. When no rating
     * date is stored, the date is first set defaultPostponeDays (7) ahead, so that first check
     * only schedules the prompt.
     */
    protected final void showRatingDialog()
    {
        if (this.preferences.isWhatsNewSeen())
        {
            if (!this.preferences.isFirstRun())
            {
                final long localYesterday = CalendarRanges.CalendarUtil.truncateToDay((Long) null).getTimeInMillis();
                if (this.preferences.getRatingDate() == null)
                {
                    this.postponeRatingPrompt(defaultPostponeDays);
                }
                Long ratingDate = this.preferences.getRatingDate();
                if (ratingDate == null)
                {
                    // If the stored date is still null after that write, this throws a
                    // NullPointerException.
                    Intrinsics.throwNpe();
                }
                final long rateDay = ratingDate;
                // The dialog appears once the day-truncated current time reaches the stored date.
                // For example, a date stored 14 days after an earlier base shows the dialog on
                // that fourteenth day or any later check.
                if (localYesterday >= rateDay)
                {
                    // RUN THE FLOW - ensure user loves app
                    MaterialDialog.Builder loveAppDialog = (new MaterialDialog.Builder((Context) this)).content((int) R.string.loveApp).positiveText((int) R.string.yes).negativeText((int) R.string.no).onPositive((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public final void onClick(final MaterialDialog dialog, DialogAction which)
                        {
                            // A yes opens a second dialog asking for a rating; each of its buttons
                            // and its dismissal moves the stored date.
                            ApplicationActivity.this.getEventTracker().trackEvent("Ratings", "onLoveApp", "status", "yes");
                            (new MaterialDialog.Builder((Context) ApplicationActivity.this)).content((int) R.string.rateAppMessage).positiveText((int) R.string.rateApp).cancelable(true).negativeText((int) R.string.remindLater).onPositive((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public final void onClick(MaterialDialog rateDialog, DialogAction which)
                                {
                                    // Rating pushes the next prompt a year out (365 days) before
                                    // the store intent is launched.
                                    postponeRatingYear(ApplicationActivity.this);
                                    ApplicationActivity.this.getEventTracker().trackEvent("Ratings", "onRate", MapsKt.mapOf(new Pair("status", "complete"), new Pair("source", "app")));
                                    Intent intent = Intents.rateApp((Context) ApplicationActivity.this);
                                    // The first resolved target receives the intent explicitly.
                                    // When there is none, a LauncherSheet lists the resolvers for
                                    // the intent, with emptyMessage set to the rateApp string.
                                    ResolveInfo firstInstaller = ApplicationActivity.this.getLauncherResolver().firstShareTarget(intent);
                                    if (firstInstaller != null)
                                    {
                                        intent.setComponent(new ComponentName(firstInstaller.activityInfo != null ? firstInstaller.activityInfo.packageName : null, firstInstaller.activityInfo != null ? firstInstaller.activityInfo.name : null));
                                        ApplicationActivity.this.startActivity(intent);
                                    }
                                    else
                                    {
                                        LauncherSheet sheet = (new LauncherSheet((Activity) ApplicationActivity.this)).addResolvers(intent);
                                        String string = ApplicationActivity.this.getString(R.string.rateApp);
                                        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.rateApp)");
                                        sheet.emptyMessage = string;
                                        sheet.show();
                                    }
                                }
                            })).onNeutral((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public final void onClick(MaterialDialog rateDialog, DialogAction which)
                                {
                                    postponeRatingPrompt(remindDays);
                                    ApplicationActivity.this.getEventTracker().trackEvent("Ratings", "onRate", MapsKt.mapOf(new Pair("status", "remind"), new Pair("source", "app")));
                                }
                            })).onNegative((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback()
                            {
                                @Override
                                public final void onClick(MaterialDialog rateDialog, DialogAction which)
                                {
                                    // The negative button postpones by cancelDays, which is 14
                                    // days.
                                    postponeRatingPrompt(cancelDays);
                                    ApplicationActivity.this.getEventTracker().trackEvent("Ratings", "onRate", MapsKt.mapOf(new Pair("status", "cancel"), new Pair("source", "app")));
                                }
                            })).dismissListener((DialogInterface.OnDismissListener) (new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public final void onDismiss(DialogInterface dialogInterface)
                                {
                                    // Comparing with rateDay means a close that follows a button
                                    // which already moved the date is not counted again. A close
                                    // by back or by a tap outside leaves the date unchanged, so it
                                    // is postponed here by cancelDays and logged as back.
                                    Long storedDate = ApplicationActivity.this.getPreferences().getRatingDate();
                                    if (storedDate != null && rateDay == storedDate.longValue())
                                    {
                                        postponeRatingPrompt(cancelDays);
                                        ApplicationActivity.this.getEventTracker().trackEvent("Ratings", "onRate", MapsKt.mapOf(new Pair("status", "back"), new Pair("source", "app")));
                                    }
                                }
                            })).show();
                        }
                    })).onNegative((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which)
                        {
                            // A no postpones by cancelDays (14 days) and asks nothing further.
                            postponeRatingPrompt(cancelDays);
                            ApplicationActivity.this.getEventTracker().trackEvent("Ratings", "onLoveApp", "status", "no");
                        }
                    })).dismissListener((DialogInterface.OnDismissListener) (new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public final void onDismiss(DialogInterface dialogInterface)
                        {
                            // Postpones by cancelDays and logs status back whenever this dialog
                            // closes while the stored date still equals rateDay.
                            Long storedDate = ApplicationActivity.this.getPreferences().getRatingDate();
                            if (storedDate != null && rateDay == storedDate.longValue())
                            {
                                postponeRatingPrompt(cancelDays);
                                ApplicationActivity.this.getEventTracker().trackEvent("Ratings", "onLoveApp", MapsKt.mapOf(new Pair("status", "back"), new Pair("source", "app")));
                            }
                        }
                    }));
                    loveAppDialog.show();
                }
            }
        }
    }

    public static void postponeRatingYear(ApplicationActivity activity)
    {
        // Pushes the next prompt longPostponeDays, 365 days, ahead.
        activity.postponeRatingPrompt(longPostponeDays);
    }

    public boolean navigateUpToParent()
    {
        // Uses the parent activity declared for this activity through NavUtils. When NavUtils
        // reports that the task must be recreated, a new back stack ending at the parent is
        // started; otherwise the app navigates up to the existing parent. With no parent declared
        // the activity simply finishes, and in every case the slide transition is applied and true
        // is returned.
        Intent upIntent = NavUtils.getParentActivityIntent((Activity) this);
        if (upIntent != null)
        {
            if (NavUtils.shouldUpRecreateTask((Activity) this, upIntent))
            {
                TaskStackBuilder.create((Context) this).addNextIntent(upIntent).startActivities();
            }
            else
            {
                NavUtils.navigateUpTo((Activity) this, upIntent);
            }
        }
        else
        {
            finish();
        }
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Matches the resume notification; a null listener skips it.
        if (lifecycleCallbacks != null)
        {
            lifecycleCallbacks.onActivityPaused();
        }
    }

    protected final boolean handleBackPress()
    {
        // True only when a drawer controller exists and reports that it closed a drawer.
        return backHandler != null ? backHandler.closeDrawer() : false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu selection closes an open drawer before the normal handling runs.
        this.handleBackPress();
        return super.onOptionsItemSelected(item);
    }

    public void setProgressVisible(boolean visible)
    {
        // Shows the toolbar's progress bar, or sets it to GONE so it takes no space, and then
        // rebuilds the options menu.
        Toolbar toolbar = (Toolbar) this.findCachedView(R.id.toolbar);
        if (toolbar != null)
        {
            MaterialProgressBar progressView = (MaterialProgressBar) toolbar.findViewById(R.id.progressView);
            if (progressView != null)
            {
                progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
        this.invalidateOptionsMenu();
    }

    public String getScreenshotFileName()
    {
        // Builds the title plus ".png"; for example, a null action-bar title in a class named
        // ReportActivity gives ReportActivity.png. An action bar is required, otherwise this
        // throws.
        String format = "%s.png";
        Object[] formatArgs = new Object[1];
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
        {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(actionBar, "supportActionBar!!");
        CharSequence title = actionBar.getTitle();
        formatArgs[0] = title != null ? title : this.getClass().getSimpleName();
        String fileName = String.format(format, formatArgs);
        Intrinsics.checkExpressionValueIsNotNull(fileName, "java.lang.String.format(format, *args)");
        return fileName;
    }

    public static Snackbar showIndefiniteSnackbar(ApplicationActivity activity, int resId)
    {
        // Returns the snackbar without showing it, so the caller must call show().
        return activity.showSnackbarId(resId, Snackbar.LENGTH_INDEFINITE);
    }

    protected final Snackbar showSnackbarId(int resId, int length)
    {
        String tempString = this.getString(resId);
        Intrinsics.checkExpressionValueIsNotNull(tempString, "getString(resId)");
        return this.showSnackbarText((CharSequence) tempString, length);
    }

    protected final Snackbar showSnackbarText(CharSequence text, int length)
    {
        // Prefers the coordinator layout as the snackbar's parent and falls back to the window's
        // decor view. The snackbar is returned unshown.
        View parent = (CoordinatorLayout) this.findCachedView(R.id.coordinatorLayout);
        if (parent == null)
        {
            Window window = this.getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            parent = window.getDecorView();
        }

        Snackbar snackbar = Snackbar.make(parent, text, length);
        Intrinsics.checkExpressionValueIsNotNull(snackbar, "Snackbar.make(coordinato\u2026ecorView, text, duration)");
        return snackbar;
    }

    public final void showNotification(NotificationEvent notificationEvent)
    {
        // Replays a notification inside the app and does nothing for blank text. Zero or one
        // action gives an indefinite snackbar; two or more give a dialog. The notification's
        // vibration and sound are then replayed.
        if (!StringsKt.isBlank(notificationEvent.text))
        {
            final Notification notification = notificationEvent.notification;
            // Before KitKat the actions field is not read, so the array is empty and the snackbar
            // path is always taken; the dialog branch therefore runs only on KitKat or later.
            Notification.Action[] actions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? notification.actions : null;
            final Notification.Action[] actionGroup = actions != null ? actions : new Notification.Action[0];
            int actionCount = actionGroup.length;
            if (actionCount <= 1)
            {
                Snackbar snackbar = this.showSnackbarText(notificationEvent.text, Snackbar.LENGTH_INDEFINITE);
                // A single action supplies both the intent and the label. With no actions, the
                // content intent and the view string are used, and no button is added when that
                // intent is null.
                final PendingIntent contentIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && actionCount == 1 ? actionGroup[0].actionIntent : notification.contentIntent;
                CharSequence dialogTitle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && actionCount == 1 ? actionGroup[0].title : this.getString(R.string.view);
                if (contentIntent != null && dialogTitle != null)
                {
                    snackbar.setAction(dialogTitle, new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View view)
                        {
                            try
                            {
                                // A cancelled PendingIntent is rethrown unchecked out of the click
                                // handler.
                                contentIntent.send();
                            }
                            catch (PendingIntent.CanceledException nee)
                            {
                                throw rethrowUnchecked(nee);
                            }
                        }
                    });
                }
                snackbar.show();
            }
            else
            {
                // Title and text come from the notification extras; the event's own text is the
                // alternative for releases before KitKat.
                CharSequence dialogTitle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? notification.extras.getCharSequence(Notification.EXTRA_TITLE) : null;
                CharSequence message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? notification.extras.getCharSequence(Notification.EXTRA_TEXT) : notificationEvent.text;
                MaterialDialog.Builder dialogBuider = (new MaterialDialog.Builder((Context) this)).content(message);
                if (dialogTitle != null)
                {
                    dialogBuider.title(dialogTitle);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // getSmallIcon is available from Marshmallow on, so the icon is only
                        // loaded there.
                        dialogBuider.icon(notification.getSmallIcon().loadDrawable((Context) this));
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    dialogBuider.positiveText(actionGroup[0].title).onPositive((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which)
                        {
                            try
                            {
                                actionGroup[0].actionIntent.send();
                            }
                            catch (PendingIntent.CanceledException nee)
                            {
                                throw rethrowUnchecked(nee);
                            }
                        }
                    }));
                    dialogBuider.negativeText(actionGroup[1].title).onNegative((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which)
                        {
                            try
                            {
                                actionGroup[1].actionIntent.send();
                            }
                            catch (PendingIntent.CanceledException nee)
                            {
                                throw rethrowUnchecked(nee);
                            }
                        }
                    }));
                }
                // For example, three actions map to positive 0, negative 1 and neutral 2, while
                // exactly two actions leave the neutral button sending the content intent under
                // the view label.
                final CharSequence neutralTitle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && actionCount > 2 ? actionGroup[2].title : (CharSequence) this.getString(R.string.view);
                final PendingIntent neutralIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && actionCount > 2 ? actionGroup[2].actionIntent : notification.contentIntent;
                dialogBuider.neutralText(neutralTitle).onNeutral((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public final void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        try
                        {
                            neutralIntent.send();
                        }
                        catch (PendingIntent.CanceledException nee)
                        {
                            throw rethrowUnchecked(nee);
                        }
                    }
                }));
                dialogBuider.show();
            }
            if (notification.vibrate != null)
            {
                long[] pattern = notification.vibrate;
                Intrinsics.checkExpressionValueIsNotNull(pattern, "notification.vibrate");
                AppComponent appComponent = SoundUtilsKt.getEasyHours(this).getComponent();
                Vibrator vibrator = appComponent.getVibrator();
                if (appComponent.getSettings().isVibrationEnabled() && vibrator.hasVibrator())
                {
                    vibrator.vibrate(pattern, -1);
                }
            }
            if (notification.sound != null)
            {
                // Any sound URI on the notification is played through SoundUtilsKt.
                Uri sound = notification.sound;
                Intrinsics.checkExpressionValueIsNotNull(sound, "notification.sound");
                SoundUtilsKt.playSound(this, sound);
            }
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is erased, so nothing is checked at run time and the original exception
        // propagates. Callers infer T as RuntimeException, and the RuntimeException return type
        // only lets them write throw in front of the call.
        throw (T) thrown;
    }

    public final void showMessage(Label message)
    {
        // Blank labels are ignored; any other label stays on screen indefinitely.
        if (!StringsKt.isBlank(message.label))
        {
            this.showSnackbarText(message.label, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    public final void restoreContentView()
    {
        // Undoes the dimming done by showPopup: the content fades back to full opacity and the
        // coordinator's divider-coloured background is removed.
        NestedScrollView contentView = (NestedScrollView) this.findCachedView(R.id.contentView);
        if (contentView != null)
        {
            ViewPropertyAnimator animator = contentView.animate();
            if (animator != null)
            {
                animator = animator.alpha(1.0F);
                if (animator != null)
                {
                    animator.start();
                }
            }
        }

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.findCachedView(R.id.coordinatorLayout);
        if (coordinatorLayout != null)
        {
            coordinatorLayout.setBackground(null);
        }

    }

    public static void showPopup(ApplicationActivity activity, final NotchedPopup popup, final View anchor, final int gravity)
    {
        // Remembers the popup for back handling, dims the content to half opacity over a
        // divider-coloured background, and scrolls the anchor into view. The popup's vertical
        // offset comes from the popup_y dimension.
        final int popupYOffset = activity.getResources().getDimensionPixelOffset(R.dimen.popup_y);
        activity.popupWindow = popup;
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) activity.findCachedView(R.id.coordinatorLayout);
        if (coordinatorLayout != null)
        {
            coordinatorLayout.setBackground((Drawable) (new ColorDrawable(ContextCompat.getColor((Context) activity, R.color.divider))));
        }

        NestedScrollView contentView = (NestedScrollView) activity.findCachedView(R.id.contentView);
        if (contentView != null)
        {
            ViewPropertyAnimator animator = contentView.animate();
            if (animator != null)
            {
                animator = animator.alpha(0.5F);
                if (animator != null)
                {
                    animator.start();
                }
            }
        }

        Pair scrollOffset;
        NestedScrollView scrollView = (NestedScrollView) activity.findCachedView(R.id.contentView);
        if (scrollView != null)
        {
            scrollOffset = RevealAnimationKt.scrollIntoViewOffset((View) scrollView, anchor, true);
        }
        else
        {
            scrollOffset = null;
        }

        Integer offsetX;
        // A missing scroll view or a null offset counts as 0. Only when both offsets are 0 is the
        // popup anchored immediately; otherwise it waits 251 ms.
        int scrollX = scrollOffset != null && (offsetX = (Integer) scrollOffset.getFirst()) != null ? offsetX : 0;
        if (scrollX == 0)
        {
            Integer offsetY;
            int scrollY = scrollOffset != null && (offsetY = (Integer) scrollOffset.getSecond()) != null ? offsetY : 0;
            if (scrollY == 0)
            {
                popup.showAnchored(anchor, gravity, popupYOffset);
                return;
            }
        }

        // Wait for the scroll to settle before anchoring the popup.
        ((CoordinatorLayout) activity.findCachedView(R.id.coordinatorLayout)).postDelayed((Runnable) (new Runnable()
        {
            @Override
            public final void run()
            {
                popup.showAnchored(anchor, gravity, popupYOffset);
            }
        }), 251L);
    }

    public static void hideKeyboardFor(ApplicationActivity activity)
    {
        // Passing null makes hideSoftKeyboard use the view that currently has focus.
        activity.hideSoftKeyboard((View) null);
    }

    public final void hideSoftKeyboard(View focusView)
    {
        // Focus is cleared from an EditText and moved to the root view. The window token comes
        // from the chosen view, and when there is no focused view a null token is passed.
        View currentFocusView = focusView != null ? focusView : this.getCurrentFocus();
        if (currentFocusView instanceof EditText)
        {
            ((EditText) currentFocusView).clearFocus();
        }
        Window window = this.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        View decorView = window.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
        View rootView = decorView.getRootView();
        rootView.requestFocus();
        this.inputMethodManager.hideSoftInputFromWindow(currentFocusView != null ? currentFocusView.getApplicationWindowToken() : null, 0);
    }

    public static void showSoftKeyboardNow(ApplicationActivity activity, View focusView)
    {
        // A zero delay shows the keyboard synchronously.
        activity.showSoftKeyboard(focusView, 0L);
    }

    public final void showSoftKeyboard(final View focusView, long postDelay)
    {
        if (focusView != null)
        {
            focusView.requestFocus();
        }
        final Runnable postCommand = (Runnable) (new Runnable()
        {
            @Override
            public final void run()
            {
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                ApplicationActivity.this.getInputMethodManager().showSoftInput(focusView, 1);
            }
        });
        // A positive delay is posted on the view itself and is dropped when the view is null; a
        // zero or negative delay runs at once.
        if (postDelay > 0L)
        {
            if (focusView != null)
            {
                focusView.postDelayed(postCommand, postDelay);
            }
        }
        else
        {
            postCommand.run();
        }
    }

    /**
     * For example, mask 2 or 3 sends a null value and mask 0 or 1 keeps valueString; valueNumber
     * is always null.
     */
    public static void trackEventWithDefaults(ApplicationActivity activity, String action, Object valueString, int defaultsMask)
    {
        // Bit 2 of the mask selects the default (null) value.
        activity.trackEvent(action, (defaultsMask & 2) != 0 ? null : valueString, null);
    }

    public final void trackEvent(String action)
    {
        this.trackEvent(action, null, null);
    }

    public final void trackEvent(String action, Object valueString, Object valueNumber)
    {
        // valueString must be null or a String; any other object makes the cast throw
        // ClassCastException.
        this.eventTracker.trackEvent(this.getScreenName(), action, (String) valueString, valueNumber);
    }

    public final void trackEventMap(String action, Map<String, ? extends Object> map)
    {
        this.eventTracker.trackEvent(this.getScreenName(), action, map);
    }

    public final void trackScreenAction(String action)
    {
        // Logs a custom event named by action with the screen name attached, then also writes the
        // event's text to the Crashlytics log.
        Analytics tracker = this.eventTracker;
        String screenName = this.getScreenName();
        CustomEvent event = (new CustomEvent(action)).putCustomAttribute("screenName", screenName);
        tracker.tracker.logCustom(event);
        String eventText = event.toString();
        Intrinsics.checkExpressionValueIsNotNull(eventText, "event.toString()");
        Crashlytics.log(eventText);
    }

    public final void trackStatusEvent(String category, String action, Number value)
    {
        // Category and action fill the share event's method and content type; a status attribute
        // is added only for a non-null value.
        Analytics tracker = this.eventTracker;
        String screenName = this.getScreenName();
        ShareEvent event = (new ShareEvent()).putMethod(category).putContentType(action).putCustomAttribute("screenName", screenName);
        if (value != null)
        {
            event.putCustomAttribute("status", value);
        }
        tracker.tracker.logShare(event);
        String eventText = event.toString();
        Intrinsics.checkExpressionValueIsNotNull(eventText, "event.toString()");
        Crashlytics.log(eventText);
    }

    public static void addUriFlags(Intent intent, Uri uri, int flags)
    {
        // A null uri leaves the intent untouched. Before Lollipop the uri is also attached as
        // ClipData, labelled with its last path segment, so the flags apply to it there too.
        if (uri != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                intent.addFlags(flags);
            }
            else
            {
                ClipData clipData = ClipData.newRawUri(uri.getLastPathSegment(), uri);
                intent.setClipData(clipData);
                intent.addFlags(flags);
            }
        }

    }

    protected final boolean checkSettingsReady(Function0<Boolean> predicate)
    {
        // Returns true whenever it returns at all; it throws only when the predicate is false and
        // settings was never injected.
        if (!predicate.invoke().booleanValue() && this.settings == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
        }
        return true;
    }

    public static void animateVisibility(Iterable<? extends View> views, final boolean visible)
    {
        // The hidden state is: slid up by the view's own height, fully transparent, scaled to 0.1
        // vertically, then GONE. For example, a 120 px view ends at translationY -120.
        for (final View view : views)
        {
            // Invisible views jump straight to their end state.
            if (view.getVisibility() == View.INVISIBLE)
            {
                if (!visible)
                {
                    view.setTranslationY(-(float) view.getHeight());
                    view.setAlpha(0.0F);
                    view.setScaleY(0.1F);
                    view.setVisibility(View.GONE);
                    continue;
                }
                view.setTranslationY(0.0F);
                view.setAlpha(1.0F);
                view.setScaleY(1.0F);
                view.setVisibility(View.VISIBLE);
                continue;
            }
            // All other views, GONE ones included, animate over 250 ms. When showing, VISIBLE is
            // set as the animation starts; when hiding, GONE is set only once it ends, so the view
            // keeps its layout space while it fades.
            view.animate().alpha(visible ? 1.0F : 0.0F).translationY(visible ? 0.0F : -(float) view.getHeight()).scaleY(visible ? 1.0F : 0.1F).setDuration(250L).withStartAction((Runnable) (new Runnable()
            {
                @Override
                public final void run()
                {
                    if (visible)
                    {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            })).withEndAction((Runnable) (new Runnable()
            {
                @Override
                public final void run()
                {
                    if (!visible)
                    {
                        view.setVisibility(View.GONE);
                    }
                }
            })).start();
        }
    }

    public static boolean isKeyboardVisible(ApplicationActivity activity)
    {
        Window window = activity.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        View decorView = window.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
        // Delegates to RevealAnimationKt, passing the window's decor view.
        return RevealAnimationKt.isKeyboardVisible(decorView);
    }

    public final boolean checkConnectivity()
    {
        // Returns true with no UI when connected. Otherwise it picks a settings screen:
        // airplane-mode settings when airplane mode is on, else wireless settings for an existing
        // but disconnected mobile network, else the Wi-Fi picker for an existing but disconnected
        // Wi-Fi. It then plays a chord, shows an indefinite error snackbar and returns false.
        boolean isConnected = true;
        if (!connectivity.isConnected())
        {
            Intent networkSettingsIntent = null;
            if (connectivity.isAirplaneModeOn())
            {
                networkSettingsIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            }
            else
            {
                if (connectivity.isNetworkTypeExists(ConnectivityManager.TYPE_MOBILE) && !connectivity.isNetworkTypeConnected(ConnectivityManager.TYPE_MOBILE))
                {
                    networkSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                }
                else if (connectivity.isNetworkTypeExists(ConnectivityManager.TYPE_WIFI) && !connectivity.isNetworkTypeConnected(ConnectivityManager.TYPE_WIFI))
                {
                    networkSettingsIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                }
            }
            final Snackbar network = this.showSnackbarId(R.string.networkError, Snackbar.LENGTH_INDEFINITE);
            // When no settings screen matched, the snackbar has no action button.
            if (networkSettingsIntent != null)
            {
                final Intent settingsIntent = networkSettingsIntent;
                network.setAction(R.string.internetSettings, new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View view)
                    {
                        ApplicationActivity.this.startActivity(settingsIntent);
                    }
                });
            }
            SoundUtilsKt.playResource(this, R.raw.synth_chord);
            network.show();
            isConnected = false;
        }
        return isConnected;
    }

    public View findCachedView(int id)
    {
        // A null lookup is stored but reads back as a miss, so views that are absent are searched
        // for again on every call. A view that was found is returned from the map on later calls
        // even if the layout changes.
        if (viewCache == null)
        {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null)
        {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion(byte marker)
        {
            this();
        }
    }

    /**
     * Initializer for easyHoursLazy; it resolves the object through SoundUtilsKt for this activity
     * on the first getEasyHours call.
     */
    final class EasyHoursInitializer extends Lambda implements Function0
    {
        EasyHoursInitializer()
        {
            super(0);
        }

        @Override
        public final Object invoke()
        {
            return SoundUtilsKt.getEasyHours(ApplicationActivity.this);
        }
    }

    /**
     * Initializer for appComponentLazy; it returns the component of that same object on the first
     * getAppComponent call.
     */
    final class ComponentInitializer extends Lambda implements Function0
    {
        ComponentInitializer()
        {
            super(0);
        }

        @Override
        public final Object invoke()
        {
            return SoundUtilsKt.getEasyHours(ApplicationActivity.this).getComponent();
        }
    }

    static
    {
        // Names and getter signatures of the three lazy properties, for Kotlin reflection.
        propertyReferences = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ApplicationActivity.class), "easyHours", "getEasyHours()Lcom/ralnenex/handsfreetime/EasyHours;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ApplicationActivity.class), "easyHoursComponent", "getEasyHoursComponent()Lcom/ralnenex/handsfreetime/module/ApplicationComponent;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ApplicationActivity.class), "handler", "getHandler()Landroid/os/Handler;"))};
        companion = new ApplicationActivity.Companion((byte) 0);
        requestCodeFirst = 10003;
        requestCodeSecond = 10004;
        requestCodeThird = 10005;
        defaultPostponeDays = 7;
        // Derived values: remindDays becomes 7 and cancelDays 14, both from the default of 7.
        remindDays = ApplicationActivity.defaultPostponeDays;
        cancelDays = ApplicationActivity.defaultPostponeDays * 2;
        longPostponeDays = 365;
    }
}
