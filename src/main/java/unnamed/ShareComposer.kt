/*
 * Prints a report that has been loaded into a WebView, once the page finishes loading.
 * PrintWebViewClient is installed as the WebView's client. After a short delay, its page-finished
 * callback either hands a print adapter to the system PrintManager or, where system printing is
 * unsupported, renders the whole page into a PNG in the shared cache and sends it to
 * PrintDialogActivity. ShareComposer itself only carries the AppCache, which supplies the shared
 * reports folder and the file provider authority.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.print.PrintAttributes
import android.print.PrintManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.FileProvider
import android.support.v4.print.PrintHelper
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.afollestad.materialdialogs.MaterialDialog
import com.ralnenex.handsfreetime.ApplicationActivity
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.share.PrintDialogActivity
import java.io.File
import java.io.FileNotFoundException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ShareComposer @Inject
internal constructor(private val storage: AppCache) {

    // Holds what the delayed print step needs: the activity for system services and launching, the
    // WebView to print or render, the job title, the bitmap file name, and optional activity
    // options that replace the default slide animation.
    class PrintWebViewClient internal constructor(private val composer: ShareComposer, private val activity: ApplicationActivity, private val webView: WebView, private val title: String, private val fileName: String, private val extras: Bundle?) : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            // The 500 ms delay is posted to the looper of the thread that delivered the callback.
            // The progress indicator stays visible until one of the branches below clears it.
            Handler().postDelayed({
                if (PrintHelper.systemSupportsPrint()) {
                    activity.setProgressVisible(false)
                    val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
                    // The titled adapter factory is used from Lollipop on and the untitled one
                    // before it. An empty PrintAttributes builder sets no attributes of its own.
                    printManager.print(title,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) webView.createPrintDocumentAdapter(title) else webView.createPrintDocumentAdapter(),
                        PrintAttributes.Builder().build())
                } else {
                    // No system printing: render the page into a bitmap and hand it to PrintDialogActivity
                    webView.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED))
                    // Measuring with UNSPECIFIED on both axes asks for the full content size, so
                    // the layout and the bitmap cover the whole page rather than only the visible
                    // area.
                    webView.layout(0, 0, webView.measuredWidth, webView.measuredHeight)
                    webView.isDrawingCacheEnabled = true
                    webView.buildDrawingCache()
                    // ARGB_8888 takes four bytes per pixel, so a 1080 by 5000 page needs about
                    // 21.6 MB.
                    val bm = Bitmap.createBitmap(webView.measuredWidth, webView.measuredHeight, Bitmap.Config.ARGB_8888)
                    val c = Canvas(bm)
                    c.drawBitmap(bm, 0f, bm.height.toFloat(), Paint())
                    webView.draw(c)
                    var localAttachmentFile: File? = null
                    try {
                        // A FileNotFoundException leaves the file null, which falls through to the
                        // error branch below.
                        localAttachmentFile = AppCache.writeBitmap(bm, fileName, composer.storage.sharedFile("reports"))
                    } catch (ignored: FileNotFoundException) {
                    }

                    if (localAttachmentFile != null && localAttachmentFile.exists()) {
                        val attachmentFileUri = FileProvider.getUriForFile(activity, composer.storage.sharedFileProvider2,
                            localAttachmentFile)
                        // The component is set explicitly, so the PNG goes straight to
                        // PrintDialogActivity rather than to a chooser. The read grant added next
                        // lets that activity open the provider URI.
                        val sendIntent = Intent(Intent.ACTION_SEND).setType(ExportFormat.PNG.toString()).putExtra(Intent.EXTRA_STREAM, attachmentFileUri).putExtra(Intent.EXTRA_TITLE, title).setComponent(ComponentName(activity, PrintDialogActivity::class.java))
                        ApplicationActivity.addUriFlags(sendIntent, attachmentFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        activity.setProgressVisible(false)
                        ActivityCompat.startActivity(activity, sendIntent, extras ?: ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
                    } else {
                        activity.setProgressVisible(false)
                        activity.playResource(R.raw.synth_chord)
                        // Failure is signalled both by a sound and by a dialog.
                        MaterialDialog.Builder(activity).content(R.string.printSendError).positiveText(R.string.ok).show()
                    }
                }
            }, 500)
        }
    }
}
