/*
 * Runs the Google-account step of sharing by email: it checks Play services and the GET_ACCOUNTS
 * permission, opens the account picker, then starts a TokenFetchTask for the chosen account. The
 * task's outcome comes back as a ShareResult on the bus. handleAccountResult then routes it three
 * ways: to EmailActivity with a token and sender, to a plain ACTION_SEND chooser when no account
 * is given, or back to the caller as an activity result. Request codes tie each onActivityResult
 * call to the step that started it. mainHandler and authTask are shared between startAuthTask,
 * onStop and the bus handler, so each of them clears pending callbacks.
 */
package com.ralnenex.handsfreetime.share

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.FileProvider
import android.view.View

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.common.AccountPicker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ralnenex.handsfreetime.ApplicationActivity
import com.ralnenex.handsfreetime.FlavorActivity
import com.ralnenex.handsfreetime.R
import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.activity_email_auth.*

import java.io.File
import java.util.ArrayList

import javax.inject.Inject

import unnamed.AppCache
import unnamed.BusRegistrar
import unnamed.ConnectivityChecker
import unnamed.LauncherSheet
import unnamed.ExportFormat
import unnamed.NotificationEvent
import unnamed.Label
import unnamed.ShareKeys
import unnamed.ShareResult
import unnamed.TokenFetchTask
import unnamed.allZero
import unnamed.applyStatusBarColor
import unnamed.hasPermissions
import unnamed.playResource

class EmailAuthActivity : FlavorActivity() {
    companion object {
        /**
         * Key of the int extra that a caller may put on this activity's intent. Its value becomes
         * the request code used to launch EmailActivity, and onActivityResult compares returned
         * codes against it.
         */
        private val REQUEST_CODE_EXTRA = "requestCode"
        /**
         * These three codes must differ from each other, and from any caller-supplied code, so
         * that onActivityResult can tell the steps apart.
         */
        private val ACCOUNT_PICKER_REQUEST = 11001
        private val PERMISSION_REQUEST = 11000
        private val PLAY_SERVICES_REQUEST = 11003
    }

    @Inject
    lateinit var busRegistrar: BusRegistrar

    @Inject
    lateinit var storage: AppCache

    private var authTask: TokenFetchTask? = null
    private var selectedAccount: Account? = null
    private val accountManager by lazy { AccountManager.get(this) }
    private val googleApiAvailability by lazy { GoogleApiAvailability.getInstance() }

    override fun getLayoutResId(): Int = R.layout.activity_email_auth
    override fun getScreenName(): String = "Email"

