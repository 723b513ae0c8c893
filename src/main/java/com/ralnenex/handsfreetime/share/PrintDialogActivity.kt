/*
 * Hosts a web print dialog in a WebView and hands it the document carried by the launching intent.
 * The WebViewClient records each page URL in currentPageUrl; once the dialog page finishes
 * loading, it runs script that pulls type, title, Base64 content and encoding from the
 * CloudPrintBridge. It also forwards the page's postMessage events back to the bridge, where a
 * close message ends the activity with RESULT_OK. Links to the scan host open a QR scanner, and
 * the scanned URL is loaded back into the WebView through onActivityResult.
 */
package com.ralnenex.handsfreetime.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import com.ralnenex.handsfreetime.ApplicationActivity
import com.ralnenex.handsfreetime.FlavorActivity
import com.ralnenex.handsfreetime.R
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_print.*
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import javax.inject.Inject
import unnamed.BusRegistrar
import unnamed.LifecycleCallbacks
import unnamed.Label
import unnamed.NotificationEvent

class PrintDialogActivity : FlavorActivity() {


    /**
     * Injected before super.onCreate and then cast to LifecycleCallbacks.
     */
    @Inject
    lateinit var busRegistrar: BusRegistrar

    /**
     * Holds the launching intent; the bridge methods read its type, title and stream extras.
     */
    private lateinit var cloudPrintIntent: Intent

    /**
     * Written by the WebViewClient callbacks on the UI thread and read by bridge methods, which
     * WebView calls on a background thread. It stays null until the first page starts loading.
     */
    @Volatile
    private var currentPageUrl: String? = null

    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
      appComponent.inject(this)
      // Both this and the injection happen before super.onCreate, so they are in place when the
      // base class's onCreate runs.
      lifecycleCallbacks = busRegistrar as LifecycleCallbacks
      super.onCreate(savedInstanceState)

    // finish() does not return, so the isFinishing check below is what stops setup.
    if (intent == null) {
      finish()
    }

    cloudPrintIntent = getIntent()
    if (isFinishing) {
      return
    }

    ApplicationActivity.setupNavigation(this)

    // Tapping the error view retries the connectivity check and the dialog load.
    errorMessageView.setOnClickListener { showCurrentState() }
    // Gives the WebView focus on touch so text fields in the page can take input.
    webView.setOnTouchListener(TouchFocusListener.instance)

    val webSettings = webView.settings
    webSettings.javaScriptEnabled = true

    webView.webViewClient = PrintWebViewClient()
    webView.addJavascriptInterface(CloudPrintBridge(), bridgeName)

  }

  public override fun getLayoutResId() = R.layout.activity_print

  override fun onResume() {
    super.onResume()
    setToolbarTitleRes(R.string.print)
    // Only loads when no page has started yet, so returning to the activity does not reload the
    // dialog.
    if (currentPageUrl == null) {
      showCurrentState()
    }
  }

  override fun getScreenName() = "Print"

  private fun showCurrentState() {
    // Child 0 shows while checking; child 1 is the WebView and child 2 is the offline error view.
    bodySwitcherView.displayedChild = 0
    if (checkConnectivity()) {
      webView.loadUrl(dialogUrl)
      bodySwitcherView.displayedChild = 1
      webView.requestFocus(View.FOCUS_DOWN)
    } else {
      bodySwitcherView.displayedChild = 2
    }
  }

  @Subscribe
  fun notificationAvailable(notification: NotificationEvent) {
    super.showNotification(notification)
  }

  @Subscribe
  fun snackAvailable(snack: Label) {
    super.showMessage(snack)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == scanRequestCode) {
      if (resultCode == Activity.RESULT_OK) {
        // The scanner returns the scanned URL in its result data
        data?.getStringExtra("SCAN_RESULT")?.let { webView.loadUrl(it) }
      }
    }
  }

  private inner class PrintWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: android.webkit.WebView, url: String): Boolean {
      // If no scanner app handles the intent, the exception is swallowed and the URL is loaded in
      // the WebView instead.
      if (url.startsWith(scanHost)) {
        val intent = Intent("com.google.zxing.client.android.SCAN")
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE")
        try {
          startActivityForResult(intent, scanRequestCode)
          return false
        } catch (ignored: ActivityNotFoundException) {
        }

      }
      view.loadUrl(url)
      return false
    }

    override fun onPageStarted(view: android.webkit.WebView, url: String?, favicon: Bitmap?) {
      currentPageUrl = url
      super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: android.webkit.WebView, url: String) {
      currentPageUrl = url
      // The script runs only on the dialog page, so other pages never receive the document.
      if (dialogUrl == url) {
        view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument(" + "window." + bridgeName + ".getType(),window." + bridgeName + ".getTitle(),window." + bridgeName + ".getContent(),window." + bridgeName + ".getEncoding()))")
        // Each postMessage from the dialog page is passed to onPostMessage as a string.
        view.loadUrl("javascript:window.addEventListener('message',function(evt){window." + bridgeName + ".onPostMessage(evt.data)}, false)")
      }
    }

  }

  private class TouchFocusListener : View.OnTouchListener {
    override fun onTouch(v: View, ev: MotionEvent): Boolean {
      when (ev.action) {
        MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN -> if (!v.hasFocus()) {
          v.requestFocus()
        }
      }
      // Returning false leaves the event unconsumed so the WebView still scrolls and clicks.
      return false
    }

    companion object {

      /**
       * Holds no state, so one shared instance serves every WebView.
       */
      val instance = TouchFocusListener()
    }
  }

  inner class CloudPrintBridge {

    @JavascriptInterface
    fun getType(): String {
      return cloudPrintIntent.type
    }

    @JavascriptInterface
    fun getTitle(): String {
      return cloudPrintIntent.getStringExtra(Intent.EXTRA_TITLE) ?: ""
    }

    @JavascriptInterface
    fun getContent(): String? {
      var contentBase64 = ""

      // Content is withheld from any page other than the dialog, even if it calls the bridge.
      if (currentPageUrl != dialogUrl) {
        return contentBase64
      }

      try {
        // No stream extra, or one that is not a Uri, gives an empty string.
        val streamUri = cloudPrintIntent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri ?: return contentBase64
        contentResolver.openInputStream(streamUri).use { istream ->
          val bos = ByteArrayOutputStream()
          val buf = ByteArray(4096)
          // Copies in 4096-byte chunks until read returns -1; a 10000-byte file takes reads of
          // 4096, 4096 and 1808 bytes.
          var read: Int = istream.read(buf)
          while (read >= 0) {
            bos.write(buf, 0, read)
            read = istream.read(buf)
          }
          bos.flush()
          contentBase64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)
        }
      } catch (ioe: FileNotFoundException) {
        // Unreadable content is sent as empty
      } catch (ioe: IOException) {
        // Unreadable content is sent as empty
      }

      return contentBase64
    }

    @JavascriptInterface
    fun getEncoding(): String? {
      return encoding
    }

    @JavascriptInterface
    fun onPostMessage(message: String) {
      // Uses a prefix match, so data appended after the close marker is ignored.
      if (message.startsWith(closeMessage)) {
        setResult(Activity.RESULT_OK)
        navigateUpToParent()
      }
    }

  }

  companion object {
    private val dialogUrl = "https://www.google.com/cloudprint/dialog.html"
    private val bridgeName = "AndroidPrintDialog"
    private val encoding = "base64"
    private val scanHost = "http://zxing.appspot.com"
    private val scanRequestCode = 65743
    private val closeMessage = "cp-dialog-on-close"
  }
}
