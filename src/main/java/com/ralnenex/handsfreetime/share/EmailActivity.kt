/*
 * Lets the user compose and queue an email that may arrive through a share intent, picking a
 * Google account as sender, filling To/CC/BCC chips from autocomplete or the contacts picker, and
 * editing either a plain-text body or an HTML body in a WebView. The draft lives in nullable
 * fields that text watchers, the JavaScript bridge and restoreState2 update; onResume copies those
 * fields back into the views, and onSaveInstanceState/restoreState2 carry them across recreation.
 * Sending writes the bodies to temporary files and schedules EmailService through
 * FirebaseJobDispatcher with the draft in the job extras, then leaves the screen. Account
 * selection and contact picks come back through onActivityResult, and picked contacts are read
 * with a loader whose id is the pick request code.
 */
package com.ralnenex.handsfreetime.share

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.app.LoaderManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.CursorLoader
import android.content.DialogInterface
import android.content.Intent
import android.content.Loader
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.ContactsContract
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.util.Rfc822Tokenizer
import android.util.Base64
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Filter
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.android.ex.chips.BaseRecipientAdapter
import com.android.ex.chips.RecipientEditTextView
import com.android.ex.chips.RecipientEntry
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.Trigger
import com.google.android.gms.common.AccountPicker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ralnenex.handsfreetime.FlavorActivity
import com.ralnenex.handsfreetime.R
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_email.*
import unnamed.AvatarIconProvider
import unnamed.BusRegistrar
import unnamed.AppCache
import unnamed.ExportFormat
import unnamed.Label
import unnamed.NotificationEvent
import unnamed.ConnectivityChecker
import unnamed.ShareKeys
import unnamed.TextWatcherAdapter
import unnamed.UriListAdapter
import unnamed.allZero
import unnamed.bitmapToBytes
import unnamed.NullSafeText
import unnamed.hasPermissions
import unnamed.playResource
import unnamed.applyStatusBarColor
import javax.inject.Inject
import javax.mail.internet.AddressException
import javax.mail.internet.InternetAddress

/**
 * Works as its own LoaderCallbacks so a contact Uri returned by the picker can be queried off the
 * main thread and turned into a recipient chip.
 */
class EmailActivity : FlavorActivity(), LoaderManager.LoaderCallbacks<Cursor> {

  companion object {

    /**
     * Account type used both to list Google accounts and to filter the authenticator types passed
     * to the account picker.
     */
    private const val gmailProvider = "com.google"

    private const val REQ_CODE_PICK_ACCOUNT = 5001
    /**
     * The three pick codes double as loader ids, so onLoadFinished can tell from loader.id which
     * field the picked contact belongs in.
     */
    private const val REQ_CODE_PICK_TO = 5002
    private const val REQ_CODE_PICK_CC = 5003
    private const val REQ_CODE_PICK_BCC = 5004
    private const val REQ_CODE_ACCOUNTS_PERMISSION = 5005
    private const val REQ_CODE_PICK_ACCOUNT_SERVICES = 5023
    private const val REQ_CODE_CONTACTS_PERMISSION = 6000
  }

