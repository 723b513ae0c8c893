package unnamed

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.provider.Settings
import android.support.v4.graphics.ColorUtils
import android.telephony.TelephonyManager
import com.ibm.icu.util.Currency
import com.ralnenex.handsfreetime.R
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Properties
import java.util.UUID
import javax.inject.Singleton

/**
 * The app settings, kept in one SharedPreferences. Every write goes through [put], which also
 * tells the backup service that the data changed. Values are read leniently: a value stored as a
 * string (as an imported properties file stores everything) is converted to the type asked for.
 */
@Singleton
class AppSettings(
        private val context: Context,
        private val backupManager: BackupManager,
        telephonyManager: TelephonyManager,
        appCache: AppCache,
        @JvmField val sharedPreferences: SharedPreferences,
        eventBus: BusRegistrar) {

    companion object {
        @JvmStatic val notificationsKey = "notifications"
        @JvmStatic val vibrateKey = "vibrate"
        @JvmStatic val ledKey = "led"
        @JvmStatic fun soundEnabledKey() = "soundEnabled"

        @JvmStatic fun nameKey() = "name"
        @JvmStatic fun organizationKey() = "organization"
        @JvmStatic fun hoursFormatKey() = "hoursFormat"
        @JvmStatic fun dateFormatKey() = "dateFormat"
        @JvmStatic fun startTimeKey() = "startTime"
        @JvmStatic fun endTimeKey() = "endTime"
        @JvmStatic fun allowOneClockInKey() = "allowOneClockIn"
        @JvmStatic fun dashboardShowTimesKey() = "dashboardShowTimes"
        @JvmStatic fun colorKey() = "reportColor"

        @JvmStatic fun shareHtmlKey() = "shareHtml"
        @JvmStatic fun shareCsvKey() = "shareCsv"
        @JvmStatic fun shareBothKey() = "shareBoth"
        @JvmStatic fun shareTimesKey() = "shareTimes"
        @JvmStatic fun shareAmountKey() = "shareAmount"
        @JvmStatic fun shareTagKey() = "shareTag"

        @JvmStatic fun currencyNameKey() = "currencyName"
        @JvmStatic fun currencyCodeKey() = "currencyCode"

        /**
         * The currency code of the default locale's region, or USD when the locale names none.
         */
        @JvmStatic fun defaultCurrencyCode(): String = Currency.getInstance(Locale.getDefault())?.currencyCode ?: "USD"

        /** The range shared by the chart and custom dashboards. */
        @JvmStatic val startKey = "dashboardStart"
        @JvmStatic val endKey = "dashboardEnd"
        @JvmStatic val periodKey = "monthlyDashboardTime"
        @JvmStatic fun weeklyDashboardTimeKey() = "weeklyDashboardTime"
        @JvmStatic fun yearlyDashboardTimeKey() = "yearlyDashboardTime"

        @JvmStatic val chartTypeKey = "chartType"
        @JvmStatic val pieChartType = 0
        @JvmStatic val barChartType = 1
        @JvmStatic val lineChartType = 2

        @JvmStatic val remindDateKey = "ratingDate"
        @JvmStatic fun versionKey() = "updateVersion"
        @JvmStatic fun ratingCountKey() = "ratingCount"
        @JvmStatic fun lastCheckKey() = "updateCheck"

        @JvmStatic fun accountCheckKey() = "accountCheck"

        /** The time of the last sync. */
        @JvmStatic fun syncTimeKey() = "lastSyncTime"
        /** The Drive modified date of the last backup imported from Drive. */
        @JvmStatic fun persistedSyncKey() = "persistedSyncTime"
        const val KEY_UPLOAD_STATUS = "uploadStatus"

        /**
         * A missing time (null or 0) gives null.
         */
        @JvmStatic fun toDate(time: Long?): Date? = if (time == null || time == 0L) null else Date(time)
    }

    /**
     * Properties read by [importProperties], written into the settings by [load].
     */
    private var pendingProperties: Properties? = null

    /**
     * Writes one value; null removes the key. A Date is stored as its epoch milliseconds.
     */
    fun put(sp: SharedPreferences, key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Date -> editor.putLong(key, value.time)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
        backupManager.dataChanged()
    }

    fun saveAll(sp: SharedPreferences, values: Map<String, Any>) = values.forEach { (key, value) -> put(sp, key, value) }

    @JvmOverloads
    fun getLong(sp: SharedPreferences, key: String, defaultValue: Long = 0L): Long = when (val value = sp.all[key]) {
        is Number -> value.toLong()
        is String -> value.toLongOrNull() ?: defaultValue
        else -> defaultValue
    }

    fun getInt(sp: SharedPreferences, key: String, defaultValue: Int): Int = getLong(sp, key, defaultValue.toLong()).toInt()

    fun getBoolean(sp: SharedPreferences, key: String, defaultValue: Boolean): Boolean = when (val value = sp.all[key]) {
        is Boolean -> value
        is String -> value.toBoolean()
        else -> defaultValue
    }

    private fun getString(key: String): String? = sharedPreferences.all[key]?.toString()

    private fun getDate(key: String): Date? = toDate(getLong(sharedPreferences, key))

    private fun getIds(key: String): LongArray? =
            getString(key)?.split(',')?.mapNotNull { it.trim().toLongOrNull() }?.toLongArray()

    private fun putIds(key: String, ids: LongArray?) = put(sharedPreferences, key, ids?.joinToString(","))

    /**
     * This device's id: the Android id, or a random one kept in the settings when there is none.
     */
    val value: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?: getString("deviceId")
                ?: UUID.randomUUID().toString().also { put(sharedPreferences, "deviceId", it) }

    val isDarkTheme: Boolean
        get() = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    // First run and release notes

    val isFirstRun: Boolean
        get() = getBoolean(sharedPreferences, "firstRun", true)

    fun markFirstRunDone() = put(sharedPreferences, "firstRun", false)

    private val versionName: String?
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /**
     * True once the release notes of the running version have been shown.
     */
    val isWhatsNewSeen: Boolean
        get() = getString("whatsNewVersion") == versionName

    fun markWhatsNewSeen() = put(sharedPreferences, "whatsNewVersion", versionName)

    // Rating and update check

    /**
     * The start of the day on which the rating prompt is due, or null before one is set.
     */
    val ratingDate: Long?
        get() = if (sharedPreferences.contains(remindDateKey)) getLong(sharedPreferences, remindDateKey) else null

    /** The version last found in the store. */
    val updateVersion: String?
        get() = getString(versionKey())

    val ratingCount: Int
        get() = getInt(sharedPreferences, ratingCountKey(), 0)

    // Notifications

    val isNotificationsEnabled: Boolean
        get() = getBoolean(sharedPreferences, notificationsKey, true)

    val isVibrationEnabled: Boolean
        get() = getBoolean(sharedPreferences, vibrateKey, true)

    val isLedEnabled: Boolean
        get() = getBoolean(sharedPreferences, ledKey, true)

    val isSoundEnabled: Boolean
        get() = getBoolean(sharedPreferences, soundEnabledKey(), true)

    // Personal settings

    val name: String?
        get() = getString(nameKey())

    val organization: String?
        get() = getString(organizationKey())

    /** The report colour as "#RRGGBB", or null for the theme's default. */
    val reportColor: String?
        get() = getString(colorKey())

    /**
     * The background of every other report row: the report colour at 15% over white, as "#RRGGBB".
     */
    fun alternateRowColor(): String {
        val color = ColorHelper.parseColor(reportColor) ?: ThemeUtils.getDefaultColor(context)
        return String.format("#%06X", 0xFFFFFF and ColorUtils.blendARGB(Color.WHITE, color, 0.15f))
    }

    /** The last date format read, until [resetFormatters] clears it. */
    @JvmField var cachedDateFormat: String? = null

    /** The last hours format read, until [resetFormatters] clears it; 0 when none is held. */
    @JvmField var cachedHoursFormat: Int = 0

    /** A date skeleton from R.array.timesheetDateFormats, by default the first one. */
    val dateFormat: String
        get() = cachedDateFormat ?: (getString(dateFormatKey())
                ?: context.resources.getStringArray(R.array.timesheetDateFormats)[0]).also { cachedDateFormat = it }

    /** R.string.hourMinuteDurationFormat or R.string.decimalDurationFormat. */
    val hoursFormat: Int
        get() = if (cachedHoursFormat != 0) cachedHoursFormat
                else getInt(sharedPreferences, hoursFormatKey(), R.string.hourMinuteDurationFormat).also { cachedHoursFormat = it }

    /**
     * Drops the held formats, so the next read comes from the stored values.
     */
    fun resetFormatters() {
        cachedDateFormat = null
        cachedHoursFormat = 0
    }

    /** Minutes after midnight at which a work day starts. */
    val startTime: Int
        get() = getInt(sharedPreferences, startTimeKey(), 9 * 60)

    /** Minutes after midnight at which a work day ends. */
    val endTime: Int
        get() = getInt(sharedPreferences, endTimeKey(), 17 * 60)

    /**
     * A Calendar day (Calendar.SUNDAY..Calendar.SATURDAY), by default the locale's. A value outside
     * 1..7 wraps around, so one before Sunday is Saturday.
     */
    var firstDayOfWeek: Int
        get() = getInt(sharedPreferences, "firstDayOfWeek", Calendar.getInstance().firstDayOfWeek)
        set(value) = put(sharedPreferences, "firstDayOfWeek", (value - 1).mod(7) + 1)

    /** The minute step that durations are rounded to; 0 means no rounding. */
    var roundingMinutes: Int
        get() = getInt(sharedPreferences, "roundingMinutes", 0)
        set(value) = put(sharedPreferences, "roundingMinutes", value)

    /** Only one job may be clocked in at a time. */
    val allowOneClockIn: Boolean
        get() = getBoolean(sharedPreferences, allowOneClockInKey(), false)

    /** Dashboards list the time entries under each job. */
    val dashboardShowTimes: Boolean
        get() = getBoolean(sharedPreferences, dashboardShowTimesKey(), false)

    /** Amounts are shown next to durations. */
    var isCurrencyVisible: Boolean
        get() = getBoolean(sharedPreferences, "currencyVisible", false)
        set(value) = put(sharedPreferences, "currencyVisible", value)

    /**
     * The stored locale and currency, by default the default locale with its currency.
     */
    val localeCurrency: LocaleCurrency
        get() {
            val localeName = getString(currencyNameKey())
            val locale = Currency.getAvailableLocales().firstOrNull { it.displayName == localeName } ?: Locale.getDefault()
            return LocaleCurrency(locale, getString(currencyCodeKey()) ?: defaultCurrencyCode())
        }

    // Reports

    /** HTML is attached to shared reports; the default when no format is stored. */
    val shareHtml: Boolean
        get() = getBoolean(sharedPreferences, shareBothKey(), false)
                || getBoolean(sharedPreferences, shareHtmlKey(), !sharedPreferences.contains(shareCsvKey()))

    val shareCsv: Boolean
        get() = getBoolean(sharedPreferences, shareBothKey(), false) || getBoolean(sharedPreferences, shareCsvKey(), false)

    fun clearShareFormats() {
        sharedPreferences.edit().remove(shareHtmlKey()).remove(shareCsvKey()).remove(shareBothKey()).apply()
        backupManager.dataChanged()
    }

    /** Reports opened in another app are HTML rather than CSV. */
    var openInHtml: Boolean
        get() = getBoolean(sharedPreferences, "openInHtml", true)
        set(value) = put(sharedPreferences, "openInHtml", value)

    val shareTimes: Boolean
        get() = getBoolean(sharedPreferences, shareTimesKey(), true)

    val shareAmount: Boolean
        get() = getBoolean(sharedPreferences, shareAmountKey(), true)

    val shareTag: Boolean
        get() = getBoolean(sharedPreferences, shareTagKey(), true)

    // Dashboards

    /** Job ids of the dashboard filter; null or empty means every job. */
    var filterJobIds: LongArray?
        get() = getIds("filterJobIds")
        set(value) = putIds("filterJobIds", value)

    /** Tag ids of the dashboard filter; null or empty means no tag filter. */
    var filterTagIds: LongArray?
        get() = getIds("filterTagIds")
        set(value) = putIds("filterTagIds", value)

    fun addFilterJobIds(ids: LongArray) {
        filterJobIds = (filterJobIds ?: LongArray(0)).union(ids.asIterable()).toLongArray()
    }

    fun removeFilterJobId(id: Long) {
        filterJobIds = filterJobIds?.filter { it != id }?.toLongArray()
    }

    fun setChartType(chartType: Int) = put(sharedPreferences, chartTypeKey, chartType)

    val weeklyDashboardTime: Long?
        get() = if (sharedPreferences.contains(weeklyDashboardTimeKey())) getLong(sharedPreferences, weeklyDashboardTimeKey()) else null

    // Backup and sync

    val isBackupReminderOn: Boolean
        get() = getBoolean(sharedPreferences, "backupReminder", true)

    val lastBackupDate: Date?
        get() = getDate("lastDatabaseBackup")

    val lastDatabaseRestore: Date?
        get() = getDate("lastDatabaseRestore")

    var isSyncEnabled: Boolean
        get() = getBoolean(sharedPreferences, "syncEnabled", false)
        set(value) = put(sharedPreferences, "syncEnabled", value)

    var isAutoSyncEnabled: Boolean
        get() = getBoolean(sharedPreferences, "autoSyncEnabled", false)
        set(value) = put(sharedPreferences, "autoSyncEnabled", value)

    var lastSyncTime: Date?
        get() = getDate(syncTimeKey())
        set(value) = put(sharedPreferences, syncTimeKey(), value)

    /** The time of the last change to the local data. */
    var lastChangeTime: Date?
        get() = getDate("lastChangeTime")
        set(value) = put(sharedPreferences, "lastChangeTime", value)

    var lastModified: Date?
        get() = getDate(persistedSyncKey())
        set(value) = put(sharedPreferences, persistedSyncKey(), value)

    /**
     * Called once the user has answered the accounts permission request; from then on share
     * targets check for a Google account.
     */
    fun onPermissionsResult() = put(sharedPreferences, accountCheckKey(), true)

    // Reminders

    /** Stores the ids of the alarms currently scheduled. */
    fun setScheduledIds(ids: LongArray?) = putIds("scheduledIds", ids)

    /** Stores the time of the next scheduled alarm. */
    fun setNextAlarm(time: Long?) = put(sharedPreferences, "nextAlarm", time)

    // Import

    /**
     * Keeps the properties until [load] writes them.
     */
    fun importProperties(properties: Properties) {
        pendingProperties = properties
    }

    /**
     * Removes every stored setting.
     */
    fun reset() {
        sharedPreferences.edit().clear().apply()
        resetFormatters()
        backupManager.dataChanged()
    }

    /**
     * Writes the imported properties: "true" and "false" as booleans, whole numbers as longs and
     * anything else as text.
     */
    fun load() {
        val properties = pendingProperties ?: return
        val editor = sharedPreferences.edit()
        properties.stringPropertyNames().forEach { key ->
            val text = properties.getProperty(key)
            val number = text.toLongOrNull()
            when {
                text == "true" || text == "false" -> editor.putBoolean(key, text.toBoolean())
                number != null -> editor.putLong(key, number)
                else -> editor.putString(key, text)
            }
        }
        editor.apply()
        resetFormatters()
        backupManager.dataChanged()
    }
}
