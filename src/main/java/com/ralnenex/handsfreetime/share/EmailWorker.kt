/*
 * Sends an email through the Gmail API as the last signed-in Google account, then deletes the
 * files the message was built from. enqueue turns a map into WorkManager input data and starts
 * one-time work. doWork checks the recipients, connectivity and the account, then calls
 * buildMessage to assemble a MIME message. It sends that message raw as base64url. The input keys
 * are from, subject, to, cc, bcc, html, text and attachments, and html, text and attachments hold
 * file URIs rather than content.
 */
package com.ralnenex.handsfreetime.share

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.Base64
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.gmail.Gmail
import com.ralnenex.handsfreetime.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileReader
import java.util.Properties
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.inject.Inject
import javax.mail.Message
import javax.mail.Part
import javax.mail.Session
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import timber.log.Timber
import unnamed.AppComponent
import unnamed.ConnectivityChecker
import unnamed.NotificationHelper
import unnamed.AppCache
import unnamed.easyHours

class EmailWorker(private val context: Context, parameters: WorkerParameters):Worker(context, parameters) {

    @Inject
    lateinit var connectivity: ConnectivityChecker
    @Inject
    lateinit var storage: AppCache
    @Inject
    lateinit var messaging: NotificationHelper
    @Inject
    lateinit var httpTransport: NetHttpTransport
    @Inject
    lateinit var jsonFactory: JsonFactory

    /**
     * After injection, httpTransport and jsonFactory are assigned new instances here, and these
     * are the ones the Gmail client receives.
     */
    init {
        (context.easyHours.component as AppComponent).also {
            it.inject(this)
            httpTransport = NetHttpTransport()
            jsonFactory = JacksonFactory.getDefaultInstance()
        }
    }

    override fun doWork(): Result {
        inputData.getString("cc").let {
            cc ->
            inputData.getString("to").let {
                to ->
                inputData.getString("bcc").let {
                    bcc ->
                    if (cc?.isNotEmpty() == true || to?.isNotEmpty() == true || bcc?.isNotEmpty() == true) {
                        // Returning retry before the delete step leaves the files in place, so a
                        // later attempt can rebuild the same message.
                        if(!connectivity.isConnected()) {
                            return Result.retry()
                        }

                        var user = GoogleSignIn.getLastSignedInAccount(applicationContext)
                        // The account must exist, be unexpired, have the gmail.send scope granted
                        // and carry an ID token. Otherwise a notification leading to
                        // ChooseEmailAccountActivity is shown and the work retries, repeating
                        // until a suitable account is available.
                        if(user == null || user.isExpired ||
                                !user.grantedScopes.contains(Scope("https://www.googleapis.com/auth/gmail.send")) || user.idToken==null) {
                            messaging.showNotification(
                                    context,
                                    Intent(context, ChooseEmailAccountActivity::class.java),
                                    -300,
                                    context.getString(R.string.chooseAccount),
                                    System.currentTimeMillis()
                            )
                            return Result.retry()
                        }

                        try {
                            GoogleAccountCredential.usingOAuth2(context, listOf("https://www.googleapis.com/auth/gmail.send"))
                                    .setBackOff(ExponentialBackOff())
                                    .setSelectedAccountName(user?.email)
                                    .let {
                                        Gmail.Builder(httpTransport, jsonFactory, it)
                                                .setRootUrl(PreferenceManager.getDefaultSharedPreferences(context).getString("gmailRootUrl", Gmail.DEFAULT_ROOT_URL))
                                                .build()
                                                .let { gmail ->
                                                    val mimeMessage = buildMessage()
                                                    val buffer = ByteArrayOutputStream()
                                                    mimeMessage.writeTo(buffer)
                                                    // The Gmail API takes the whole serialised MIME
                                                    // message in the raw field as URL-safe base64, and
                                                    // the user id me refers to the authorised account.
                                                    val encoded = Base64.encodeBase64URLSafeString(buffer.toByteArray())

                                                    com.google.api.services.gmail.model.Message().apply {
                                                        raw = encoded
                                                    }.let {
                                                        gmail.users().messages().send("me", it).execute()
                                                    }
                                                }
                                    }
                        } catch(ex:Exception) {
                            // Any failure while building or sending, including an unreadable body
                            // file, is logged and leads to a retry with the files kept.
                            Timber.e(ex, "Unable to send email")
                            return Result.retry()
                        }
                    }
                }
            }
        }

        // Reached after a successful send or when there were no recipients; the html and text URIs
        // and every attachment URI are passed to AppCache.deleteUriPath.
        listOf(inputData.getString("html"), inputData.getString("text")).let {
            (it + (inputData.getStringArray("attachments") ?: emptyArray()))
                .map { Uri.parse(it) }
                .forEach {
                    AppCache.deleteUriPath(it)
                }
        }
        return Result.success()
    }