  private val accountManager: AccountManager by lazy { AccountManager.get(this) }
  /**
   * Adds the feedback address as a chip once toView has been laid out; the listener unregisters
   * itself first, so it fires only once for each registration in onResume.
   */
  private val feedbackLayoutListener: ViewTreeObserver.OnGlobalLayoutListener by lazy {
    object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        toView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val feedbackEmail = getString(R.string.feedbackEmail)
        // The -10 contact and data ids mark the chip as not coming from the contacts provider.
        addRecipient(toView, feedbackEmail, 10, feedbackEmail, 0, feedbackEmail, -10L, -10L, null, null)
      }
    }
  }
  /**
   * True only when the whole To text equals the feedback address, which makes onResume lock the To
   * field.
   */
  private val isFeedbackRecipient: Boolean get() = NullSafeText.equalsNullSafe(toAddresses, getString(R.string.feedbackEmail))
  @Inject lateinit var busRegistrar: BusRegistrar
  @Inject lateinit var imageStore: AvatarIconProvider
  @Inject lateinit var storage: AppCache

  // Account info
  private var toAddresses: CharSequence? = null
  private var ccAddresses: CharSequence? = null
  private var bccAddresses: CharSequence? = null
  private var accountName: String? = null
  private var beacon: String? = null

  private lateinit var attachmentsAdapter: UriListAdapter

  // Body
  private var bodyText: CharSequence? = null
  private var subject: CharSequence? = null

  // Misc
  private var dialog: Dialog? = null
  private var tokenizer: MultiAutoCompleteTextView.Tokenizer? = null
  /**
   * Bridge object exposed to page scripts under the name "Email"; it writes edits made in the
   * WebView into bodyHtml.
   */
  private var jsBridge: HtmlCaptureBridge? = null
  /**
   * While true the options menu is not inflated and the progress view shows; only
   * setProgressVisible changes it.
   */
  private var sending: Boolean = false
  /**
   * Set while the account picker is open, so onResume does not start a second picker on top of it.
   */
  private var pickingAccount: Boolean = false
  private var bodyHtml: String? = null
  /**
   * URIs of attached files; this list is separate from attachmentsAdapter.uris, so removals have
   * to touch both.
   */
  private var attachments: ArrayList<Uri>? = null

  override fun getScreenName(): String {
    return "Email"
  }

  override fun getLayoutResId(): Int = R.layout.activity_email

  @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
  @TargetApi(23)
  public override fun onCreate(savedInstanceState: Bundle?) {
    // Injection and the bus lifecycle callbacks are set before super.onCreate so the base class
    // can use them during its own creation.
    this.appComponent.inject(this)
    lifecycleCallbacks = busRegistrar
    super.onCreate(savedInstanceState)
    // The base class may finish during creation; the cancelled result is reported and no views are
    // touched.
    if (this.isFinishing) {
      setResult(Activity.RESULT_CANCELED)
      return
    }

    trackEvent("onCreate")

    // Configure recipients
    tokenizer = Rfc822Tokenizer()
    jsBridge = HtmlCaptureBridge()
    toView.run {
      setTokenizer(tokenizer)
      setOnFocusListShrinkRecipients(false)
      setAdapter(RecipientAdapter(this@EmailActivity, imageStore))
      setPostSelectedAction { trackEvent("onToAddressBook") }
    }
    ccView.run {
      setTokenizer(tokenizer)
      setAdapter(RecipientAdapter(this@EmailActivity, imageStore))
      setPostSelectedAction { trackEvent("onCCAddressBook") }
      setOnFocusListShrinkRecipients(false)
    }
    bccView.run {
      setTokenizer(tokenizer)
      setAdapter(RecipientAdapter(this@EmailActivity, imageStore))
      setPostSelectedAction { trackEvent("onBCCAddressBook") }
      setOnFocusListShrinkRecipients(false)
    }

    // Configure web view
    webView.run {
      // JavaScript is needed for the input listener injected in onResume, which reports every edit
      // through the bridge.
      settings.javaScriptEnabled = true
      settings.setUseWideViewPort(true)
      settings.setSaveFormData(false)
      settings.setLoadWithOverviewMode(true)
      clearFormData()
      scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
      isScrollbarFadingEnabled = true
      // Starts from a blank page; the real HTML body is loaded later by onResume once a body
      // exists.
      loadUrl("about:blank")
      addJavascriptInterface(jsBridge, "Email")
      setLayerType(View.LAYER_TYPE_NONE, null)
    }

    // Configure listener for to address change
    toView.addTextChangedListener(object : TextWatcherAdapter() {
      // Each recipient watcher updates its field only when the text really changed, and
      // invalidates the menu so the send action is rebuilt.
      override fun afterTextChanged(s: Editable) {
        if (!TextUtils.equals(toAddresses, s)) {
          trackEvent("onToChange")
          toAddresses = s
          invalidateOptionsMenu()
        }
      }
    })

    // Configure listener for cc address change
    ccView.addTextChangedListener(object : TextWatcherAdapter() {
      override fun afterTextChanged(s: Editable) {
        if (!TextUtils.equals(ccAddresses, s)) {
          trackEvent("onCCChange")
          ccAddresses = s
          invalidateOptionsMenu()
        }
      }
    })

    // Configure listener for bcc address change
    bccView.addTextChangedListener(object : TextWatcherAdapter() {
      override fun afterTextChanged(s: Editable) {
        if (!TextUtils.equals(bccAddresses, s)) {
          trackEvent("onBCCChange")
          bccAddresses = s
          invalidateOptionsMenu()
        }
      }
    })

    // Configure listener for subject change
    subjectView.addTextChangedListener(object : TextWatcherAdapter() {
      override fun afterTextChanged(s: Editable) {
        if (!TextUtils.equals(subject, s)) {
          trackEvent("onSubjectChange")
          subject = s
        }
      }
    })

    // Configure listener for text change
    textView.addTextChangedListener(object : TextWatcherAdapter() {
      override fun afterTextChanged(s: Editable) {
        if (!TextUtils.equals(bodyText, s)) {
          trackEvent("onTextChange")
          bodyText = s
        }
      }
    })

    transitionLayout.layoutTransition?.addTransitionListener(object : LayoutTransition.TransitionListener {

      override fun startTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
      }

      override fun endTransition(transition: LayoutTransition, container: ViewGroup, view: View, transitionType: Int) {
        // When the CC/BCC/From block is revealed, focus moves to CC after the appear animation,
        // with 250 ms of extra delay so the field is on screen first.
        if (transitionType == LayoutTransition.APPEARING && view == ccBccFromLayout) {
          ccView.postDelayed({
            ccView.requestFocus()
          }, 250)
        }
      }
    })

    // Configure link view
    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(ccBccFromView,
        null, null, ContextCompat.getDrawable(this, R.drawable.arrow_down_toolbar_764),
        null)
    // The collapsed summary link is swapped for the full CC/BCC/From block; nothing here swaps it
    // back.
    ccBccFromView.setOnClickListener {
      ccBccFromView.visibility = View.GONE
      ccBccFromLayout.visibility = View.VISIBLE
    }

    // Configure drawable touch
    val touchListener: View.OnTouchListener = object : View.OnTouchListener {
      // A tap that lifts over the trailing contact-card icon opens the system contacts picker
      // filtered to email addresses.
      override fun onTouch(view: View?, event: MotionEvent): Boolean {
        val textView = view as TextView
        val drawables = TextViewCompat.getCompoundDrawablesRelative(textView)
        val drawableRight = drawables[2]
        if (drawableRight != null) {
          // User wants to use the contacts app
          if (event.action == MotionEvent.ACTION_UP) {
            // The request code is chosen by the touched field's id and falls back to To for any
            // other view.
            val requestCode = when (view.getId()) {
              R.id.ccView -> REQ_CODE_PICK_CC
              R.id.bccView -> REQ_CODE_PICK_BCC
              else -> REQ_CODE_PICK_TO
            }
            // Hit test on the right edge: for a width of 600, right padding 16, icon width 48 and
            // drawable padding 8, only x greater than 528 opens the picker.
            if (event.x > view.width - view.paddingRight - drawableRight.intrinsicWidth - textView.compoundDrawablePadding) {
              val i = Intent(Intent.ACTION_PICK)
              i.type = ContactsContract.CommonDataKinds.Email.CONTENT_TYPE
              ActivityCompat.startActivityForResult(this@EmailActivity, i, requestCode,
                  ActivityOptionsCompat.makeCustomAnimation(
                      this@EmailActivity,
                      R.anim.slide_in_right, R.anim.slide_out_left).toBundle())
            }
          }
        }
        // Returns false in every case so the field still gets the touch for normal cursor and chip
        // handling.
        return false
      }
    }

    ccView.setOnTouchListener(touchListener)
    bccView.setOnTouchListener(touchListener)
    toView.setOnTouchListener(touchListener)

    // Configure account picker
    fromView.setOnClickListener {
      pickAccount(null)
    }
    // Configure attachments recipientView
    val removeAttachment: (Uri) -> Unit = { uri ->
      playResource(R.raw.quick_snap)
      attachments?.remove(uri)
      val adapter = attachmentsAdapter
      val position = adapter.uris.indexOf(uri)
      if (position >= 0) {
        adapter.uris.removeAt(position)
        adapter.notifyItemRemoved(position)
      }
      deleteAttachment(uri)
    }
    attachmentsAdapter = UriListAdapter(removeAttachment)
    attachmentsView.layoutManager = LinearLayoutManager(this)
    attachmentsView.setAdapter(attachmentsAdapter)

    // Saved state wins over the launch intent; when neither gives a sender, the account picker
    // opens at once.
    restoreState2(savedInstanceState, intent)
    if (accountName == null) {
      pickAccount(null)
    }
    // Cancelled is the default result; only a successfully scheduled send changes it to OK.
    setResult(Activity.RESULT_CANCELED)
  }

  public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    // Restores the draft fields again from the bundle, which also restores the WebView state a
    // second time; the views are refilled in onResume.
    restoreState2(savedInstanceState, null)
    super.onRestoreInstanceState(savedInstanceState)
  }

  /**
   * The contact-card icon is shown only while READ_CONTACTS is missing, so the touch listener
   * opens the picker only in that case.
   */
  private fun setContactCardIcons(needsPermission: Boolean) {
    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(toView,
        null, null, if (needsPermission) ContextCompat.getDrawable(this, R.drawable.contact_cards_966) else null, null)
    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(ccView,
        null, null, if (needsPermission) ContextCompat.getDrawable(this, R.drawable.contact_cards_966) else null, null)
    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(bccView,
        null, null, if (needsPermission) ContextCompat.getDrawable(this, R.drawable.contact_cards_966) else null, null)
  }

  private fun deleteAttachment(uri: Uri) {
    AppCache.deleteUriPath(uri)
  }

  private fun storeBodyHtml(html: String?) {
    // Trims control characters and spaces, and stores null when nothing is left, so "  \n" becomes
    // null and the HTML body path is skipped.
    bodyHtml = html?.trim { it <= ' ' }?.ifBlank { null }
  }

  @TargetApi(23)
  private fun pickAccount(initialAccount: String?) {

    val availability = GoogleApiAvailability.getInstance()
    val status = availability.isGooglePlayServicesAvailable(this)
    // Google Play Services is checked first because AccountPicker depends on it; a user-resolvable
    // problem shows the Play Services dialog, and any other failure ends at the not-configured
    // dialog.
    if (status == ConnectionResult.SUCCESS) {
      // Without GET_ACCOUNTS the snackbar's Settings action asks for it; the answer comes back in
      // onRequestPermissionsResult, which retries the picker.
      if (!hasPermissions(*arrayOf(Manifest.permission.GET_ACCOUNTS))) {
        playResource(R.raw.synth_chord)
        val snackbar = showSnackbarId(R.string.emailNotConfigured, Snackbar.LENGTH_SHORT)
        snackbar.setAction(R.string.settings) {
          val PERMISSIONS = arrayOf(Manifest.permission.GET_ACCOUNTS)
          ActivityCompat.requestPermissions(this, PERMISSIONS, REQ_CODE_ACCOUNTS_PERMISSION)
        }
        snackbar.show()
      } else {

        // Google accounts and their authenticator types
        val accountList = accountManager.getAccountsByType(gmailProvider)?.toCollection(ArrayList<Account>())
        val authenticatorTypes = accountManager.authenticatorTypes?.filter {
          it.type == gmailProvider
        }?.map {
          it.type
        }?.toTypedArray()

        // No Google account or no matching authenticator means there is nothing to choose, so the
        // dialog that finishes the activity is shown instead.
        if (accountList == null || accountList.isEmpty() || authenticatorTypes == null || authenticatorTypes.isEmpty()) {
          showNotConfiguredDialog()
          return
        }

        // Pick an account
        val initialAccountRes = if (initialAccount == null) null
        else accountList.firstOrNull { it.name == initialAccount }
        try {
          startActivityForResult(AccountPicker.newChooseAccountIntent(
              initialAccountRes, accountList, authenticatorTypes, false, null, null, null, null
          ), REQ_CODE_PICK_ACCOUNT)
          // The flag is set only after the intent started, so a missing picker activity does not
          // leave onResume blocked.
          pickingAccount = true
        } catch (e: ActivityNotFoundException) {
          showNotConfiguredDialog()
        }
      }
    } else if (availability.isUserResolvableError(status)) {
      playResource(R.raw.synth_chord)
      val errorDialog = availability.getErrorDialog(this, status, REQ_CODE_PICK_ACCOUNT_SERVICES)
      errorDialog.show()
      errorDialog.applyStatusBarColor()
    } else {
      showNotConfiguredDialog()
    }
  }

  private fun showNotConfiguredDialog() {
    trackEvent("onError")
    playResource(R.raw.synth_chord)
    // Dismissing this dialog in any way finishes the activity; the dialog is kept in a field so
    // onStop can close it.
    dialog = MaterialDialog.Builder(this).title(R.string.helpUsHelpYou).content(R.string.emailNotConfigured)
        .dismissListener(DialogInterface.OnDismissListener { finish() }).show()
  }

  public override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // While a send is in progress the menu stays empty and the progress view shows instead.
    if (!sending) {
      menuInflater.inflate(R.menu.email, menu)
    }
    progressView.visibility = if (sending) View.VISIBLE else View.GONE
    return super.onCreateOptionsMenu(menu)
  }

  @Subscribe
  @Suppress("unused")
  fun notificationAvailable(event: NotificationEvent) {
    super.showNotification(event)
  }

  @Subscribe
  @Suppress("unused")
  fun snackAvailable(event: Label) {
    super.showMessage(event)
  }

  public override fun onStop() {
    super.onStop()
    // The dialog is closed and dropped when the activity stops, so it is not left attached to a
    // window that goes away.
    if (dialog != null && dialog!!.isShowing)
      dialog?.dismiss()
    dialog = null
  }

  public override fun onResume() {
    super.onResume()
    setToolbarTitleRes(R.string.email)
    checkSettingsReady { true }

    // Configure account
    if (isAccountMissing()) {
      // With no usable sender the rest of the refresh is skipped; the picker opens unless one is
      // already open or the activity is finishing.
      if (!pickingAccount && !isFinishing) pickAccount(null)
      return
    }

    // Asks for READ_CONTACTS on each resume while it is missing, and shows the contact-card icons
    // as the fallback path to contacts.
    if (!hasPermissions(*arrayOf(Manifest.permission.READ_CONTACTS))) {
      setContactCardIcons(true)
      ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), REQ_CODE_CONTACTS_PERMISSION)
    } else {
      this.setContactCardIcons(false)
    }

    if (!accountName.isNullOrBlank()) {

      ccBccFromView.text = arrayOf(getString(R.string.ccBccFrom), accountName).joinToString(" ")
      fromView.text = accountName
    }

    // A feedback draft makes To non-focusable and adds the fixed chip after layout instead of
    // setting raw text.
    if (isFeedbackRecipient) {
      toView.isFocusable = false
      toView.viewTreeObserver.addOnGlobalLayoutListener(feedbackLayoutListener)
    } else {
      toView.isFocusable = true
      toView.setText(toAddresses)
    }
    ccView.setText(ccAddresses)
    bccView.setText(bccAddresses)
    subjectView.setText(subject)
    // The HTML body is loaded only when the switcher is not already on child 1 with the WebView
    // shown, so an edited page is not reloaded on each resume.
    if (!bodyHtml.isNullOrEmpty() && !(bodySwitcherView!!.displayedChild == 1 && webView.visibility == View.VISIBLE)) {
      textView.visibility = View.GONE
      webView.visibility = View.VISIBLE
      if (bodySwitcherView!!.displayedChild != 1) {
        // First client: once the page has loaded it swaps in a client that blocks all navigation,
        // injects the input listener, and moves the switcher to child 1.
        webView.webViewClient = object : WebViewClient() {

          override fun onPageFinished(view: WebView, url: String?) {
            // The switcher may be gone if the view was torn down before the page finished.
            if (bodySwitcherView != null) {
              view.webViewClient = object : WebViewClient() {

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                  return true
                }

                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                  showSnackbarText(description ?: "", Snackbar.LENGTH_SHORT).show()
                }

                @TargetApi(23)
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError) {
                  showSnackbarText(error.description, Snackbar.LENGTH_SHORT).show()
                }
              }
              // Report every edit of the page back to the bridge
              view.loadUrl(String.format("javascript:document.body.addEventListener('input', function(event){%s.captureHtml(document.documentElement.innerHTML);}, false);",
                  if (Build.VERSION.SDK_INT >= 17) "Email" else "window.Email"))
              bodySwitcherView!!.displayedChild = 1
            }
          }

          // Returning true keeps every link inside the editor from navigating away from the draft.
          override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return true
          }

          override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            showSnackbarText(description ?: "", Snackbar.LENGTH_SHORT).show()
          }

          @TargetApi(23)
          override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError) {
            showSnackbarText(error.description, Snackbar.LENGTH_SHORT).show()
          }
        }
        // Adds contentEditable="true" to the first body tag that has a style attribute so the page
        // can be edited; the send path removes it again.
        if (!Regex("[<]body style=\"").matches(bodyHtml!!)) {
          bodyHtml = Regex("[<]body style=\"").replaceFirst(bodyHtml!!, "<body contentEditable=\"true\" style=\"")
        }
        // The trimmed HTML is loaded as base64 data with UTF-8 charset, so characters in the
        // markup are not read as URL syntax.
        webView.loadData(bodyHtml?.trim { it <= ' ' }?.let { Base64.encodeToString(it.toByteArray(Charsets.UTF_8), Base64.DEFAULT) },
            "${ExportFormat.HTML}; charset=utf-8", "base64")
      }
    } else if ((bodyHtml.isNullOrEmpty() && textView.visibility != View.VISIBLE) || bodySwitcherView!!.displayedChild != 1) {

      // Set body text
      textView.setText(bodyText)
      textView.visibility = View.VISIBLE
      webView.visibility = View.GONE
      if (bodySwitcherView!!.displayedChild != 1) { bodySwitcherView!!.displayedChild = 1 }
    }

    attachmentsAdapter.let { adapter ->
      val list = attachments
      // The adapter list is rebuilt from the draft list on every resume, so the two stay in step
      // after a restore.
      adapter.uris.clear()
      if (list?.isNotEmpty() == true) {

        adapter.uris.addAll(list)
      }
      adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }
    attachmentsView.visibility = if (attachments != null && !attachments!!.isEmpty()) View.VISIBLE else View.GONE
    attachmentsDividerView.visibility = attachmentsView.visibility

    // Focus goes to the first empty field in order To, subject, then the plain body; an HTML body
    // never gets the keyboard here.
    if (toAddresses.isNullOrEmpty() && !isFeedbackRecipient) {
      showSoftKeyboard(toView, 250)
    } else if (subject.isNullOrEmpty()) {
      showSoftKeyboard(subjectView, 250)
    } else {
      if (bodyHtml.isNullOrEmpty()) {
        showSoftKeyboard(textView, 250)
      }
    }
  }

  public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // PERMISSION_GRANTED is 0, and success is taken from allZero applied to every grant result.
    val success = allZero(*grantResults)
    when (requestCode) {
      REQ_CODE_ACCOUNTS_PERMISSION -> {
        preferences.onPermissionsResult()
        if (success)
          // Retries the picker with the current name so that account is preselected.
          pickAccount(accountName)
        else
          showNotConfiguredDialog()
        return
      }
      // A denied contacts permission keeps the contact-card icons visible; a grant hides them.
      REQ_CODE_CONTACTS_PERMISSION -> setContactCardIcons(!success)
    }

  }

  /**
   * True when no Google account has exactly this name, which also holds when accountName is null.
   */
  private fun isAccountMissing() = accountManager.getAccountsByType(gmailProvider)?.firstOrNull { account -> account.name == accountName } == null

  private fun restoreState2(savedInstanceState: Bundle?, intent: Intent?) {

    // Restore state
    if (savedInstanceState != null) {
      accountName = savedInstanceState.getString(ShareKeys.ShareKeyConstants.getFromKey())
      beacon = savedInstanceState.getString(ShareKeys.ShareKeyConstants.getTokenKey())
      toAddresses = savedInstanceState.getCharSequence(ShareKeys.ShareKeyConstants.getToKey())
      ccAddresses = savedInstanceState.getCharSequence(ShareKeys.ShareKeyConstants.getCcKey())
      bccAddresses = savedInstanceState.getCharSequence(ShareKeys.ShareKeyConstants.getBccKey())
      subject = savedInstanceState.getCharSequence(ShareKeys.ShareKeyConstants.getSubjectKey())
      bodyHtml = savedInstanceState.getString(ShareKeys.ShareKeyConstants.getHtmlKey())
      bodyText = savedInstanceState.getCharSequence(ShareKeys.ShareKeyConstants.getTextKey())
      // Attachments are saved as URI strings and parsed back into a new list.
      attachments = savedInstanceState.getStringArray(ShareKeys.ShareKeyConstants.getAttachmentsKey())?.mapTo(ArrayList()) { uri -> Uri.parse(uri) }
      webView.restoreState(savedInstanceState)

      // Configure intent
    } else if (intent != null) {

      // Common extras
      val extras = intent.extras
      val mime = intent.type
      beacon = extras?.getString(ShareKeys.ShareKeyConstants.getTokenKey())
      accountName = extras?.getString(ShareKeys.ShareKeyConstants.getFromKey())
      subject = extras?.getString(Intent.EXTRA_SUBJECT)
      toAddresses = if (extras?.containsKey(Intent.EXTRA_EMAIL) == true) extras.getCharSequenceArray(Intent.EXTRA_EMAIL)?.joinToString(",") else null
      ccAddresses = if (extras?.containsKey(Intent.EXTRA_CC) == true) extras.getCharSequenceArray(Intent.EXTRA_CC)?.joinToString(",") else null
      bccAddresses = if (extras?.containsKey(Intent.EXTRA_BCC) == true) extras.getCharSequenceArray(Intent.EXTRA_BCC)?.joinToString(",") else null

      // Attachments
      if (extras?.containsKey(Intent.EXTRA_STREAM) == true) {
        // Only a single Uri is taken from EXTRA_STREAM; any other value type leaves attachments
        // unchanged.
        val v = extras.get(Intent.EXTRA_STREAM)
        if (v is Uri) {
          attachments = arrayListOf(v)
        }
      }

      // Extract body
      if (extras?.containsKey(Intent.EXTRA_HTML_TEXT) == true) {
        val v = extras.get(Intent.EXTRA_HTML_TEXT)
        if (v is Uri) {
          // An HTML body passed as a Uri is read from storage into bodyHtml, and the file is
          // deleted afterwards unless it is also an attachment.
          storeBodyHtml(storage.readFileText(v))
          if (attachments?.contains(v) != true) {
            deleteAttachment(v)
          }
        } else if (v is CharSequence) {
          storeBodyHtml(v.toString())
        }
      }

      // Extract body
      if (extras?.containsKey(Intent.EXTRA_TEXT) == true) {
        val v = extras.get(Intent.EXTRA_TEXT)
        if (v is Uri) {
          // A Uri in EXTRA_TEXT replaces the attachment list rather than adding to it.
          attachments = arrayListOf(v)
        } else if (v is CharSequence) {
          bodyText = v
        }
      }

      // The intent's MIME type picks one body: text/html keeps only the HTML, any other type or
      // none keeps only the plain text.
      if ("text/html" == mime) {
        bodyText = null
      } else {
        bodyHtml = null
      }
    }
  }

  public override fun onSaveInstanceState(savedInstanceState: Bundle?) {
    super.onSaveInstanceState(savedInstanceState)
    // The same keys restoreState2 reads are written here, with attachments stored as strings.
    if (savedInstanceState != null) {
      savedInstanceState.putString(ShareKeys.ShareKeyConstants.getFromKey(), accountName)
      savedInstanceState.putString(ShareKeys.ShareKeyConstants.getTokenKey(), beacon)
      savedInstanceState.putCharSequence(ShareKeys.ShareKeyConstants.getToKey(), toAddresses)
      savedInstanceState.putCharSequence(ShareKeys.ShareKeyConstants.getCcKey(), ccAddresses)
      savedInstanceState.putCharSequence(ShareKeys.ShareKeyConstants.getBccKey(), bccAddresses)
      savedInstanceState.putCharSequence(ShareKeys.ShareKeyConstants.getSubjectKey(), subject)
      savedInstanceState.putString(ShareKeys.ShareKeyConstants.getHtmlKey(), bodyHtml)
      savedInstanceState.putCharSequence(ShareKeys.ShareKeyConstants.getTextKey(), bodyText)
      savedInstanceState.putStringArray(ShareKeys.ShareKeyConstants.getAttachmentsKey(), attachments?.map { uri -> uri.toString() }?.toTypedArray())
      webView.saveState(savedInstanceState)
    }
  }

  public override fun onBackPressed() {
    // Leaving by back or up deletes the cached attachment files; a successful send leaves them for
    // the job to use.
    removeAttachments()
    super.onBackPressed()
  }

  public override fun onNavigationClicked() {
    removeAttachments()
    super.onNavigationClicked()
  }

  public override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.action_send -> {

        // Hides the keyboard before leaving the activity
        for (view in arrayOf<View>(toView, ccView, bccView, textView, webView)) {
          // The keyboard is hidden for each editor view before any dialog or navigation happens.
          inputMethodManager.hideSoftInputFromWindow(view.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        // Sending needs at least one non-blank field whose chips all match the addresses parsed
        // from its text.
        val validRecipients = (toAddresses?.isNotBlank() == true && hasValidRecipients(toView))
            || (ccAddresses?.isNotBlank() == true && hasValidRecipients(ccView))
            || (bccAddresses?.isNotBlank() == true && hasValidRecipients(bccView))

        // Send message
        if (!validRecipients) {
          this@EmailActivity.playResource(R.raw.synth_chord)
          MaterialDialog.Builder(this).positiveText(R.string.ok).content(R.string.recipientError)
              .dismissListener(DialogInterface.OnDismissListener { showSoftKeyboard(toView, 250) }).show()
        } else {

          // Drop focus
          window.decorView.rootView.requestFocus()

          // The sender can disappear between pick and send; in that case the picker opens again
          // and nothing is queued.
          if (isAccountMissing()) {
            setProgressVisible(false)
            pickAccount(null)
            return true
          }
          showSnackbarId(R.string.sendingMessage, Snackbar.LENGTH_SHORT).show()
          setProgressVisible(true)
          val extras = Bundle()
          extras.putString(ShareKeys.ShareKeyConstants.getFromKey(), fromView.text.toString())
          extras.putString(ShareKeys.ShareKeyConstants.getSubjectKey(), subjectView.text.toString())
          // HTML is preferred: the contentEditable marker from onResume is removed; otherwise the
          // plain text is wrapped in a minimal page, converting spans to HTML when it is Spanned.
          var html = if (bodyHtml != null)
            bodyHtml!!.replaceFirst(Regex("[<]body contentEditable=\"true\""), "<body ")
           else if (bodyText is Spanned) {
            "<html><body>" + (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.toHtml((bodyText as Spanned), 0) else Html.toHtml(bodyText as Spanned)) + "</body></html>"
          } else
            "<html><body>" + (bodyText?.toString() ?: "") + "</body></html>"

          val beaconExtra = intent?.getStringExtra("beacon")
          if (beaconExtra != null) {
            // The beacon string from the launch intent goes just before the first closing body
            // tag.
            html = html.replaceFirst("</body>".toRegex(), "$beaconExtra</body>")
          }
          // Both bodies are written to temporary files, and only their file Uris travel in the job
          // extras.
          extras.putString(ShareKeys.ShareKeyConstants.getHtmlKey(), Uri.fromFile(AppCache.writeTempText(storage, html)).toString())
          extras.putString(ShareKeys.ShareKeyConstants.getTextKey(), Uri.fromFile(AppCache.writeTempText(storage, bodyText?.toString() ?: "")).toString())
          // Recipients are taken from the chips, not from the raw field text.
          extras.putString(ShareKeys.ShareKeyConstants.getToKey(), formatRecipients(toView))
          extras.putString(ShareKeys.ShareKeyConstants.getCcKey(), formatRecipients(ccView))
          extras.putString(ShareKeys.ShareKeyConstants.getBccKey(), formatRecipients(bccView))
          extras.putString(ShareKeys.ShareKeyConstants.getTokenKey(), beacon)
          if (attachments != null && !attachments!!.isEmpty()) {
            extras.putStringArray(ShareKeys.ShareKeyConstants.getAttachmentsKey(), attachments!!
              .map { uri -> uri.toString() }.toTypedArray())
          }

          // Refresh the menu
          invalidateOptionsMenu()

          // Schedule the send job
          val context: Context = this
          if (!ConnectivityChecker.isPlayServicesAvailable(context)) {
            Log.w("EmailActivity", StringBuilder("unable to schedule ").append(EmailService.getTaskTag())
                .append(" because google play is unavailable").toString())
            setProgressVisible(false)
            showSnackbarId(R.string.emailNotConfigured, Snackbar.LENGTH_SHORT).show()
            return true
          } else {
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
            // Appending elapsedRealtimeNanos makes each tag unique, so sending twice queues two
            // jobs instead of one replacing the other.
            val tag = EmailService.getTaskTag() + SystemClock.elapsedRealtimeNanos()
            // The job may run anywhere from 0 to 60 seconds after scheduling, and FOREVER lifetime
            // keeps it scheduled across reboots.
            val job = dispatcher.newJobBuilder().setService(EmailService::class.java).setExtras(extras).setReplaceCurrent(true).setTag(tag).setTrigger(Trigger.executionWindow(0, 60)).setLifetime(Lifetime.FOREVER)
                .setConstraints(2)
            try {
              // On a scheduling failure the spinner is cleared and the activity stays open, so the
              // user can try again.
              dispatcher.mustSchedule(job.build())
            } catch (e: Exception) {
              Log.w("EmailActivity", "unable to schedule " + tag, e)
              setProgressVisible(false)
              showSnackbarId(R.string.emailNotConfigured, Snackbar.LENGTH_SHORT).show()
              return true
            }
          }

          // Exit immediately
          setResult(Activity.RESULT_OK)
          // Queuing the job is treated as success: the result becomes OK and the screen closes
          // without waiting for delivery.
          navigateUpToParent()
        }
        return true
      }
      else -> return super.onOptionsItemSelected(item)
    }
  }

  override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor>? {
    // The id is ignored; the query URI comes only from the bundle built in onActivityResult, and
    // without it no loader is made.
    val data = args?.getParcelable<Uri>("contactUri")
    return if (data != null) CursorLoader(this,  // Context.
        data,  // URI to query
        null,  // Projection to return
        null,  // No selection clause.
        null,  // No selection arguments.
        null // Default sort order.
        ) else null
  }

  override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {

    // If the cursor returned is valid, get the email address
    if (cursor.moveToFirst()) {

      // Get the column index of the email address
      val emailColumnIndex = cursor
          .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DATA1)
      val email = cursor.getString(emailColumnIndex)
      // Let's make sure that we actually got an email address
      if (!TextUtils.isEmpty(email)) {
        var view = toView
        // The loader id is the pick request code, which sends the chip to BCC, CC or, by default,
        // To.
        when (loader.id) {
          REQ_CODE_PICK_BCC -> view = bccView
          REQ_CODE_PICK_CC -> view = ccView
        }
        val contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID))
        val displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME))
            ?.replace(Regex("(^<)|(>$)"), "")
        val photoThumbnail = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.PHOTO_THUMBNAIL_URI))
        val displayNameSrc = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME_SOURCE))
        val lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY))
        val id = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Data._ID))
        val label = cursor.getString(cursor.getColumnIndexOrThrow(
            ContactsContract.CommonDataKinds.Contactables.LABEL))
        val type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Contactables.TYPE))
        addRecipient(view, displayName, displayNameSrc,
            email, type, label, contactId, id, photoThumbnail, lookupKey)
      }
    }
  }

  override fun onLoaderReset(loader: Loader<Cursor>) {
    // no-op
  }

  public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // The picker flag is cleared for any result of the account request, before the branches below.
    if (requestCode == REQ_CODE_PICK_ACCOUNT) pickingAccount = false
    if (resultCode == Activity.RESULT_CANCELED && requestCode == REQ_CODE_PICK_ACCOUNT_SERVICES) {

      showNotConfiguredDialog()

    } else if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_PICK_ACCOUNT_SERVICES) {

      // Retry choosing an account
      pickAccount(accountName)

    } else if (requestCode == REQ_CODE_PICK_ACCOUNT && resultCode == Activity.RESULT_OK) {
      // Only a successful pick changes the sender; onResume then shows the new name.
      accountName = data!!.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)

    } else if (requestCode == REQ_CODE_PICK_ACCOUNT && isAccountMissing()) {
      finish()

    } else if ((requestCode == REQ_CODE_PICK_TO || requestCode == REQ_CODE_PICK_BCC || requestCode == REQ_CODE_PICK_CC) && resultCode == Activity.RESULT_OK) {
      if (data!!.data != null) {

        val bundle = Bundle()
        bundle.putParcelable("contactUri", data.data)
        // A loader may already exist for this code from an earlier pick; it is restarted with the
        // new Uri, otherwise created.
        if (loaderManager.getLoader<Cursor>(requestCode) != null) {
          loaderManager.restartLoader(requestCode, bundle, this)
        } else {
          loaderManager.initLoader(requestCode, bundle, this)
        }
        trackEvent("onAddressBookPersonSelection")
      }
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun setProgressVisible(visible: Boolean) {
    // Updates the sending flag and rebuilds the menu, which shows or hides both the send action
    // and the progress view.
    sending = visible
    invalidateOptionsMenu()
  }

  private fun addRecipient(recipientEditTextView: RecipientEditTextView, name: String?,
      displayNameSrc: Int, recipient: String?, type: Int, label: String?, contactId: Long, id: Long,
      photoThumbnail: String?, lookupKey: String?) {
    // Builds a top-level chip entry from contact data; the avatar from imageStore, if any, is
    // stored as photo bytes on the entry.
    val info = RecipientEntry.constructTopLevelEntry(name, displayNameSrc, recipient, type, label, contactId, null, id, photoThumbnail, true, lookupKey)
    val avatar = imageStore.getIcon(this, info)
    info.setPhotoBytes(avatar?.let {
      bitmapToBytes(avatar)
    })
    recipientEditTextView.addRecipient(info)
  }

  /**
   * Deletes each cached attachment file; the draft list itself is left as it is.
   */
  private fun removeAttachments() {
    attachments?.let {
      for (attachment in it) {
        deleteAttachment(attachment)
      }
    }
  }

  inner class HtmlCaptureBridge {

    @Suppress("unused")
    @JavascriptInterface
    fun captureHtml(html: String) {
      trackEvent("onHtmlChange")
      storeBodyHtml(html)
    }
  }

  /**
   * Autocomplete adapter that shows no suggestions without READ_CONTACTS and fills in avatars for
   * entries that lack a photo.
   */
  class RecipientAdapter(context: Context, private val imageStore: AvatarIconProvider) : BaseRecipientAdapter(context) {

    /**
     * Filter that always returns empty results and publishes nothing.
     */
    class NoOpFilter : Filter() {
      override fun performFiltering(constraint: CharSequence?): FilterResults {
        return FilterResults()
      }

      override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        // no op
      }
    }

    override fun getFilter(): Filter {
      return if (context.hasPermissions(*arrayOf(Manifest.permission.READ_CONTACTS))) super.getFilter() else NoOpFilter()
    }

    override fun getEntries(): List<RecipientEntry>? {
      val recs = super.getEntries()
      if (recs != null) {
        var i = 0
        // Checks at most 21 entries, indexes 0 to 20, and fewer when the list is shorter.
        while (i <= 20 && i < recs.size) {
          val rec = recs[i]
          // Without the permission every checked entry gets a generated avatar; with it, only
          // entries with neither thumbnail URI nor photo bytes do.
          if (!context.hasPermissions(*arrayOf(Manifest.permission.READ_CONTACTS)) || rec.photoThumbnailUri == null && rec.photoBytes == null) {
            val avatar = imageStore.getIcon(context, rec)
            rec.setPhotoBytes(avatar?.let {
              bitmapToBytes(avatar)
            })
          }
          ++i
        }
      }
      return recs
    }
  }

  private fun formatRecipients(recipientEditTextView: RecipientEditTextView): String {
    val recs = recipientEditTextView.sortedRecipients
    val recipients = StringBuilder()
    if (recs != null)
      for (chip in recs) {
        val recipient = chip.entry
        if (recipient != null) {
          if (!recipients.isEmpty()) {
            recipients.append(",")
          }
          recipients.append(recipient.displayName)
          if (!recipientEditTextView.isGeneratedContact(chip)) {
            recipients.append(" <").append(recipient.destination).append(">")
          }
        }
      }

    return recipients.toString()
  }


  /**
   * Valid only when the number of chips equals the number of addresses parsed from the whole field
   * text.
   */
  private fun hasValidRecipients(recipientEditTextView: RecipientEditTextView): Boolean {
    val orderedRecipients = recipientEditTextView.text
    val recipients = recipientEditTextView.recipients
    val numRecipients = recipients?.size ?: 0

    // For two chips whose text parses into two addresses the result is true; an extra typed token
    // that is not a chip makes the counts differ.
    val trimmed = orderedRecipients?.toString()?.trim { it <= ' ' }
    val emails = if (!trimmed.isNullOrBlank()) {
      try {
        InternetAddress.parse(trimmed)?.size ?: 0
      } catch (e: AddressException) {
        0
      }

    } else {
      0
    }
    return numRecipients == emails

  }
}
