/*
 * Builds the report share sheet and carries out its three actions: email, print and open-in.
 * showShareSheet lists only the actions the device can run. On a tap it dismisses the sheet and
 * calls shareReport, printHtml or openIn with the same data and generators. Each action asks a
 * ReportGenerator for a file or bytes, records an event with 2 when output was built and 3 when it
 * was not, and then launches the next screen. The injected lateinit fields must be filled before
 * any method runs.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.webkit.WebView
import com.ralnenex.handsfreetime.ApplicationActivity
import com.ralnenex.handsfreetime.EasyHours
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.share.EmailActivity
import com.ralnenex.handsfreetime.share.EmailAuthActivity
import java.util.Locale
import java.util.TreeSet
import java.util.UUID
import javax.inject.Inject

open class ShareSheetPresenter{

    @Inject protected lateinit var launcherResolver: ShareTargetResolver
    @Inject protected lateinit var preferences: AppSettings
    @Inject protected lateinit var printSender: ShareComposer
    @Inject protected lateinit var storage: AppCache

    /**
     * Returns true without querying when the resolver's account check is skipped. Otherwise it
     * gathers the preferred handler of a message/rfc822 send plus every queried handler, keeping
     * only packages on the email list. Because the TreeSet orders by the resolver's comparator, a
     * preferred target that the comparator treats as equal to a queried one is stored once.
     */
    private fun hasEmailApp(): Boolean {
        if (!launcherResolver.accountCheckSkipped) {
            val resolveInfos = TreeSet(launcherResolver.resolveComparator)
            val emailIntent = Intent(Intent.ACTION_SEND).setType("message/rfc822")
            val preferredTarget = launcherResolver.firstShareTarget(emailIntent)
            if (preferredTarget != null && preferredTarget.activityInfo.packageName in ShareTargetResolver.getEmailPackages()) resolveInfos.add(preferredTarget)
            resolveInfos.addAll(launcherResolver.queryShareTargets(emailIntent).filter { it.activityInfo.packageName in ShareTargetResolver.getEmailPackages() })
            if (resolveInfos.isEmpty()) return false
        }
        return true
    }

    /**
     * Builds the CSV file first; if it is missing, nothing is sent, even with HTML enabled.
     * Otherwise it fills an intent for EmailActivity and starts EmailAuthActivity with that intent
     * nested as EXTRA_INTENT.
     */
    fun <D> shareReport(activity: ApplicationActivity, data: D, reportType: String, htmlGenerator: ReportGenerator<D>, csvGenerator: ReportGenerator<D>, extras: Bundle?) {
        activity.setProgressVisible(true)
        val emailIntent = Intent(activity, EmailActivity::class.java)
        val filePair = csvGenerator.buildFile(data)
        val extraList = ArrayList<String>(2)
        if (preferences.shareHtml) extraList.add("html")
        if (preferences.shareCsv) extraList.add("csv")
        // extra names the enabled formats. Both enabled gives html+csv, one gives html or csv, and
        // none gives an empty string. It feeds the analytics events and the beacon.
        val extra = extraList.joinToString("+")

        if (filePair.value != null) {
            // The CSV generator's tag becomes the email subject.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, filePair.tag)
            // Plain text is the default type. It is replaced by HTML when HTML is enabled and the
            // HTML file is built, and then EXTRA_TEXT carries the CSV file URI.
            emailIntent.type = ExportFormat.PLAIN.toString()
            if (preferences.shareHtml) {
                val htmlFile = htmlGenerator.buildFile(data).value
                if (htmlFile != null) {
                    emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, Uri.fromFile(htmlFile))
                    emailIntent.putExtra(Intent.EXTRA_TEXT, Uri.fromFile(filePair.value))
                    emailIntent.type = ExportFormat.HTML.toString()
                }
            }
            if (preferences.shareCsv) {
                // The CSV is attached as a stream only when CSV sharing is on. With CSV off and
                // HTML on, its URI still travels in EXTRA_TEXT whenever the HTML file was built.
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePair.value))
            }
            // The beacon string is formatted from a fresh random UUID, the report type, the format
            // list, the app version (passed twice), the app name and the default locale's
            // language.
            emailIntent.putExtra("beacon", activity.getString(R.string.analyticsBeacon, UUID.randomUUID(), reportType,
                extra, (activity.applicationContext as EasyHours).versionName, activity.getString(R.string.appName), (activity.applicationContext as EasyHours).versionName, Locale.getDefault().language))

            activity.setProgressVisible(false)
            val authIntent = Intent(activity, EmailAuthActivity::class.java)
            authIntent.putExtra(Intent.EXTRA_INTENT, emailIntent)
            activity.trackStatusEvent("email", extra, 2)
            // Caller-supplied extras, when present, replace the default slide-in animation
            // options.
            ActivityCompat.startActivity(activity, authIntent, extras ?: ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
        } else {
            activity.setProgressVisible(false)
            activity.trackStatusEvent("email", extra, 3)
        }
    }

    /**
     * Loads generated HTML into printView. Printing itself starts from PrintWebViewClient once the
     * page finishes loading, so on success the progress indicator shown here is cleared there.
     */
    fun <D> printHtml(activity: ApplicationActivity, title: String, data: D, htmlGenerator: ReportGenerator<D>, printView: WebView, extras: Bundle?) {
        activity.setProgressVisible(true)
        val generated = htmlGenerator.buildBytes(data)

        if (generated.value != null) {
            activity.trackStatusEvent("print", "html", 2)
            val bytes = generated.value!!
            printView.settings.useWideViewPort = true
            printView.settings.saveFormData = false
            printView.clearFormData()
            printView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            printView.isScrollbarFadingEnabled = true
            // Hardware layers are used from KitKat on, and software layers before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                printView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            } else {
                printView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            // The client must be attached before loadData so that its page-finished callback fires
            // for this load. The generator's tag fills the client's title slot, and the caller's
            // title fills its file-name slot.
            printView.webViewClient = ShareComposer.PrintWebViewClient(printSender, activity, printView, generated.tag, title, extras)
            // The bytes are passed Base64-encoded with the base64 encoding argument, so characters
            // such as # or % in the HTML are not read as URL syntax.
            printView.loadData(Base64.encodeToString(bytes, Base64.DEFAULT), "text/html; charset=utf-8", "base64")
            printView.requestLayout()
        } else {
            activity.setProgressVisible(false)
            activity.trackStatusEvent("print", "html", 3)
        }
    }

    /**
     * Shares one file through the app's LauncherSheet instead of the system chooser. The
     * openInHtml setting picks the generator and the event label. A CSV file is offered with the
     * plain text type, and an HTML file with its generator's own format.
     */
    fun <D> openIn(activity: ApplicationActivity, data: D, htmlGenerator: ReportGenerator<D>, csvGenerator: ReportGenerator<D>) {
        val generator = if (preferences.openInHtml) htmlGenerator else csvGenerator
        val extra = if (preferences.openInHtml) "html" else "csv"
        val filePair = generator.buildFile(data)

        if (filePair.value != null) {
            // The file is exposed through the shared FileProvider authority, and the intent grants
            // read access to that URI.
            val attachmentFileUri = FileProvider.getUriForFile(activity, storage.sharedFileProvider2, filePair.value!!)
            val intent = Intent(Intent.ACTION_SEND).setType(if (preferences.openInHtml) generator.format.toString() else ExportFormat.PLAIN.toString()).putExtra(Intent.EXTRA_SUBJECT, filePair.tag).putExtra(Intent.EXTRA_STREAM, attachmentFileUri).apply {
                ApplicationActivity.addUriFlags(this, attachmentFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            activity.trackStatusEvent("openin", extra, 2)
            LauncherSheet(activity).addResolvers(intent).apply {
                emptyMessage = activity.getString(R.string.openIn)
                autoLaunchSingle = false
            }.show()
        } else {
            activity.trackEvent("openin", extra, 3)
        }
    }

    /**
     * Offers email only when hasEmailApp finds a handler, print always, and open-in only when some
     * app accepts a send of the configured MIME type. The grid order is therefore email, print,
     * open-in.
     */
    fun <D> showShareSheet(activity: ApplicationActivity, data: D, reportName: String, reportType: String, htmlGenerator: ReportGenerator<D>, csvGenerator: ReportGenerator<D>, publishView: WebView) {
        val bottomSheet = BottomSheetDialog(activity)
        val res = activity.layoutInflater.inflate(R.layout.sheet, null)!!
        res.findViewById<RecyclerView>(R.id.listView).apply {
            // The grid's column count comes from the bottom_sheet_limit integer resource.
            layoutManager = GridLayoutManager(activity, activity.resources.getInteger(R.integer.bottom_sheet_limit))
            setHasFixedSize(true)
        }

        val apps = arrayListOf<ShareTarget>()
        if (hasEmailApp()) {
            apps.add(ShareTarget(activity.getString(R.string.email), ThemeUtils.getActionTintedDrawable(activity, R.drawable.envelope_730)) { extras ->
                shareReport(activity, data, reportType, csvGenerator = csvGenerator, htmlGenerator = htmlGenerator, extras = extras)
            })
        }
        apps.add(ShareTarget(activity.getString(R.string.print), ThemeUtils.getActionTintedDrawable(activity, R.drawable.printer_743)) { extras ->
            printHtml(activity, reportName, data, htmlGenerator, publishView, extras)
        })
        val openInMime = if (preferences.openInHtml) ExportFormat.HTML else ExportFormat.PLAIN
        val canOpenIn = launcherResolver.hasShareTarget(Intent(Intent.ACTION_SEND).setType(openInMime.toString()))
        if (canOpenIn) {
            // The open-in action ignores the extras passed on a tap, so it never receives launch
            // options.
            apps.add(ShareTarget(activity.getString(R.string.openIn), ThemeUtils.getActionTintedDrawable(activity, R.drawable.share_702)) {
                openIn(activity, data, htmlGenerator, csvGenerator)
            })
        }
        // A tap dismisses the sheet before running the target's action with whatever extras the
        // adapter provides. A target without an action only dismisses the sheet.
        res.findViewById<RecyclerView>(R.id.listView).adapter = LauncherAdapter(apps, R.layout.launcher_item_grid) { data, extras ->
            bottomSheet.dismiss()
            data.action?.invoke(extras)
        }
        bottomSheet.setupBottomSheet(res)
        bottomSheet.show()
        bottomSheet.applyStatusBarColor()
    }
}