    @TargetApi(Build.VERSION_CODES.M)
    private fun chooseAccount() {
        val playServices = googleApiAvailability.isGooglePlayServicesAvailable(this)

        if (playServices == ConnectionResult.SUCCESS) {
            val hasPermission = hasPermissions(Manifest.permission.GET_ACCOUNTS)

            if (!hasPermission) {
                ApplicationActivity.showIndefiniteSnackbar(this, R.string.emailNotConfigured)
                        .setAction(R.string.settings, View.OnClickListener {
                            // The permission is asked for only when the snackbar action is tapped.
                            // The answer arrives in onRequestPermissionsResult with
                            // PERMISSION_REQUEST.
                            requestPermissions(arrayOf(Manifest.permission.GET_ACCOUNTS),
                                    PERMISSION_REQUEST)
                        }).show()

                // The error view is shown at once, even though the snackbar action stays
                // available.
                showError()
                return
            }

            val googleAccounts = accountManager.getAccountsByType("com.google")
                    ?.toCollection(ArrayList())

            // The filter and map together yield either an empty array or copies of "com.google",
            // one per matching authenticator.
            val descriptions = accountManager.authenticatorTypes
                    ?.filter { it.type == "com.google" }
                    ?.map { it.type }?.toTypedArray()

            // An error is shown only when both lists are empty. With no accounts but a Google
            // authenticator present, the picker still opens and can offer to add an account.
            if (googleAccounts.isNullOrEmpty() && descriptions.isNullOrEmpty()) {
                showError()
                return
            }

            try {
                // No preselected account, and alwaysPromptForAccount is false. The chosen name
                // comes back in onActivityResult under AccountManager.KEY_ACCOUNT_NAME.
                val intent = AccountPicker.newChooseAccountIntent(
                        null,
                        googleAccounts,
                        descriptions,
                        false,
                        null, null, null, null)

                startActivityForResult(intent, ACCOUNT_PICKER_REQUEST)
            } catch (e: ActivityNotFoundException) {
                showError()
            }
        } else {
            showError()

            // For an unresolvable status, only the error view appears. A resolvable one adds a
            // sound and a dialog whose RESULT_OK re-runs chooseAccount.
            if (googleApiAvailability.isUserResolvableError(playServices)) {
                playResource(R.raw.synth_chord)

                val errorDialog = googleApiAvailability.getErrorDialog(this, playServices,
                        PLAY_SERVICES_REQUEST)

                errorDialog.show()
                errorDialog.applyStatusBarColor()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST) {
            // Runs for every PERMISSION_REQUEST result, before the grant results are checked.
            preferences.onPermissionsResult()

            // The picker is reopened only when allZero accepts every grant code; otherwise the
            // error view stays.
            if (allZero(*grantResults)) {
                chooseAccount()
            } else {
                showError()
            }
        }
    }

    override fun onNavigationClicked() {
        // The cancel result is set before the base navigation runs.
        setResult(Activity.RESULT_CANCELED)
        super.onNavigationClicked()
    }

    override fun navigateUpToParent(): Boolean {
        // Uri-valued share extras are deleted whenever the screen is left by up navigation or
        // back. This includes the navigateUpToParent calls in handleAccountResult and
        // onActivityResult.
        storeSharedUris()
        return super.navigateUpToParent()
    }

    override fun onBackPressed() {
        storeSharedUris()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate, so busRegistrar and storage are set before any
        // base-class code touches them.
        appComponent.inject(this)
        super.onCreate(savedInstanceState)

        // The base onCreate may already have finished the activity. In that case no listeners are
        // set and the picker is not opened.
        if (!isFinishing) {
            ApplicationActivity.setupNavigation(this)

            retryView.setOnClickListener {
                chooseAccount()
            }

            sendView.setOnClickListener {
                // With a null account, this takes the open-in branch of handleAccountResult when a
                // share intent is wrapped. Otherwise it returns RESULT_CANCELED.
                handleAccountResult(null, null)
            }

            chooseAccount()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isFinishing) setToolbarTitleRes(R.string.email)
    }

    override fun onStart() {
        super.onStart()
        if (!isFinishing) busRegistrar.register(this)
    }

    override fun onStop() {
        super.onStop()
        busRegistrar.unregister()
        // Removing callbacks drops the pending timeout from startAuthTask, so it cannot fire after
        // the activity has stopped.
        mainHandler.removeCallbacksAndMessages(null)

        if (authTask != null && !authTask!!.isCancelled) {
            authTask!!.cancel(true)
            authTask = null
        }
    }

    /**
     * The branches are checked in order. Returned text wins over any error. Both recoverable
     * errors reuse PERMISSION_REQUEST, so after the user resolves them, a RESULT_OK goes through
     * the PERMISSION_REQUEST branch of onActivityResult and restarts startAuthTask. Example: empty
     * text, no error and an account already picked lead to handleAccountResult(account, null).
     */
    @Subscribe fun userRecoverableAuthException(result: ShareResult) {
        // Clearing the handler cancels the timeout, so a result that has arrived is not followed
        // by the error view.
        mainHandler.removeCallbacksAndMessages(null)

        if (authTask != null) {
            authTask = null
        }

        val error = result.error

        if (!result.text.isNullOrEmpty()) {
            handleAccountResult(selectedAccount, result.text)
        } else if (error is UserRecoverableAuthException) {
            startActivityForResult(error.intent, PERMISSION_REQUEST)
        } else if (error is GooglePlayServicesAvailabilityException) {
            val dialog = googleApiAvailability.getErrorDialog(this,
                    error.connectionStatusCode, PERMISSION_REQUEST)

            dialog.show()
            dialog.applyStatusBarColor()
        } else if (selectedAccount != null) {
            handleAccountResult(selectedAccount, null)
        } else {
            showError()
        }
    }

    /**
     * Each of the three extras on the wrapped share intent is deleted through
     * AppCache.deleteUriPath only if its value is a Uri. Plain string text is left alone.
     */
    private fun storeSharedUris() {
        val data = this.intent

        if (data.hasExtra(Intent.EXTRA_INTENT)) {
            val shareIntent = data.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)

            if (shareIntent.hasExtra(Intent.EXTRA_HTML_TEXT)) {
                val htmlUri = shareIntent.getParcelableExtra<Parcelable>(Intent.EXTRA_HTML_TEXT)

                if (htmlUri is Uri) {
                    AppCache.deleteUriPath(htmlUri)
                }
            }

            if (shareIntent.hasExtra(Intent.EXTRA_STREAM)) {
                val streamUri = shareIntent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM)

                if (streamUri is Uri) {
                    AppCache.deleteUriPath(streamUri)
                }
            }

            if (shareIntent.hasExtra(Intent.EXTRA_TEXT)) {
                val textUri = shareIntent.getParcelableExtra<Parcelable>(Intent.EXTRA_TEXT)

                if (textUri is Uri) {
                    AppCache.deleteUriPath(textUri)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val intent = this.intent
        // With no REQUEST_CODE_EXTRA, expectedCode stays 0, so only results with request code 0
        // match the caller branch.
        var expectedCode = 0

        if (intent != null && intent.hasExtra(REQUEST_CODE_EXTRA)) {
            expectedCode = intent.getIntExtra(REQUEST_CODE_EXTRA, 0)
        }

        if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel on any of this activity's own steps shows the error view and keeps the
            // screen open. A cancel from EmailActivity under the caller's code passes the cancel
            // on and leaves.
            if (requestCode == PERMISSION_REQUEST
                    || requestCode == PLAY_SERVICES_REQUEST
                    || requestCode == ACCOUNT_PICKER_REQUEST) {
                showError()
            } else if (intent != null && requestCode == expectedCode) {
                setResult(Activity.RESULT_CANCELED)
                navigateUpToParent()
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PLAY_SERVICES_REQUEST) {
                chooseAccount()
            } else if (requestCode == ACCOUNT_PICKER_REQUEST) {
                // The picker result carries only the name. The Account is rebuilt with the fixed
                // "com.google" type.
                val name = data!!.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                selectedAccount = if (name != null) {
                    Account(name, "com.google")
                } else {
                    null
                }

                if (selectedAccount == null) {
                    showError()
                } else {
                    startAuthTask()
                }
            } else if (requestCode == PERMISSION_REQUEST) {
                // Reached after a recoverable auth error or Play-services dialog is resolved. The
                // task is retried for the account already picked.
                if (selectedAccount == null) {
                    showError()
                } else {
                    startAuthTask()
                }
            } else if (intent != null && requestCode == expectedCode) {
                setResult(Activity.RESULT_OK)
                navigateUpToParent()
            }
        }
    }

    private fun startAuthTask() {
        // Without a picked account, nothing starts and the view is not switched.
        val account = selectedAccount ?: return

        bodySwitcherView.displayedChild = 0

        authTask = TokenFetchTask(this)
        authTask!!.execute(account)

        // Gives up on the token fetch if it has not finished in time
        mainHandler.postDelayed({
            if (authTask != null && !authTask!!.isCancelled) {
                authTask!!.cancel(true)
                showError()
            }
        }, (ConnectivityChecker.timeoutDefault + ConnectivityChecker.retryMillis).toLong())
    }

    fun showError() {
        trackEvent("onError")
        // Child 1 of bodySwitcherView holds the error content with retryView. startAuthTask
        // switches back to child 0.
        bodySwitcherView.displayedChild = 1
    }

    private fun handleAccountResult(account: Account?, token: String?) {
        val data = this.intent

        if (data.hasExtra(Intent.EXTRA_INTENT)) {
            val shareIntent = data.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)

            // With an account, the wrapped share intent is retargeted to EmailActivity and carries
            // the token and the account name as sender. The token may be null when the bus handler
            // passes none.
            if (account != null) {
                trackEvent("onAuthorized")

                shareIntent.component = ComponentName(applicationContext,
                        EmailActivity::class.java)

                shareIntent.putExtra(ShareKeys.ShareKeyConstants.getTokenKey(), token)
                shareIntent.putExtra(ShareKeys.ShareKeyConstants.getFromKey(), account.name)
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

                // When the caller supplied a code, EmailActivity is started for result under that
                // code, and this activity stays open to forward the result. Otherwise this
                // activity finishes right away.
                if (this.intent.hasExtra(REQUEST_CODE_EXTRA)) {
                    ActivityCompat.startActivityForResult(
                            this, shareIntent,
                            this.intent.getIntExtra(REQUEST_CODE_EXTRA, 0),
                            ActivityOptionsCompat.makeCustomAnimation(this, R.anim.nothing, R.anim.nothing)
                                    .toBundle()
                    )
                } else {
                    ActivityCompat.startActivity(
                            this, shareIntent,
                            ActivityOptionsCompat.makeCustomAnimation(this, R.anim.nothing, R.anim.nothing)
                                    .toBundle()
                    )

                    finish()
                }
            } else {
                trackEvent("onOpenIn")

                val bundle = shareIntent.extras
                var shareUri: Uri? = null

                // Clearing the component makes the intent implicit, so addResolvers can find other
                // apps that handle ACTION_SEND.
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.component = null

                if (bundle.containsKey(Intent.EXTRA_HTML_TEXT)) {
                    shareIntent.removeExtra(Intent.EXTRA_HTML_TEXT)
                }

                // Stream and text Uris are converted only when EXTRA_TEXT is present. A lone
                // EXTRA_STREAM stays as it is.
                if (bundle.containsKey(Intent.EXTRA_TEXT)) {
                    val firstStream = if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                        bundle.get(Intent.EXTRA_STREAM)
                    } else {
                        null
                    }

                    if (firstStream is Uri) {
                        shareIntent.removeExtra(Intent.EXTRA_STREAM)
                        // The file behind the stream Uri is exposed as a content Uri through
                        // storage.sharedFileProvider2. That Uri is passed to addUriFlags with the
                        // read grant.
                        shareUri = FileProvider.getUriForFile(this,
                                storage.sharedFileProvider2, File(firstStream.path))
                    }

                    val secondStream = bundle.get(Intent.EXTRA_TEXT)

                    if (secondStream is Uri) {
                        shareIntent.removeExtra(Intent.EXTRA_TEXT)
                        // The text Uri is replaced by the file's contents. Its file is then
                        // deleted unless it is the same Uri as the stream, which is still needed
                        // for the content Uri.
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                storage.readFileText(secondStream))

                        if (firstStream == null || firstStream != secondStream) {
                            AppCache.deleteUriPath(secondStream)
                        }
                    }
                }

                shareIntent.type = ExportFormat.PLAIN.toString()

                ApplicationActivity.addUriFlags(shareIntent, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

                LauncherSheet(this)
                        .addResolvers(shareIntent).apply {

                            emptyMessage = getString(R.string.email)

                            // Dismissing the sheet always cancels and navigates up, which also
                            // deletes any Uri extras left on the wrapped intent.
                            dismissListener = DialogInterface.OnDismissListener {
                                setResult(Activity.RESULT_CANCELED)
                                navigateUpToParent()
                            }
                        }.show()
            }
        } else {
            val resultIntent = Intent()

            // RESULT_OK with the account name and token is returned only when both are present. A
            // null or empty token yields RESULT_CANCELED with no data.
            if (account == null || token.isNullOrEmpty()) {
                setResult(Activity.RESULT_CANCELED)
            } else {
                resultIntent.putExtra(ShareKeys.ShareKeyConstants.getFromKey(), account.name)
                resultIntent.putExtra(ShareKeys.ShareKeyConstants.getTokenKey(), token)

                setResult(Activity.RESULT_OK, resultIntent)
            }

            navigateUpToParent()
        }
    }

    @Subscribe fun notificationAvailable(event: NotificationEvent) {
        // Bus events are handled only between onStart and onStop, while this activity is
        // registered.
        super.showNotification(event)
    }

    @Subscribe fun snackAvailable(label: Label) {
        super.showMessage(label)
    }

}
