/*
 * Finds the installed activities that can handle an intent and returns them as a set sorted by
 * display name. Matches are kept only if they declare no permission or one this app holds, and
 * only if they are exported or belong to this app. The package manager, comparator and account
 * manager are created lazily on first use and reused. At construction the class also decides
 * accountCheckSkipped from a setting, a permission and the accounts present. Fixed lists of
 * package names for groups of share apps are exposed through static getters.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

@Singleton
public final class ShareTargetResolver {
    /**
     * These are Kotlin property descriptors for the three lazily backed properties, in the order
     * package manager, comparator, account manager.
     */
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ShareTargetResolver.class), "packageManager", "getPackageManager()Landroid/content/pm/PackageManager;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ShareTargetResolver.class), "resolveComparator", "getResolveComparator()Ljava/util/Comparator;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ShareTargetResolver.class), "accountManager", "getAccountManager()Landroid/accounts/AccountManager;"))};

    public static final Companion Companion = new Companion((byte) 0);
    /**
     * These fixed package-name lists are built once and returned as-is by the static getters.
     */
    private static final List<String> printerPackages = CollectionsKt.listOf(
            new String[]{"jp.co.canon.oip.android.opal", "com.dynamixsoftware.printershare"});
    private static final List<String> facebookPackages = CollectionsKt.listOf("com.facebook.katana");
    private static final List<String> twitterPackages = CollectionsKt.listOf(new String[]{"com.twitter.android", "com.twidroid",
            "com.handmark.tweetcaster", "com.thedeck.android"});
    private static final List<String> googlePlusPackages = CollectionsKt.listOf("com.google.android.apps.plus");
    private static final List<String> weiboPackages = CollectionsKt.listOf("com.sina.weibo");
    private static final List<String> docsPackages = CollectionsKt.listOf("com.google.android.apps.docs");
    private static final List<String> emailPackages = CollectionsKt.listOf(new String[]{"com.google.android.gm", "com.google.android.email",
            "com.sec.android.email", "com.htc.android.mail", "com.fsck.k9", "com.mailboxapp", "com.mailboxapp"});

    public final Context context;
    private ConnectivityChecker options;
    public Analytics resolverConfig;
    private AppSettings preferences;
    /**
     * True when the account check is disabled, or when GET_ACCOUNTS is granted and a Google
     * account or Google authenticator is present
     */
    public final boolean accountCheckSkipped;

    /**
     * Each Lazy computes its value on the first getValue and returns the same object afterwards.
     * Kotlin's default lazy is synchronized, so concurrent first calls still compute the value
     * once.
     */
    private final Lazy packageManagerLazy;
    private final Lazy resolveComparatorLazy;
    private final Lazy accountManagerLazy;

    @Inject
    public ShareTargetResolver(Context context, Analytics resolverConfig, ConnectivityChecker options, AppSettings preferences) {
        boolean accountsAvailable = false;
        this.context = context;
        this.resolverConfig = resolverConfig;
        this.options = options;
        this.preferences = preferences;

        // The three lazies must be assigned before the account check below calls
        // getAccountManager. Otherwise that call would read a null field.
        this.packageManagerLazy = LazyKt.lazy((Function0) () -> getContext(this).getPackageManager());
        // The comparator needs the package manager, so it resolves the package-manager lazy when
        // it is first built.
        this.resolveComparatorLazy = LazyKt.lazy((Function0) () -> new ResolveInfo.DisplayNameComparator(this.getPackageManager()));
        this.accountManagerLazy = LazyKt.lazy((Function0) () -> AccountManager.get(getContext(this)));

        AppSettings settings = this.preferences;
        SharedPreferences sharedPreferences = settings.sharedPreferences;
        // With the account-check setting off, which is also its default, the flag is simply true.
        if (settings.getBoolean(sharedPreferences, AppSettings.accountCheckKey(), false)) {
            // Without the GET_ACCOUNTS permission nothing is queried and the flag stays false.
            if (SoundUtilsKt.hasPermissions(this.context, new String[]{"android.permission.GET_ACCOUNTS"})) {
                Account[] accounts = getAccountManager().getAccountsByType("com.google");
                // A null or empty account array is not final. The flag can still become true if an
                // authenticator of the same type is registered, and the loop stops at the first
                // one.
                if (accounts == null || accounts.length == 0) {
                    AccountManager receiver = getAccountManager();
                    AuthenticatorDescription[] authTypes = receiver.getAuthenticatorTypes();
                    boolean validAuthenticator = false;
                    if (authTypes != null) {
                        for (AuthenticatorDescription authType : authTypes) {
                            if (TextUtils.equals(authType.type, "com.google")) {
                                validAuthenticator = true;
                                break;
                            }
                        }
                    }
                    if (validAuthenticator) {
                        accountsAvailable = true;
                    }
                } else {
                    accountsAvailable = true;
                }
            }
        } else {
            accountsAvailable = true;
        }
        this.accountCheckSkipped = accountsAvailable;
    }

    /**
     * This static accessor lets the lazy initializers reach the context.
     */
    public static final Context getContext(ShareTargetResolver shareTargetResolver) {
        return shareTargetResolver.context;
    }

    public static final List getFacebookPackages() {
        return ShareTargetResolver.facebookPackages;
    }

    public static final List getTwitterPackages() {
        return ShareTargetResolver.twitterPackages;
    }

    public static final List getGooglePlusPackages() {
        return ShareTargetResolver.googlePlusPackages;
    }

    public static final List getWeiboPackages() {
        return ShareTargetResolver.weiboPackages;
    }

    public static final List getDocsPackages() {
        return ShareTargetResolver.docsPackages;
    }

    public static final List getEmailPackages() {
        return ShareTargetResolver.emailPackages;
    }

    /**
     * The public overload fixes the query flags, and firstShareTarget uses a different flag value
     * for its query.
     */
    public final Set<ResolveInfo> queryShareTargets(Intent intent) {
        return queryShareTargets(intent, 0x1020);
    }

    /**
     * This counts every match the package manager returns, without the permission and export
     * filter used by queryShareTargets.
     */
    public final boolean hasShareTarget(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> availableApps = packageManager.queryIntentActivities(intent, 0x10000);
        return !availableApps.isEmpty();
    }

    /**
     * It returns the first match in display-name order, or null when no activity passes the
     * filter.
     */
    public final ResolveInfo firstShareTarget(Intent intent) {
        return Iterables.firstNonNull(queryShareTargets(intent, 0x11000));
    }

    private Set<ResolveInfo> queryShareTargets(Intent intent, int flags) {
        // The TreeSet orders entries by the display-name comparator. Entries the comparator ranks
        // equal, such as two activities with the same label, are kept only once.
        Set<ResolveInfo> tree = new TreeSet<>(getResolveComparator());
        List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(intent, flags);
        for (ResolveInfo info : resolved) {
            ActivityInfo activity = info.activityInfo;
            // An activity that declares no permission passes. One that declares a permission
            // passes only if this app holds it, shown by a checkPermission result of 0 (granted).
            boolean enoughPermissions = activity.permission != null ? getPackageManager().checkPermission(activity.permission, this.context.getPackageName()) == 0 : true;
            // A passing activity must also be exported, or belong to this app's own package, since
            // non-exported activities of other apps cannot be started.
            if (enoughPermissions && (activity.exported || TextUtils.equals(this.context.getPackageName(), activity.packageName))) {
                tree.add(info);
            }
        }
        return tree;
    }

    private AccountManager getAccountManager() {
        return (AccountManager) this.accountManagerLazy.getValue();
    }

    public final PackageManager getPackageManager() {
        return (PackageManager) this.packageManagerLazy.getValue();
    }

    public final Comparator<ResolveInfo> getResolveComparator() {
        return (Comparator<ResolveInfo>) this.resolveComparatorLazy.getValue();
    }

    /**
     * Companion holds no members. Its byte constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
