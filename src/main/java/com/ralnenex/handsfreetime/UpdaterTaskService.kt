/*
 * Runs as a scheduled job that reads the app's Play Store page for the latest published version
 * and rating count, and caches both in AppSettings along with the check time. onCreate injects the
 * settings and the HTTP client from the application component. onRunJob then decides whether a
 * check is due, fetches the page with OkHttp, parses it with Jsoup, and either reports success or
 * asks the dispatcher to retry. updateIntervalSeconds gives the three-day period in seconds.
 */
package com.ralnenex.handsfreetime

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.SimpleJobService
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import unnamed.CalendarRanges.CalendarUtil
import unnamed.AppSettings
import unnamed.TextHelper
import unnamed.IntParser

class UpdaterTaskService : SimpleJobService() {
    @Inject lateinit var preferences: AppSettings
    @Inject lateinit var okHttpClient: OkHttpClient
    private val easyHours by lazy { applicationContext as EasyHours }

    companion object {
        /**
         * 3 days is 259200 seconds.
         */
        val updateIntervalSeconds = TimeUnit.DAYS.toSeconds(3).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        easyHours.component.inject(this)
    }

    override fun onRunJob(job: JobParameters): Int {
        val preferences = preferences
        var storeLastCheck: Long? = preferences
                .run { if (sharedPreferences.contains(AppSettings.lastCheckKey())) getLong(sharedPreferences, AppSettings.lastCheckKey()) else null }
        val packageInfo = easyHours.packageInfo2
        // Falls back to the first install time, then to 0.
        val packageSyncTime = packageInfo?.lastUpdateTime
                ?: easyHours.packageInfo2?.firstInstallTime
                ?: 0

        // An install or update after the last check forces a new check
        if (packageSyncTime > storeLastCheck ?: 0) {
            storeLastCheck = null
        }

        val now = System.currentTimeMillis()
        // Now minus three days; a last check later than this counts as recent.
        val checkInterval = CalendarUtil.addField(now, Calendar.DAY_OF_MONTH, -3)
                .timeInMillis
        // A check within the last three days also counts as success if the lookup below fails
        var success = storeLastCheck ?: 0 > checkInterval
        // Skips the network when a recent check, a stored version equal to the running versionName
        // and a nonzero rating count all hold; for example, a check two days ago, equal versions
        // and 57 ratings return at once.
        if (success && preferences.updateVersion == easyHours.versionName && preferences.ratingCount != 0) {
            return JobService.RESULT_SUCCESS
        }

        try {
            val request = Request.Builder()
                    .url(getString(R.string.playStoreURL, packageName))
                    .build()
            val response = okHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                // A missing body parses as an empty document, so neither select finds anything.
                val document = Jsoup.parse(response.body()?.string() ?: "")

                // Takes the first softwareVersion inside the main MobileApplication block, then
                // HTML-decodes and trims it; a blank result keeps the stored version.
                document.select("[itemscope=itemscope][itemtype='http://schema.org/MobileApplication'][role=main] [itemprop=softwareVersion]")
                        .firstOrNull()
                        ?.text()
                        ?.let { TextHelper.fromHtml(it) }
                        ?.trim()
                        .let {
                            if (!it.isNullOrBlank()) {
                                preferences.put(preferences.sharedPreferences, AppSettings.versionKey(), it.toString())
                            }
                        }
                // Debug text is built but not written anywhere
                "current version ${easyHours.versionName} update version ${preferences.updateVersion}"
                val ratingCount = document.select("[itemscope=itemscope][itemtype='http://schema.org/MobileApplication'][role=main] [itemprop=aggregateRating][itemscope=itemscope][itemtype='http://schema.org/AggregateRating'] [itemprop=ratingCount]")
                        .firstOrNull()
                        ?.attr("content")
                if (!ratingCount.isNullOrBlank()) {
                    // Text that cannot be parsed is stored as 0, which makes the next run fetch
                    // again.
                    val count = IntParser.parseIntOrDefault(ratingCount, 0)
                    preferences.put(preferences.sharedPreferences, AppSettings.ratingCountKey(), count)
                }
                "ratingCount $ratingCount ${preferences.ratingCount}"
                // The check time is written only after a successful response, so a failed run
                // keeps the previous timestamp.
                preferences.put(preferences.sharedPreferences, AppSettings.lastCheckKey(), now)

                success = true
            } else {
                // Any exception falls through with success unchanged, so a recent check still
                // reports success.
                response.close()
            }
        } catch (e: Exception) {
        }

        return if (success) {
            JobService.RESULT_SUCCESS
        } else {
            // Asks the dispatcher to reschedule the job.
            JobService.RESULT_FAIL_RETRY
        }
    }
}