    private fun addRecipients(message:MimeMessage, type:Message.RecipientType, recipients:String?) {
        if(recipients?.isNotEmpty() == true) {
            if(recipients.indexOf(',') > 0) {
                message.setRecipients(type, InternetAddress.parse(recipients))
            } else {
                message.setRecipient(type, InternetAddress(recipients))
            }
        }
    }

    fun buildMessage(): MimeMessage {
        val from = inputData.getString("from")
        val subject = inputData.getString("subject")
        // The html and text values are file URIs whose paths are read fully into strings, so both
        // keys must name readable files.
        val html = Uri.parse(inputData.getString("html")).let { uri ->
            FileReader(uri.path).use { it.readText() }
        }
        val text = Uri.parse(inputData.getString("text")).let { uri ->
            FileReader(uri.path).use { it.readText() }
        }
        val to = inputData.getString("to")
        val cc = inputData.getString("cc")
        val bcc = inputData.getString("bcc")

        val attachments = inputData.getStringArray("attachments")

        // The session has no properties because the message is only serialised to bytes here and
        // handed to Gmail, not sent through a JavaMail transport.
        val session = Session.getDefaultInstance(Properties(), null)
        val email = MimeMessage(session)

        // The same from address is used as both Sender and From.
        email.setSender(InternetAddress(from))
        email.setFrom(InternetAddress(from))
        addRecipients(email, Message.RecipientType.TO, to)
        addRecipients(email, Message.RecipientType.CC, cc)
        addRecipients(email, Message.RecipientType.BCC, bcc)
        email.setSubject(subject)

        MimeMultipart().apply {
            // Only one body part is added: the HTML when its file is non-empty, otherwise the
            // plain text. The message therefore never carries both as alternatives.
            if(html.isNotEmpty()) {
                MimeBodyPart().apply {
                    setContent(html, "text/html; charset=utf-8")
                    setHeader("Content-Transfer-Encoding", "quoted-printable")
                }.let {
                    addBodyPart(it)
                }
            } else {
                MimeBodyPart().apply {
                    setText(text.orEmpty())
                    setHeader("Content-Transfer-Encoding", "base64")
                }.let {
                    addBodyPart(it)
                }
            }
            attachments?.map {
                Uri.parse(it)
            }?.forEach { uri ->
                MimeBodyPart().apply {
                    FileDataSource(File(uri.path)).let {
                        dataHandler = DataHandler(it)
                    }
                    disposition = Part.ATTACHMENT
                    fileName = uri.lastPathSegment
                }.let {
                    addBodyPart(it)
                }
            }
        }.let {
            email.setContent(it)
        }

        return email
    }

    companion object {
        @SuppressLint("NewApi")
        fun enqueue(context: Context, data: Map<String, Any>) {
            // Every value in data must be a type that WorkManager Data accepts, because workDataOf
            // copies each pair into the input data.
            OneTimeWorkRequest.Builder(EmailWorker::class.java).apply {
                val constraints = Constraints.Builder().apply {
                   setRequiredNetworkType(NetworkType.CONNECTED)
                   // NOT_ROAMING, being set last, is the network type the request carries.
                   setRequiredNetworkType(NetworkType.NOT_ROAMING)
                }.build()

               setConstraints(constraints)
               setInputData(workDataOf(*data.map { it.key to it.value }.toTypedArray()))
           }.build()
               .let {
                   // The name includes elapsedRealtimeNanos, so each call gets a distinct name and
                   // REPLACE does not cancel an email that is still queued.
                   WorkManager.getInstance().enqueueUniqueWork(
                           "emailtask${SystemClock.elapsedRealtimeNanos()}",
                           ExistingWorkPolicy.REPLACE,
                           it)
               }
        }
    }
}
