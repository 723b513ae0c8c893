/*
 * Checks a store listing page for the published version name and rating count, and stores them in
 * AppSettings along with the time of the check. schedule registers the worker as unique periodic
 * work. doWork uses the stored keys updateVersion, ratingCount and updateCheck to decide whether a
 * network fetch is needed at all. checkForUpdate does the HTTP request and HTML parsing and writes
 * those same keys, which steer the next run.
 */
package com.ralnenex.handsfreetime

import android.content.Context
import android.os.Build
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.jsoup.Jsoup
import timber.log.Timber
import unnamed.AppComponent
import unnamed.CalendarRanges.CalendarUtil
import unnamed.AppSettings
import unnamed.easyHours
import unnamed.TextHelper

class UpdaterTaskWorker(private val context: Context, parameters: WorkerParameters):Worker(context, parameters) {

    @Inject
    lateinit var preferences: AppSettings
    @Inject
    lateinit var okHttpClient: OkHttpClient

    private val easyHours: EasyHours by lazy {
        applicationContext as EasyHours
    }

    init {
        (context.easyHours.component as AppComponent).also {
            it.inject(this)
        }
    }

    override fun doWork(): Result {
        // Null means no check has been recorded; every comparison below treats it as time 0.
        var lastChecked: Long? = if (preferences.sharedPreferences.contains("updateCheck")) {
            preferences.getLong(preferences.sharedPreferences, "updateCheck", 0L)
        } else {
            null
        }
        // an install or update after the last check makes that check stale
        val releaseVersion = easyHours.packageInfo2?.lastUpdateTime ?: easyHours.packageInfo2?.firstInstallTime ?: 0L
        if (releaseVersion > (lastChecked ?: 0L)) {
            lastChecked = null
        }
        val now = System.currentTimeMillis()
        // Three days before now. For example, with now at noon on day 10, backoff is noon on day
        // 7, so a check on day 8 counts as recent and a check on day 6 does not.
        val backoff = CalendarUtil.addField(now, java.util.Calendar.DAY_OF_MONTH, -3).timeInMillis
        val checkedRecently = (lastChecked ?: 0L) > backoff
        // The network is skipped only when all three hold: the last check is recent, the stored
        // version equals this build's versionName, and the stored rating count is non-zero.
        // Otherwise a fetch runs, and a failed fetch still counts as success if the last check was
        // recent.
        val updateAvailable = if (checkedRecently && preferences.updateVersion == easyHours.versionName && 0 != preferences.ratingCount) {
            true
        } else {
            checkForUpdate(now) || checkedRecently
        }

        return if (updateAvailable) Result.success() else Result.retry()
    }

    /**
     * Returns true only when the response is successful and parsing reaches the end; a non-success
     * status or any thrown exception gives false.
     */
    private fun checkForUpdate(now:Long): Boolean {
        try {
            Request.Builder().apply {
                url(context.getString(R.string.playStoreURL, context.packageName))
            }.build()
                .let { okHttpClient.newCall(it) }
                .execute()
                    .use {
                        if(it.isSuccessful) {
                            var doc = Jsoup.parse(it.body()?.string() ?: "")
                            // Takes the text of the first span that follows an element containing
                            // Current Version; a blank result keeps the stored updateVersion.
                            doc.select("div:contains(Current Version) + span > div > span")
                                    .firstOrNull()
                                    ?.html()
                                    ?.let(TextHelper::fromHtml)
                                    ?.trim()
                                    ?.let {
                                        if(!it.isBlank()){
                                            preferences.put(preferences.sharedPreferences, "updateVersion", it.toString())
                                        }
                                    }

                            val versions = "current version ${easyHours.versionName} update version ${preferences.updateVersion}"
                            Timber.v(versions)
                            // If the first JSON-LD block has no aggregateRating, getJSONObject
                            // throws, and the catch returns false before updateCheck is written.
                            val ratingCount = doc.select("script[type=\"application/ld+json\"]")
                                    .firstOrNull()
                                    ?.html()
                                    .let {
                                        JSONObject(it)
                                    }.let {
                                        it.getJSONObject("aggregateRating")
                                    }?.let {
                                        it.getInt("ratingCount")
                                    }
                            ratingCount?.let {
                                preferences.put(preferences.sharedPreferences, "ratingCount", it)
                            }
                            val rating = "ratingCount $ratingCount ${preferences.ratingCount}"
                            Timber.v(rating)

                            // Written last, so updateCheck records only checks whose parsing
                            // finished.
                            preferences.put(preferences.sharedPreferences, "updateCheck", now)
                            return true
                        }
                    }
        } catch (ex: Exception) {
            // a failed check leaves the stored values unchanged
        }
        return false
    }

    companion object {
        fun schedule(context: Context) {
            val constraints = Constraints.Builder().apply {
                setRequiresStorageNotLow(true)
                setRequiredNetworkType(NetworkType.NOT_ROAMING)
                setRequiresBatteryNotLow(true)

                // The device-idle constraint exists only from API 23, so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setRequiresDeviceIdle(true)
                }
            }.build()

            val task = PeriodicWorkRequest.Builder(UpdaterTaskWorker::class.java,
                    1,
                    TimeUnit.DAYS,
                    3,
                    TimeUnit.DAYS)
                    .apply {
                        setConstraints(constraints)
                    }
                    .build()

            // REPLACE under the fixed name updatertask means a repeat call to schedule swaps out
            // the pending request, so only one periodic check exists.
            WorkManager.getInstance()
                    .enqueueUniquePeriodicWork(
                            "updatertask",
                            ExistingPeriodicWorkPolicy.REPLACE,
                            task)
        }
    }
}
