/*
 * Builds a full-screen help screen whose buttons open release notes, update and rating pages, an
 * import flow, the FAQ, feedback and a share sheet. A scrolling skyline background is blurred by a
 * task kept in a BitmapBlurFragment, which hands its bitmaps back through onBlurred to cross-fade
 * in. After the first layout pass, MaskLayoutListener fades in a mask and slides each content
 * child up in a staggered order. The share button collects handlers from several intent queries
 * into one sorted set and gives each handler its own referral intent. Subscribed bus events are
 * passed on to the base class for display.
 */
package com.ralnenex.handsfreetime

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.support.v4.app.ShareCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.view.View
import android.view.ViewTreeObserver
import com.ralnenex.handsfreetime.widget.BitmapBlurFragment
import com.ralnenex.handsfreetime.widget.ScrollingImageView
import com.squareup.otto.Subscribe
import java.text.NumberFormat
import java.util.TreeSet
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_help.*
import unnamed.ActivityHelper
import unnamed.AppCache
import unnamed.BitmapUtils
import unnamed.LifecycleCallbacks
import unnamed.Intents
import unnamed.BusRegistrar
import unnamed.Label
import unnamed.LauncherSheet
import unnamed.NotificationEvent
import unnamed.ShareTargetResolver
import unnamed.ThemeUtils
import unnamed.ViewGroupUtils
import unnamed.makeDefaultBundle

class HelpActivity : FlavorActivity(), BitmapBlurFragment.BlurListener {

    companion object {
        /**
         * Tag used both to look up an existing blur fragment and to add a new one, so each
         * activity ends up with a single instance.
         */
        private val fragmentTag = "blurFragment"

        /**
         * If the resolver returns a first share target for the rating intent, the intent is pinned
         * to that activity and launched directly. Otherwise a sheet lists every handler for the
         * intent and shows the rate string when none exists.
         */
        fun rateApp(activity: HelpActivity, view: View) {
            val intent = Intents.rateApp(activity)

            val info = activity.launcherResolver.firstShareTarget(intent)
            if (info != null) {
                // Setting the component turns the intent into an explicit one, so no system
                // chooser appears.
                intent.component = ComponentName(info.activityInfo?.packageName, info.activityInfo?.name)
                ActivityHelper.startActivityWithSharedElement(activity, intent, view)
            } else {
                val alert = LauncherSheet(activity)
                        .addResolvers(intent)
                alert.emptyMessage = activity.getString(R.string.rate)
                alert.extras = view.makeDefaultBundle()
                alert.show()
            }
        }
    }

    @Inject
    lateinit var storage: AppCache

    @Inject
    lateinit var busRegistrar: BusRegistrar

    override fun getLayoutResId(): Int
        = R.layout.activity_help

    override fun getScreenName(): String
        = "Help"

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityHelper.enableFullscreen(this)
        appComponent.inject(this)
        // Injection and this assignment come before super.onCreate, so both fields are set by the
        // time it runs. The nullable cast gives null rather than throwing when the bus is not a
        // LifecycleCallbacks.
        lifecycleCallbacks = busRegistrar as LifecycleCallbacks?
        super.onCreate(savedInstanceState)

