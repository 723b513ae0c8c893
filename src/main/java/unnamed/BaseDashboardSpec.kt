/*
 * Builds the data map for a shared dashboard report from a set of ActivityPager days, then hands
 * it to renderBytes or renderToFile and returns the result tagged with the map's "title".
 * buildSummaryMap walks each day's periods through buildLocationRows, which turns every period
 * into row maps via buildActivityRow or buildJobRow. It then adds per-day and overall duration and
 * amount totals, row shading and the period title. Rounding, tag output and whether times are
 * shown all come from shareData. Open hooks let subclasses change the header date format, the end
 * time and which columns appear.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import com.ralnenex.handsfreetime.R
import com.ralnenex.handsfreetime.model.JobActivity
import java.text.DateFormat
import java.text.Format
import unnamed.CalendarRanges.CalendarUtil

abstract class BaseDashboardSpec(context: Context, appCache: AppCache, settings: AppSettings, dateFormats: RelativeDateFormatter)
    : ReportGenerator<Any>(context, appCache, settings, dateFormats) {

    companion object {
        @JvmStatic
        protected fun getStartTime(data: Set<ActivityPager>): Long? = data.distinct().firstOrNull()?.id
    }

    protected open fun getEndTime(data: Set<ActivityPager>): Long? = data.distinct().lastOrNull()?.id

    /**
     * The data must be a Set of ActivityPager, and any override of buildSummaryMap must keep a
     * String under "title", or the casts here fail.
     */
    override final fun buildBytes(data: Any): ShareBase.TaggedValue<ByteArray> {
        val map = buildSummaryMap(data as Set<ActivityPager>)
        val title = map["title"] as String
        val bytes = renderBytes(map)

        return ShareBase.TaggedValue(title, bytes)
    }

    override final fun buildFile(data: Any): ShareBase.TaggedValue<java.io.File> {
        val dateRecords = data as Set<ActivityPager>
        val map = buildSummaryMap(dateRecords)
        val title = map["title"] as String
        // buildAttachmentFileName reads the same start and end as the summary map, so the file
        // name and the title cover the same span.
        val file = renderToFile(buildAttachmentFileName(dateRecords), map)

        return ShareBase.TaggedValue(title, file)
    }

    open fun createHeaderDateFormat(): DateFormat
            = RelativeDateFormatter.DateFormats.getBestPattern(context, context.getString(R.string.shortDateFormat))

    @SuppressLint("StringFormatMatches")
    protected open fun buildSummaryMap(data: Set<ActivityPager>): MutableMap<String, Any?> {
        val dateHeaderFormat = RelativeDateFormatter.DateFormats.getBestPattern(context, context.getString(R.string.timesheetHeaderDateFormat))
        val summaryDateFormat = createHeaderDateFormat()

        val smallDate = RelativeDateFormatter.DateFormats.getShortDateFormat(dateFormats.context)
        val smallTime = RelativeDateFormatter.DateFormats.getShortTimeFormat(dateFormats.context)
        val currencyFormat = RelativeDateFormatter.DateFormats.getCurrencyFormat(context)

        // Starts from a copy of buildParams(), so keys set below replace any entry of the same
        // name from there.
        val map = HashMap<String, Any?>(buildParams())

        val periodStart: Long? = getStartTime(data)
        val periodEnd: Long? = getEndTime(data)

        map["start"] = periodStart?.let { dateHeaderFormat.format(it) } ?: ""
        map["end"] = periodEnd?.let { dateHeaderFormat.format(it) } ?: ""

        val roundToMinutes = shareData.roundingMinutes
        var totalHours = 0.0
        var totalPrice = 0.0

        val dates = data.distinct().map {
            val dateProps = HashMap<String, Any?>()

            dateProps["date"] = summaryDateFormat.format(it.id)

            val miniMap = buildLocationRows(it, summaryDateFormat, smallTime, currencyFormat)

            // Each period is rounded with roundMinutes first when roundingMinutes is above zero,
            // so rounding is applied per period before summing, not to the day total, and the
            // overall totals are sums of these rounded values.
            val dateDurationHours = it.getPeriods().map {
                if (roundToMinutes > 0) {
                    DurationUtils.roundMinutes(ActivityDurations.Conversions.toWorkHours(it), roundToMinutes).toDouble()
                } else {
                    ActivityDurations.Conversions.toWorkHours(it)
                }
            }.sum()

            val dateAmount = it.getPeriods().map {
                val rate = it.getRate()
                val reportingDuration = if (roundToMinutes > 0) {
                    DurationUtils.roundMinutes(ActivityDurations.Conversions.toWorkHours(it), roundToMinutes).toDouble()
                } else {
                    ActivityDurations.Conversions.toWorkHours(it)
                }
                // One period's amount is its duration, rounded when rounding is on, times its rate
                // divided by 60; for example a duration of 90 at rate 20 gives 30.
                reportingDuration * rate / 60
            }.sum()

            // Only add the daily total to the last location
            val lastLoc = miniMap.last()
            // Both daily totals are written only when the day has break minutes above zero;
            // otherwise false is stored in place of the formatted text.
            lastLoc["dateAmount"] = if (it.getBreakMinutes() > 0) currencyFormat.format(dateAmount) else false
            lastLoc["dateDuration"] = if (it.getBreakMinutes() > 0) DurationUtils.formatDuration(context, dateDurationHours) else false
            dateProps["locations"] = miniMap
            // Each day's hours are added to totalHours with their fraction kept, so a day of 7.9
            // adds 7.9.
            totalHours += dateDurationHours
            totalPrice += dateAmount

            dateProps
        }

        // Set odd-row shading
        var i = 0
        val altColor = shareData.alternateRowColor()
        // The counter i runs over all location rows of all dates rather than restarting for each
        // date, so two rows on the first date and one on the second get altColor, white, altColor.
        dates.forEach {
            (it["locations"] as List<MutableMap<String, Any?>>).forEach {
                val color = when {
                    (i++ % 2 == 0) -> altColor
                    else -> "#FFFFFF"
                }

                it["background"] = color
            }
        }

        map["totalDuration"] = DurationUtils.formatDuration(context, totalHours)
        map["totalAmount"] = currencyFormat.format(totalPrice)
        map["dates"] = dates

        // periodStart and periodEnd use the same empty-string fallback as "start" and "end", so
        // an empty set still gives a title.
        map["title"] = String.format("%s - %s: %s", periodStart?.let { smallDate.format(it) } ?: "", periodEnd?.let { smallDate.format(it) } ?: "", DurationUtils.formatDuration(context, totalHours))

        return map
    }

    /**
     * Builds the rows for one day. Each period yields its activity rows when times are shown and
     * it has activities, else rows for its own nested periods when times are shown, else a single
     * row for the period itself. Null results, from entries without a start, add no row.
     */
    private fun buildLocationRows(it: ActivityPager, summaryDateFormat: DateFormat, smallTime: DateFormat, currencyFormat: Format): MutableList<MutableMap<String, Any?>> {
        val locRows = mutableListOf<MutableMap<String, Any?>>()
        val showActivities = shouldIncludeDurations()
        val roundToMinutes = shareData.roundingMinutes

        it.getPeriods().forEach {
            var row: MutableMap<String, Any?>? = null
            val date = it.sequence
            val start = it.start
            if (showActivities && it.getActivities().isNotEmpty()) {
                row = null
                it.getActivities().forEach {
                    row = buildActivityRow(it, date, summaryDateFormat, smallTime)
                    if (row != null) {
                        locRows.add(row!!)
                    }
                }
            }
            else if (showActivities && it.getPeriods().isNotEmpty()) {
                it.getPeriods().forEach {
                    row = buildJobRow(it, summaryDateFormat)
                    if (row != null) {
                        locRows.add(row!!)
                    }
                }
            }
            else {
                row = buildJobRow(it, summaryDateFormat)
                if (row != null) {
                    locRows.add(row!!)
                }
            }

            // Duration and amount go only on the last row built for this period; if that last
            // build returned null, no row of this period gets them, and they are false when the
            // period has no start.
            val duration = if (roundToMinutes > 0) {
                DurationUtils.roundMinutes(ActivityDurations.Conversions.toWorkHours(it), roundToMinutes).toDouble()
            } else {
                ActivityDurations.Conversions.toWorkHours(it)
            }

            row?.put("locationDuration", when (start) {
                null -> false
                else -> DurationUtils.formatDuration(context, duration)
            })

            row?.put("locationAmount", when (start) {
                null -> false
                else -> currencyFormat.format(duration * it.getRate() / 60)
            })
        }

        // Keep one empty row so the date header is still displayed
        if (locRows.isEmpty()) {
            // This also keeps miniMap.last() in buildSummaryMap from throwing, since Kotlin's
            // last() throws on an empty list.
            locRows.add(HashMap(0))
        }

        return locRows
    }

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun shouldIncludeDurations() = shareData.shareTimes

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun includeTimeEntries(): Boolean = true

    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun includeNotes(): Boolean = true

    /**
     * Returns null when the entry has no start, which buildLocationRows treats as no row;
     * locationDuration and locationAmount start as false and may be filled in later by
     * buildLocationRows.
     */
    private fun buildJobRow(it: JobEntry, summaryDateFormat: DateFormat): HashMap<String, Any?>? {
        if (it.start == null) {
            return null
        }

        val data = HashMap<String, Any?>(9)

        data["name"] = it.getJob().let { trimOrFalse(it!!.getDisplayName()) }
        data["date"] = summaryDateFormat.format(it.sequence)
        data["timeEntryType"] = false
        data["locationDuration"] = false
        data["locationAmount"] = false

        if (includeNotes()) {
            // The note is the entry's distinct location names joined by single spaces.
            data["note"] = trimOrFalse(it.locationNames.distinct().joinToString(" "))
        }

        if (shareData.shareTag) {
            val separator = " #"
            // Distinct tag names are joined with " #" and one more "#" is put in front, so tags a
            // and b give "#a #b"; no tags give false, and with shareTag off the key is left out.
            val tagsString = it.tagNames.distinct().joinToString(separator)
            var tagsAreVisible = when (tagsString.length) {
                                     0 -> false
                                     else -> {
                                         true
                                     }
                                 }
            data["tag"] = when {
                tagsAreVisible -> "#${tagsString}"
                else -> false
            }
        }

        return data
    }

    /**
     * Dates the row with the date passed in from the period's sequence rather than the activity's
     * own time, and returns null when the activity has no start time.
     */
    private fun buildActivityRow(it: JobActivity, date: Long, summaryDateFormat: DateFormat, smallTime: DateFormat): HashMap<String, Any?>? {
        val startTime = it.startTime
        if (startTime == null) {
            return null
        }

        val data = HashMap<String, Any?>(8)

        data["name"] = it.getJob().let { trimOrFalse(it!!.getDisplayName()) }
        if (includeTimeEntries()) {
            data["startTime"] = smallTime.format(startTime)
            val endTime = it.endTime
            if (endTime != null) {
                // An end on the same day as the start shows only the time; an end on another day
                // goes through dateFormats.formatDate; a missing end stores false.
                if (CalendarUtil.isSameDay(startTime, endTime)) {
                    data["endTime"] = smallTime.format(endTime)
                }
                else {
                    data["endTime"] = dateFormats.formatDate(endTime)
                }
            }
            else {
                data["endTime"] = false
            }
            // Stores the entry type's enum name in upper case.
            data["timeEntryType"] = it.type.name.toUpperCase()
        }
        data["date"] = summaryDateFormat.format(date)
        data["locationDuration"] = false
        data["locationAmount"] = false

        if (includeNotes()) {
            data["note"] = trimOrFalse(it.note)
        }

        if (shareData.shareTag) {
            val separator = " #"
            // Unlike the job row, tags may be null here; null and an empty join both give false.
            val tags = it.tags?.distinct()?.map { it.name }?.joinToString(separator)
            val tagsAreVisible = when (tags?.length) {
                                     null -> false
                                     0 -> false
                                     else -> {
                                         true
                                     }
                                 }
            data["tag"] = when {
                tagsAreVisible -> "#${tags}"
                else -> false
            }
        }

        return data
    }

    private fun buildAttachmentFileName(data: Set<ActivityPager>): String {
        val format = RelativeDateFormatter.DateFormats.getBestPattern(context, context.getString(R.string.emailAttachmentFilenameDateFormat))

        // Both dates use the attachment pattern from resources, separate from the header formats.
        val startsAt = format.format(CalendarUtil.calendarOf(getStartTime(data)).time)
        val endsAt = format.format(CalendarUtil.calendarOf(getEndTime(data)).time)

        // Every non-digit character is removed from both dates, so the name holds only digits, a
        // dash and the extension from getFormat().
        val fileName = String.format("%s-%s.%s", Regex("[^\\d]").replace(startsAt, ""), Regex("[^\\d]").replace(endsAt, ""), getFormat().extension)

        return TextHelper.sanitizeFileName(fileName)
    }


}