        // Setup is skipped if super.onCreate has already called finish, so views are not wired for
        // an activity that is closing.
        if (!isFinishing) {
            homeView.setImageDrawable(ThemeUtils.tintResourceDrawable(this, R.drawable.plus_x, R.color.light_color))
            homeView.setOnClickListener { view -> onNavigationClicked() }

            acknowledgementsView.setOnClickListener { ActivityHelper.startActivityWithSharedElement(this, Intents.acknowledgment(this), acknowledgementsView) }

            versionView.text = "${easyHours.versionName} (${easyHours.versionCode})"

            val whatsNew = storage.readRawResource(R.raw.whats_new)
            // Null, empty or whitespace-only notes all hide the button.
            if (whatsNew.isNullOrBlank()) {
                releaseNotesView.visibility = View.GONE
            } else {
                releaseNotesView.visibility = View.VISIBLE
                releaseNotesView.setImageDrawable(ThemeUtils.tintResourceDrawable(this, R.drawable.newspaper, R.color.light_color))
                releaseNotesView.setOnClickListener { view ->
                    trackEvent("onReleaseNotes")
                    ActivityHelper.startActivityWithSharedElement(this, Intents.releaseNotes(this), view)
                }
            }

            // The update button stays visible until the stored update version matches the running
            // versionName exactly.
            updateView.visibility = if (preferences.updateVersion == easyHours.versionName) View.GONE else View.VISIBLE
            updateView.setOnClickListener { view ->
                trackEvent("onUpdate")
                rateApp(this, view)
            }

            upgradeView.setOnClickListener { view ->
                trackEvent("onImport")

                try {
                    ActivityHelper.startActivityWithSharedElement(this, Intents.upgradeImport(this), view)
                } catch (e: ActivityNotFoundException) {
                    // A missing import handler is only tracked, so tapping the button never
                    // crashes the screen.
                    trackEvent("onImportError", "code", 15)
                }

            }
            // The import button appears only when hasBothAppsInstalled returns true.
            upgradeView.visibility = if (hasBothAppsInstalled()) View.VISIBLE else View.GONE

            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(rateView, ThemeUtils.tintResourceDrawable(this, R.drawable.heart, R.color.light_color), null, null, null)
            rateView.setOnClickListener { view ->
                trackEvent("onRate")
                rateApp(this, view)
            }
            val rateCount = preferences.ratingCount
            // The count is formatted with locale grouping, so 1234 shows as "1,234" in a US
            // locale. A count of zero or less shows no text.
            rateView.text = if (rateCount > 0) NumberFormat.getIntegerInstance().format(rateCount) else ""

            shareView.setImageDrawable(ThemeUtils.tintResourceDrawable(this, R.drawable.share, R.color.light_color))
            shareView.setOnClickListener { view ->
                val alert = LauncherSheet(this)
                alert.emptyMessage = getString(R.string.share)
                alert.extras = view.makeDefaultBundle()
                // The chosen item's label is lowercased and logged as a screen action.
                alert.onItemSelected = {
                    trackScreenAction(it.label.toString().toLowerCase())
                }

                val resolver = launcherResolver

                // The comparator sets the order of the sheet and also drops duplicates: a handler
                // it ranks equal to one already present, such as one returned by two queries, is
                // kept once.
                val targets = TreeSet<ResolveInfo>(resolver.resolveComparator)
                // When the account check was skipped, the handler for the email-authorize intent
                // is added first, if any activity resolves it.
                if (resolver.accountCheckSkipped) {
                    val gmail = resolver.packageManager.resolveActivity(Intents.emailAuthorize(resolver.context), 0)
                    if (gmail != null) {
                        targets.add(gmail)
                    }
                }

                val twitterIntent = Intent(Intent.ACTION_SEND).setType("text/plain")

                // Plain-text send handlers are narrowed to the Twitter, Facebook, Google+ and
                // Weibo package lists.
                targets.addAll(resolver.queryShareTargets(twitterIntent)
                        .filter { it.activityInfo.packageName.let {
                            ShareTargetResolver.getTwitterPackages().contains(it)
                                || ShareTargetResolver.getFacebookPackages().contains(it)
                                || ShareTargetResolver.getGooglePlusPackages().contains(it)
                                || ShareTargetResolver.getWeiboPackages().contains(it)
                        } })

                val intent = Intent(Intent.ACTION_SEND).setType("message/rfc822")
                // Email handlers are kept unless their package is on the docs list.
                targets.addAll(resolver.queryShareTargets(intent)
                        .filter { ShareTargetResolver.getDocsPackages().contains(it.activityInfo.packageName).not() })

                val smsIntent = Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms")
                // SMS handlers are added unfiltered.
                targets.addAll(resolver.queryShareTargets(smsIntent))

                for (target in targets) {
                    val targetResolver = launcherResolver
                    val context = targetResolver.context
                    val packageName = target.activityInfo.packageName
                    val name = target.activityInfo.name
                    val referralIntent: Intent
                    val referral: String
                    // The SMS body goes only to targets whose resolved filter is present and
                    // declares the SMS data type. Every other target falls through to the package
                    // checks below.
                    if (target.filter != null && target.filter.hasDataType("vnd.android-dir/mms-sms")) {
                        referralIntent = Intent(Intent.ACTION_VIEW)
                        referralIntent.putExtra("sms_body", context.getString(R.string.shareViaSmsBody, context.getString(R.string.appName), context.packageName))
                        referral = "referMessage"
                    } else if (ShareTargetResolver.getGooglePlusPackages().contains(packageName)) {
                        referralIntent = ShareCompat.IntentBuilder.from(this)
                                .setText(context.getString(R.string.shareViaGooglePlusBody, context.getString(R.string.appName), context.packageName))
                                .setType("text/plain")
                                .intent.setPackage("com.google.android.apps.plus")
                        referral = "referGooglePost"
                    } else if (ShareTargetResolver.getFacebookPackages().contains(packageName)) {
                        referralIntent = Intent(Intent.ACTION_SEND)
                        referralIntent.type = "text/plain"
                        referralIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shareViaFacebookBody))
                        referral = "referWallPost"
                    } else if (ShareTargetResolver.getWeiboPackages().contains(packageName)) {
                        referralIntent = Intent(Intent.ACTION_SEND)
                        referralIntent.type = "text/plain"
                        referralIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shareViaWeiboBody, context.getString(R.string.appName), context.packageName))
                        referral = "referWeiboPost"
                    } else if (ShareTargetResolver.getTwitterPackages().contains(packageName)) {
                        referralIntent = Intent(Intent.ACTION_SEND)
                        referralIntent.type = "text/plain"
                        referralIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shareViaTwitterBody, context.getString(R.string.appName), context.packageName))
                        referral = "referTweet"
                    } else if (context.packageName == packageName) {
                        referralIntent = ShareCompat.IntentBuilder.from(this).setType("message/rfc822").intent
                        referralIntent.putExtra(Intent.EXTRA_INTENT, ShareCompat.IntentBuilder.from(this).setType("message/rfc822")
                                .setSubject(context.getString(R.string.shareViaOtherSubject, context.getString(R.string.appName)))
                                .setText(context.getString(R.string.shareViaOtherBody, context.getString(R.string.appName), context.packageName))
                                .intent)
                        referral = "referMailBody"
                    } else {
                        referralIntent = ShareCompat.IntentBuilder.from(this).setType("message/rfc822")
                                .setSubject(context.getString(R.string.shareViaOtherSubject, context.getString(R.string.appName)))
                                .setText(context.getString(R.string.shareViaOtherBody, context.getString(R.string.appName), context.packageName))
                                .intent
                        referral = "referMailBody"
                    }
                    // The class name makes every referral intent explicit, so the sheet item opens
                    // exactly the activity it lists.
                    referralIntent.setClassName(packageName, name)
                    targetResolver.resolverConfig.trackScreen(referral)
                    alert.addItem(target, referralIntent)
                }
                alert.show()
            }

            faqView.setOnClickListener { view ->
                trackEvent("onFAQ")
                val alert = LauncherSheet(this).addResolvers(Intents.faqDefault(this))
                alert.emptyMessage = getString(R.string.faq)
                alert.extras = view.makeDefaultBundle()
                alert.show()
            }
            feedbackView.setOnClickListener { view ->
                trackEvent("onFeedback")
                ActivityHelper.startActivityWithSharedElement(this, Intents.feedbackEmail(this), view)
            }

            maskView.visibility = View.INVISIBLE
            maskView.viewTreeObserver.addOnGlobalLayoutListener(MaskLayoutListener(this))
            upgradeView.text = getString(R.string.upgrade, getString(R.string.upgradeImportName))

            val backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.skyline)
            if (backgroundDrawable != null) {
                backgroundImageView.drawable = backgroundDrawable
                backgroundImageView.startScrolling()
                val fragment = bitmapBlurFragment
                val bitmap = BitmapUtils.toBitmap(backgroundDrawable, null)
                // Only one blur entry is passed. onBlurred needs more than one bitmap back before
                // it replaces the background.
                val blurs = arrayOf(Pair(0.25f, 20))
                // replace any running blur task with a fresh one
                val previousTask = fragment.blurTask
                // The new task is stored in the fragment before the old one is cancelled, so the
                // fragment's field always points to the latest task.
                fragment.blurTask = com.ralnenex.handsfreetime.widget.BlurTask()
                if (previousTask != null && !previousTask.isCancelled) {
                    previousTask.cancel(true)
                }
                // The bitmap and the blur list travel together as one Pair argument to the task.
                fragment.blurTask!!.execute(Pair(bitmap, blurs))
            }
        }
    }

    override fun onBlurred(bitmaps: Array<Bitmap>?) {
        // The elvis binds tighter than the comparison, so a null array counts as size 0 and
        // nothing happens. A single bitmap is also ignored.
        if (bitmaps?.size ?: 0 > 1) {
            val drawables = bitmaps?.map {
                BitmapDrawable(resources, it) as Drawable
            }?.toTypedArray()

            // The array order gives the start and end layers, so the first bitmap cross-fades into
            // the second.
            val transitionDrawable = TransitionDrawable(drawables)
            transitionDrawable.isCrossFadeEnabled = true
            backgroundImageView.drawable = transitionDrawable
            // The cross-fade runs for 937 ms.
            transitionDrawable.startTransition(937)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Scrolling restarts from offset 0 after a configuration change, so it does not resume
        // from an offset that no longer fits the new size.
        backgroundImageView.let {
            it.scrollOffset = 0f
            it.startScrolling()
        }
    }

    override fun onResume() {
        super.onResume()
        setToolbarTitleRes(R.string.help)
    }

    override fun onNavigationClicked() {
        // The launching intent is returned unchanged with RESULT_OK before moving up to the
        // parent.
        setResult(Activity.RESULT_OK, intent)
        navigateUpToParent()
        // The slide-down exit animation is also applied in onBackPressed, so both ways of leaving
        // look the same.
        overridePendingTransition(R.anim.nothing, R.anim.slide_down)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.nothing, R.anim.slide_down)
    }

    /**
     * Bus notification events are handed to the base class to display.
     */
    @Subscribe
    fun notificationAvailable(event: NotificationEvent) {
        super.showNotification(event)
    }

    @Subscribe
    fun snackAvailable(Label: Label) {
        super.showMessage(Label)
    }

    /**
     * The fragment is resolved at most once, on first use in onCreate. The lazy value keeps the
     * new instance even though commit only schedules the add, so a lookup by tag straight after
     * would not yet find it.
     */
    private val bitmapBlurFragment: BitmapBlurFragment by lazy {
        (supportFragmentManager.findFragmentByTag(fragmentTag) as BitmapBlurFragment?) ?: run {
            val addedFragment = BitmapBlurFragment()
            supportFragmentManager.beginTransaction().add(addedFragment, fragmentTag).commit()
            addedFragment
        }
    }

    /**
     * Holds the activity to reach its mask and content views when the first global layout
     * completes.
     */
    private class MaskLayoutListener internal constructor(private val activity: HelpActivity) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Removing itself first makes the entrance animation run once, not on every later
            // layout pass.
            activity.maskView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            activity.maskView.visibility = View.VISIBLE
            activity.maskView.animate().alpha(0.6f).setDuration(1250).start()

            val views = ViewGroupUtils.children(activity.contentView)
            // With integer math, 5*1000/6 is 833 ms. With four children the delay is 833/4 = 208
            // ms, so the children start at 0, 208, 416 and 624 ms.
            val delay = 5 * 1000 / 6 / views.size
            for ((index, view) in views.withIndex()) {
                // Each child starts shifted down by the content view's bottom coordinate, then
                // slides back to 0 over 833 ms.
                view.translationY = activity.contentView.bottom.toFloat()
                view.animate().translationY(0f).setDuration(5 * 1000 / 6).setStartDelay((delay * index).toLong()).start()
            }
        }
    }
}
